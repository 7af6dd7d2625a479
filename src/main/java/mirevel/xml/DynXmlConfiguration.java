package mirevel.xml;

import mirevel.core.DynObject;
import mirevel.log.ILog;

/**
 * Applies a configuration element to an object: &lt;Set name="desc"&gt;text&lt;/Set&gt; calls its
 * setter, &lt;Put name="key"&gt;text&lt;/Put&gt; puts a named String into the DynObject.
 */
public class DynXmlConfiguration {
	protected XmlParser.Node _config;

	protected ILog logger;

	public DynXmlConfiguration(XmlParser.Node config) {
		this._config = config;
	}

	public void setLogger(ILog logger) {
		this.logger = logger;
	}

	public void configure(Object obj, XmlParser.Node node) throws Exception {
		for (XmlParser.Node child : node.getChildren()) {
			String name = child.getAttribute("name");
			logger.debug("%s %s = %s", child.getTag(), name, child.getText());
			if ("Set".equals(child.getTag())) {
				obj.getClass().getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1),
						String.class).invoke(obj, child.getText());
			} else if ("Put".equals(child.getTag())) {
				((DynObject) obj).putInstance(String.class, name, child.getText());
			}
		}
	}
}
