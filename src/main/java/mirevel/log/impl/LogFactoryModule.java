/*
 * Creates the LogFactory from the "trc" and "log" directories and the Stage held in Context, then
 * binds it on the prototype. Without an "appName" both roots become their "sys" subdirectories.
 * With one, the directories are used as given.
 */
package mirevel.log.impl;

import java.io.File;

import mirevel.context.Context;
import mirevel.core.Stage;
import mirevel.log.LogFactory;
import mirevel.util.ResourceLocator;

public class LogFactoryModule {
	public LogFactoryModule() {
		String applicationName = Context.getInstance(String.class, "appName");
		final ResourceLocator resourceLocator;
		File trc = Context.getInstance(File.class, "trc");
		File log = Context.getInstance(File.class, "log");
		Stage stage = Context.getInstance(Stage.class);
		LogFactory instance;
		if (applicationName == null) {
			resourceLocator = Context.getInstance(ResourceLocator.class);
			instance = new LogFactoryImpl(new File(trc, "sys"), new File(log, "sys"), stage);
		} else
			instance = new LogFactoryImpl(trc, log, stage);
		Context.getPrototype().setInstance(LogFactory.class, instance);
	}
}
