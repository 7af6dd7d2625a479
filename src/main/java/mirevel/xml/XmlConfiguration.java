/*
 * Parses an XML file from a URL once, without validation, then applies the Set and Put children of
 * its root element to any object passed to configure.
 */
package mirevel.xml;

import java.net.URL;

public class XmlConfiguration extends DynXmlConfiguration {
	public XmlConfiguration(URL url) throws Exception {
		super(new XmlParser(false).parse(url));
	}

	public void configure(Object obj) throws Exception {
		configure(obj, _config);
	}
}
