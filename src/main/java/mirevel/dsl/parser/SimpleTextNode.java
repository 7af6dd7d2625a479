package mirevel.dsl.parser;

import org.eclipse.xtext.xbase.lib.Functions;

import mirevel.engine.context.Loader;

/**
 * Loads the element's text as a class name.
 */
public class SimpleTextNode implements Functions.Function1<ParseContext, Object> {
	@Override
	public Object apply(ParseContext context) {
		return Loader.loadClass(context.getElement().getTextTrim());
	}
}
