/*
 * Wraps dom4j parsing so callers work with a small Node view of tag, attributes, trimmed text and
 * child elements instead of dom4j types.
 */
package mirevel.xml;

import com.google.common.collect.Lists;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlParser {
	/**
	 * One element of a parsed file.
	 */
	public static class Node {
		private final Element element;

		Node(Element element) {
			this.element = element;
		}

		public String getTag() {
			return element.getName();
		}

		/**
		 * Null when the element has no such attribute.
		 */
		public String getAttribute(String name) {
			return element.attributeValue(name);
		}

		public String getAttribute(String name, String defaultValue) {
			return element.attributeValue(name, defaultValue);
		}

		public String getText() {
			// getTextTrim strips the ends and collapses inner whitespace, so "  a   b " reads as
			// "a b".
			return element.getTextTrim();
		}

		/**
		 * Builds a new list of fresh wrappers on every call; only element children are included,
		 * so text and comment nodes are left out.
		 */
		public List<Node> getChildren() {
			List<Node> children = Lists.newArrayList();
			for (Element child : element.elements()) {
				children.add(new Node(child));
			}
			return children;
		}
	}

	private final SAXReader reader;

	/**
	 * Both parse methods share this reader; validating asks SAX to check each document against its
	 * DTD.
	 */
	public XmlParser(boolean validating) {
		reader = new SAXReader(validating);
	}

	public Node parse(File file) throws DocumentException {
		return new Node(reader.read(file).getRootElement());
	}

	public Node parse(URL url) throws DocumentException {
		return new Node(reader.read(url).getRootElement());
	}
}
