/*
 * XML helpers on dom4j. One reads a URL down to its root element. The other builds a visitor that
 * rewrites ${key} placeholders in place when a document or element accepts it.
 */
package mirevel.util;

import com.google.common.base.Function;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Text;
import org.dom4j.Visitor;
import org.dom4j.VisitorSupport;
import org.dom4j.io.SAXReader;

public class Utils {
	/**
	 * Group 1 is everything between ${ and the first }, so ${a}b} yields key a followed by the
	 * literal "b}", and ${} yields the empty key.
	 */
	private static final Pattern PARAM = Pattern.compile("\\$\\{([^}]*)\\}");

	public static Element parseXML(URL url) throws DocumentException {
		return new SAXReader().read(url).getRootElement();
	}

	/**
	 * Replaces each ${key} in attribute values and texts with the function's value for key.
	 */
	public static Visitor expandParams(final Function<String, String> params) {
		return new VisitorSupport() {
			@Override
			public void visit(Attribute node) {
				node.setValue(expand(node.getValue()));
			}

			@Override
			public void visit(Text node) {
				node.setText(expand(node.getText()));
			}

			private String expand(String text) {
				Matcher matcher = PARAM.matcher(text);
				StringBuffer sb = new StringBuffer();
				while (matcher.find()) {
					// quoteReplacement keeps $ and \ in values literal; String.valueOf turns a
					// null result into the text "null".
					matcher.appendReplacement(sb,
							Matcher.quoteReplacement(String.valueOf(params.apply(matcher.group(1)))));
				}
				// appendTail adds the text after the last match, so input with no placeholder
				// comes back unchanged.
				return matcher.appendTail(sb).toString();
			}
		};
	}
}
