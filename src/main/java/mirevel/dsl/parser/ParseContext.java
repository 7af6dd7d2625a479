package mirevel.dsl.parser;

import java.util.ArrayDeque;
import java.util.Deque;

import org.dom4j.Element;
import org.eclipse.xtext.xbase.lib.Functions;

import mirevel.engine.context.Err;

/**
 * The element being parsed and a stack of the objects being filled from it.
 */
public class ParseContext {
	private Element element;

	private final Deque<Object> objects = new ArrayDeque<Object>();

	/**
	 * Applies the parser to the element; a failure is recorded in Err with the element as its
	 * source and gives null.
	 */
	public Object processNode(Element node, Functions.Function1<? super ParseContext, ?> parser) {
		Element outer = element;
		element = node;
		try {
			return parser.apply(this);
		} catch (Exception e) {
			Err.withSource(node.asXML()).addMessage(e, "解析节点失败!");
			return null;
		} finally {
			element = outer;
		}
	}

	public Element getElement() {
		return element;
	}

	public Object getObject() {
		return objects.peek();
	}

	public void pushObject(Object obj) {
		objects.push(obj);
	}

	public Object popObject() {
		return objects.pop();
	}
}
