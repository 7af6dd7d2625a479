/*
 * Keeps a table of extension points by tag and loads plugin descriptors into an ExtentionPoints
 * registry. Points are declared with defineListExtention or defineMapExtention.
 * defineExtentionPoints then creates the matching list or map in the registry, and this must
 * happen before loadPlugins or loadPluginsWithNature fills them. Defining a tag a second time adds
 * an error message through Err and keeps the first definition. The static loadModules methods use
 * a fixed "module" list point to collect modules, from each root element or from matching nature
 * sections.
 */
package mirevel.core.module;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.Procedures;

import mirevel.dsl.parser.ParseContext;
import mirevel.dsl.parser.ParserBuilderX;
import mirevel.dsl.parser.SimpleTextNode;
import mirevel.engine.context.Err;
import mirevel.exception.ErrorsException;
import mirevel.exception.SourceProvider;
import mirevel.extention.ExtentionPoints;
import mirevel.log.ILog;

public class PluginLoader {

	private static SourceProvider sp = SourceProvider.DEFAULT_INSTANCE
			.plusSkippedClasses(PluginLoader.class);

	/**
	 * This point has no key attribute and parses with SimpleTextNode. It lives outside the table,
	 * so defineExtentionPoints never creates a registry entry for it.
	 */
	private static ExtentionPointX moduleExtentionPoint = new ExtentionPointX("module", null,
			new SimpleTextNode(), PluginLoader.class);

	/**
	 * This is a HashMap, so points are visited in hash order, not in the order they were defined.
	 */
	private Map<String, ExtentionPointX> extentionPoints;

	private ILog logger;

	public PluginLoader(ILog logger) {
		this.logger = logger;
		this.extentionPoints = Maps.newHashMap();
	}

	public PluginLoader defineListExtention(String tag,
			Functions.Function1<? super ParseContext, ? extends Object> parser) {
		if (extentionPoints.containsKey(tag)) {
			Err.withSource(sp.get())
					.addMessage("扩展点重复定义！" + tag);
		} else {
			ExtentionPointX extentionPoint = new ExtentionPointX(tag, null,
					parser, null);
			extentionPoints.put(tag, extentionPoint);
			logger.info("成功增加List扩展点" + tag);
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	public PluginLoader defineListExtention(final String tag, final Class type) {
		try {
			Functions.Function1<? super ParseContext, ? extends Object> parser = null;
			// A type that is itself a Function1 is instantiated once and used as the parser. Any
			// other type is treated as a bean: for each element a new instance is pushed on the
			// context, the configurer from loadTagClass fills it, and it is popped as the result.
			if (Functions.Function1.class.isAssignableFrom(type)) {
				Class<? extends Functions.Function1> clazz = type;
				parser = clazz.newInstance();
				defineListExtention(tag, parser);
			} else {
				if (extentionPoints.containsKey(tag)) {
					Err.withSource(sp.get())
							.addMessage("扩展点重复定义！" + tag);
				} else {
					final Procedures.Procedure1<? super ParseContext> configurer = ParserBuilderX
							.<Object> loadTagClass(type, logger);
					Functions.Function1<ParseContext, Object> typeParser = new Functions.Function1<ParseContext, Object>() {
						@Override
						public Object apply(ParseContext c) {
							try {
								c.pushObject(type.newInstance());
								configurer.apply(c);
								return c.popObject();
							} catch (Exception e) {
								// sneakyThrow rethrows checked exceptions, such as a failed
								// newInstance, without declaring or wrapping them.
								throw Exceptions.sneakyThrow(e);
							}
						}
					};
					ExtentionPointX extentionPoint = new ExtentionPointX(tag,
							null, typeParser, null);
					extentionPoints.put(tag, extentionPoint);
					logger.info("成功增加List扩展点" + tag);
				}
			}
		} catch (Exception e) {
			throw Exceptions.sneakyThrow(e);
		}
		return this;
	}

	public PluginLoader defineMapExtention(String tag, String keyAttr,
			Functions.Function1<? super ParseContext, ? extends Object> parser) {
		if (extentionPoints.containsKey(tag)) {
			Err.withSource(sp.get())
					.addMessage("扩展点重复定义！" + tag);
		} else {
			ExtentionPointX extentionPoint = new ExtentionPointX(tag, keyAttr,
					parser, null);
			extentionPoints.put(tag, extentionPoint);
			logger.info("成功增加Map扩展点" + tag);
		}
		return this;
	}

		public void loadPlugins(ExtentionPoints extPoints, Plugin[] plugins) throws ErrorsException {
		loadPlugins(extPoints, Arrays.asList(plugins));
	}

		public void loadPlugins(ExtentionPoints extPoints, Iterable<Plugin> plugins){
		// Each extension point makes its own pass over all plugins, so the iterable must support
		// repeated iteration; a one-shot iterable would be empty for every point after the first.
		for (ExtentionPointX extentionPoint : extentionPoints.values()) {
			 extentionPoint.loadPlugins(extPoints, plugins, logger);
		}
	}

	public void loadPluginsWithNature(ExtentionPoints extPoints,
			Iterable<Plugin> plugins, Set<String> natures){
		
		// One ParseContext is shared by all points and plugins here, whereas
		// ExtentionPointX.loadPlugins creates a fresh one for each point.
		ParseContext parseContext = new ParseContext();

		for (ExtentionPointX extentionPoint : extentionPoints.values()) {
			
			for (Plugin plugin : plugins) {

				for (NatureConfig nature : plugin.getNatures()) {
					// Each matching NatureConfig is loaded separately; with the active set {web},
					// nature elements with ids "web" and "web,batch" are both loaded.
					if (nature.accept(natures)) {
						extentionPoint.loadExtentionPoint(
								nature.element, extPoints,
								parseContext, logger);
					}
				}
			}
		}
	}

	public void defineExtentionPoints(ExtentionPoints ep) {
		for (ExtentionPointX extentionPoint : extentionPoints.values()) {
			logger.info("loading extention point : " + extentionPoint.tag);
			if (extentionPoint.keyAttr == null) {
				ep.defineListExtention(extentionPoint.tag);
			} else {
				ep.defineMapExtention(extentionPoint.tag);
			}
		}
	}

	public static void loadModules(Collection<Class> modules,
			Iterable<Plugin> plugins, ILog logger) {
	
		ParseContext parseContext = new ParseContext();

		for (Plugin plugin : plugins) {
			// Each plugin's parsing is bracketed by Err.enter with its URL and Err.exit; the
			// finally block calls exit even when parsing throws.
			Err.enter(plugin.getUrl());
			try {
				Element element = plugin.getElement();
				// Parsed values are appended to the caller's collection, and elements whose parse
				// returns null are left out.
				moduleExtentionPoint.loadListExtentionPoint(element,
						parseContext, logger, modules);
			} finally {
				Err.exit();
			}
		}
	}

	public static void loadModulesWithNature(List<Class> modules,
			Iterable<Plugin> plugins, ILog logger, Set<String> natures) {
	
		ParseContext parseContext = new ParseContext();

		for (Plugin plugin : plugins) {
			Err.enter(plugin.getUrl());
			try {
				for (NatureConfig nature : plugin.getNatures()) {
					if (nature.accept(natures)) {
						moduleExtentionPoint.loadListExtentionPoint(
								nature.element, parseContext, logger, modules);
					}
				}
			} finally {
				Err.exit();
			}
		}
	}

}
