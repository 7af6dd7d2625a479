/*
 * Describes one extension point: the XML child tag it collects, an optional key attribute, and the
 * parser that turns each matching element into an object. Without a key attribute, results go into
 * the registry's list for the tag. With one, they go into the registry's map, keyed by that
 * attribute's value. loadPlugins parses every plugin's root element through a single ParseContext.
 * Both load methods drop null parse results.
 */
package mirevel.core.module;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.eclipse.xtext.xbase.lib.Functions;

import mirevel.dsl.parser.ParseContext;
import mirevel.extention.ExtentionPoints;
import mirevel.log.ILog;

public class ExtentionPointX {

	public String tag;

	/**
	 * Null selects list mode; any other value names the attribute whose value becomes the map key.
	 */
	public String keyAttr;

	public Functions.Function1<? super ParseContext, ? extends Object> parser;

	public Object source;

	public ExtentionPointX(String tag, String keyAttr,
			Functions.Function1<? super ParseContext, ? extends Object> parser,
			Object source) {
		this.tag = tag;
		this.keyAttr = keyAttr;
		this.parser = parser;
		this.source = source;
	}

	public void loadPlugins(ExtentionPoints extPoints, Iterable<Plugin> plugins,
			ILog logger) {
		ParseContext parseContext = new ParseContext();
		for (Plugin plugin : plugins) {
			Element element = plugin.getElement();
			loadExtentionPoint(element, extPoints, parseContext, logger);
		}
	}

	public void loadExtentionPoint(Element element, ExtentionPoints extPoints,
			ParseContext parseContext, ILog logger) {
		if (keyAttr == null) {
			List extention = extPoints.getExtention(tag);

			loadListExtentionPoint(element, parseContext, logger, extention);

		} else {
			Map extention = extPoints.getMapExtention(tag);

			loadMapExtentionPoint(element, parseContext, logger, extention);

		}
	}

	/**
	 * Returns the same list or map that loadExtensionPoint expects, so a caller can fetch it once
	 * and pass it for several elements.
	 */
	public Object getContainer(ExtentionPoints extPoints) {

		if (keyAttr == null) {
			return extPoints.getExtention(tag);
		} else {
			return extPoints.getMapExtention(tag);
		}
	}

	public void loadExtensionPoint(Element element, ParseContext parseContext,
			ILog logger, Object container) {
		if (keyAttr == null) {
			loadListExtentionPoint(element, parseContext, logger,
					(List<?>) container);
		} else {
			loadMapExtentionPoint(element,parseContext,logger,(Map<?, ?>)container);
		}
	}

	public Object parse(ParseContext parseContext) {
		return parser.apply(parseContext);
	}

	public void loadMapExtentionPoint(Element element,
			ParseContext parseContext, ILog logger, Map map) {
		// dom4j's elements(name) returns only direct children with that name, so deeper
		// descendants are not collected.
		List<Element> elements = element.elements(this.tag);
		for (Element child : elements) {
			if (logger.isDebugEnabled()) {
				String xml = child.asXML();
				logger.debug("\n" + xml);
			}
			String key = child.attributeValue(this.keyAttr);

			// A key already in the map, whether it came from an earlier plugin or an earlier
			// sibling, throws IllegalStateException before the element is parsed.
			Preconditions.checkState(!map.containsKey(key), "Map扩展有重复键值%s",
					key);

			Object partialObject = parseContext.processNode(child, parser);
			if (partialObject != null) {
				// When the parser returns null the key is not stored, so a later element with the
				// same key is still accepted.
				map.put(key, partialObject);
			}
		}
	}

	public void loadListExtentionPoint(Element element,
			ParseContext parseContext, ILog logger, Collection list) {
		List<Element> elements = element.elements(this.tag);
		for (Element child : elements) {
			if (logger.isDebugEnabled()) {
				String xml = child.asXML();
				logger.debug("\n" + xml);
			}
			Object partialObject = parseContext.processNode(child, parser);

			if (partialObject != null) {
				// Null results are skipped, so the collection holds only parsed objects, in
				// document order.
				list.add(partialObject);
			}
		}
	}

}
