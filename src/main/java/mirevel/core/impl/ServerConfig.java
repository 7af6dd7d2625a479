/*
 * Applies the server XML root element to a ServerImpl: it reads a few attributes with defaults,
 * then passes the element to the inherited configuration.
 */
package mirevel.core.impl;

import mirevel.xml.DynXmlConfiguration;
import mirevel.xml.XmlParser;

public class ServerConfig extends DynXmlConfiguration {
	public ServerConfig(XmlParser.Node node){
		super(node);
	}
	
	
	public void configure(ServerImpl server) throws Exception {
		XmlParser.Node node = this._config;
		
		server.setName(node.getAttribute("name", "tds"));
		server.setDesc(node.getAttribute("desc"));
		// The stage must be set before the log level, because createLogger reads the Stage to
		// choose its output.
		server.setStage(node.getAttribute("stage", "PRODUCTION"));
		server.setLogLevel(node.getAttribute("log_level", "INFO"));

		server.setNatures(node.getAttribute("natures", "base"));
		this.logger = server.getLogger();

		configure(server, node);
	}

	
}
