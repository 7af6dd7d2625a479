/*
 * Server container that, when built, registers itself and a thread group as instances; given a
 * home directory, it also registers a resource locator and tmp, trc and log directories. config()
 * reads server.xml and an optional server-env.xml. It then finds plugins through every
 * tdplugin.xml on the class path and loads their modules, including those for the configured
 * natures. Finally it hands the modules to the dynamic object configuration. Most state is stored
 * in the inherited instance store, keyed by type or by name, where other code looks it up.
 */
package mirevel.core.impl;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import mirevel.context.Context;
import mirevel.core.DynObjectConfig;
import mirevel.core.Stage;
import mirevel.core.module.Plugin;
import mirevel.core.module.Plugins;
import mirevel.engine.context.Err;
import mirevel.engine.context.Resource;
import mirevel.exception.ErrorsException;
import mirevel.log.ILog;
import mirevel.log.Loggers;
import mirevel.log.MixedLogHandler;
import mirevel.log.TdFileHandler;
import mirevel.log.TdLogger;
import mirevel.util.ResourceLocator;
import mirevel.xml.XmlConfiguration;
import mirevel.xml.XmlParser;

public class ServerImpl extends ServiceContainer implements MBeanRegistration,
		ServerImplMBean {
	private ObjectName mbeanName;

	private String home;

	private Set<String> natures;

	public ServerImpl() {
		super("tds");
		// Registered first, so any later setup step can look the server up by type.
		this.setInstance(ServerImpl.class, this);
		setupThreadGroup();
		setupExtra();
	}

	public ServerImpl(String home) {
		this();
		this.setHome(home);
	}

	public void setHome(String home) {
		this.home = home;
		ResourceLocator locator = new ResourceLocator(home);
		this.setInstance(ResourceLocator.class, locator);
		
		putDir(home);
	}

	/**
	 * Each directory is made with mkdir only when missing, and the call's result is ignored, so
	 * the File is registered under its name either way.
	 */
	public void putDir(String home) {
		File file = new File(home+"/tmp");
		if(!file.exists()){
			file.mkdir();
		}
		this.putInstance(File.class,"tmp", file);

		file = new File(home+"/trc");
		if(!file.exists()){
			file.mkdir();
		}
		this.putInstance(File.class,"trc", file);

		file = new File(home+"/log");
		if(!file.exists()){
			file.mkdir();
		}
		this.putInstance(File.class,"log", file);
	}

	public void setNatures(String natures) {
		// The split does no trimming, so "base, web" yields the natures "base" and " web".
		this.natures = Sets.newHashSet(natures.split(","));
		putInstance("natures", this.natures);
	}
	
	public void setLogLevel(String level) {
		// setHome must have run first, since the locator it registers supplies the log root.
		ResourceLocator locator = this.getInstance(ResourceLocator.class);
		this.setLogger(this.createLogger(locator.getRoot(), level));
	}

	private void setupThreadGroup() {
		this.setInstance(ThreadGroup.class, new ThreadGroup("tds"){
			// A VirtualMachineError is logged and also fired as an event. ThreadDeath is ignored
			// without logging, and any other Error or exception is logged with the thread name.
			public void uncaughtException(Thread e, Throwable t) {  
				if(t instanceof VirtualMachineError){
					logger.error(t, "JVM Error!!! Thead : %s", e.getName());
					ServerImpl.this.eventCenter.fireEvent(VirtualMachineError.class, (VirtualMachineError)t);
				}else if(t instanceof ThreadDeath){
				}else if(t instanceof Error){
					logger.error(t, "Error!!! Thead : %s", e.getName());
				}else{
					logger.error(t, "线程%s未捕获异常!必须自己捕获!", e.getName());
				}
			} 
		});
	}
	
	private ILog createLogger(String root, String level){
		final Stage stage = this.getInstance(Stage.class);
		// TOOL stage logs to standard output. Any other stage writes to two files under the root;
		// for example, root /srv/tds gives /srv/tds/trc/sys/sys.trc and /srv/tds/log/sys/sys.log.
		if(stage == Stage.TOOL){
			return new TdLogger("tds",Loggers.toLevel(level), Loggers.appendableHandler(System.out));
		}else{
			String fileName = root + "/trc/sys/sys.trc";
			String logName = root + "/log/sys/sys.log";
			TdFileHandler h = new TdFileHandler(fileName);
			TdFileHandler log = new TdFileHandler(logName);
			return new TdLogger("tds",Loggers.toLevel(level), new MixedLogHandler(h ,log));
		}
	}
	

	public void postDeregister() {
	}

	public void postRegister(Boolean registrationDone) {
	}

	public void preDeregister() throws Exception {
	}

	/**
	 * The MBean server is stored for later lookup. A null requested name, which ServerFactory
	 * passes, becomes tds:type=Server.
	 */
	public ObjectName preRegister(MBeanServer server, ObjectName name)
			throws Exception {
		setInstance(MBeanServer.class, server);
		
		this.mbeanName = name;
		if (this.mbeanName == null) {
			this.mbeanName = new ObjectName("tds", "type", "Server");
		}

		return mbeanName;
	}

	void setupExtra() {
	}

	public String getHome() {
		return home;
	}

	public String getStage() {
		Stage stage = getInstance(Stage.class);
		// Requires setStage to have run, because it calls toString on the stored Stage.
		return stage.toString();
	}
	
	public void setStage(String stageName) {
		// Enum valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
		Stage stage = Stage.valueOf(stageName);
		if(stage != Stage.PRODUCTION){
			System.err.format("注意：平台正在%s模式下运行!", stageName);
			System.err.println();
		}
		this.setInstance(Stage.class, stage);
	}

	public void config() throws Exception {
		this.setInstance(ClassLoader.class, ServerImpl.class.getClassLoader());
		// The finally block keeps enter and exit paired even when parsing or configuring throws.
		Context.enter(this);
		try{
			XmlParser parser = new XmlParser(false);
			ServerConfig config = new ServerConfig(parser.parse(Resource.getFile("server.xml")));
			config.configure(this);
		}finally{
			Context.exit();
		}

		configEnv();
		logger.info("-------------------------------------------------------");
		logger.info("loading plugins...");

		// Discovery receives the container's String-keyed map instance, the logger and every
		// tdplugin.xml URL found.
		Plugins plugins = Plugins.loadPlugins(
				this.<String, File> getMapInstance(String.class),
				logger,
				this.getPluginConfig());
		// Stored as a list under Plugin.class, the same key the plugin listing command reads.
		this.setListInstance(Plugin.class, plugins.getPlugins());
		this.setInstance(Plugins.class, plugins);

		logger.info("natures : %s", natures);
		logger.info("loading config modules...");
		// A set, so a module returned by both loads is configured once.
		Set<Object> modules = Sets.newHashSet();
		Context.enter(this);
		Err.enter();
		try {
			modules.addAll(plugins.loadModules(logger));
			modules.addAll(plugins.loadModulesWithNature(logger, natures));

			// Errors from either load stop config before any module is configured.
			if (Err.hasErrors()) {
				throw Err.toException("装载模块类失败!");
			}
		} finally {
			Context.exit();
		}

		// An ErrorsException is logged and rethrown; other exceptions propagate without this log
		// line.
		try {
			DynObjectConfig.configure(modules.toArray()).config(this.logger,
					this);
		} catch (ErrorsException e) {
			logger.error(e, "配置ServerImpl出错!");
			throw e;
		}
	}

	protected void configEnv() throws Exception {
		ResourceLocator resource = getInstance(ResourceLocator.class);
		String name = "server-env.xml";

		File file = resource.getFile(name);
		// A missing server-env.xml is skipped silently. A failure while loading it is logged and
		// then rethrown.
		if (file.exists()) {
			Context.enter(this);
			try {
				logger.info("装载文件%s", name);
				XmlConfiguration config = new XmlConfiguration(resource
						.getResource(name));
				config.setLogger(logger);
				config.configure(this);
			} catch (Exception e) {
				logger.error(e, "Load Config file %s failed! ignore!!!", name);
				throw e;
			} finally {
				Context.exit();
			}
		}
	}

	public List<URL> getPluginConfig() {
		Enumeration<URL> resources;
		try {
			// getResources returns every matching resource across class path entries, so each
			// plugin archive can ship its own tdplugin.xml. An IOException is rethrown unchecked.
			resources = ServerImpl.class.getClassLoader().getResources("tdplugin.xml");
		} catch (IOException e) {
			throw Throwables.propagate(e);
		}

		List<URL> list = Lists.newArrayList();
		while (resources.hasMoreElements()) {
			list.add(resources.nextElement());
		}

		return list;
	}

	public static void main(String[] args) {
		// The first argument is the home directory; with no arguments this throws
		// ArrayIndexOutOfBoundsException.
		ServerFactory.createAndStartTDS(args[0], null);
	}

}
