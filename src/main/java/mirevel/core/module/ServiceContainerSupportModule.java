/*
 * Fills a DefaultServiceContainer from "service" list extensions and exposes it through Context
 * from construction onward. configPluginLoader declares the extension. addServices, run after
 * configuration, registers each declared service; for each one the container accepts, it calls its
 * @Config methods and passes it to the event center. configService then injects dependencies into
 * every registered service. It also binds the type-keyed services and the container itself on the
 * Context prototype.
 */
package mirevel.core.module;

import java.util.Map;

import mirevel.annotations.Attr;
import mirevel.annotations.Config;
import mirevel.context.Context;
import mirevel.core.DynObject;
import mirevel.core.IServiceContainer;
import mirevel.core.impl.DefaultServiceContainer;
import mirevel.dsl.injector.AfterConfigInjector;
import mirevel.dsl.injector.InjectorProvider;
import mirevel.engine.context.Loader;
import mirevel.engine.context.Log;
import mirevel.event.TdEventCenter;
import mirevel.extention.ExtentionPoints;
import mirevel.util.MethodUtils;

public class ServiceContainerSupportModule {
	public static class ServiceDefine {
		@Attr
		String name;

		Class type;

		Object instance;

		/**
		 * Creates the instance through the no-argument constructor of the "class" attribute; the
		 * service type is the "type" attribute when given, else the instance's runtime class, e.g.
		 * class "a.Impl" with no type gives type a.Impl.
		 */
		public void setClass(@Attr("type") String type, @Attr("class") String clazz) throws Exception {
			instance = Loader.loadClass(clazz).newInstance();
			this.type = type == null ? instance.getClass() : Loader.loadClass(type);
		}

	}

	DefaultServiceContainer container = new DefaultServiceContainer();

	public ServiceContainerSupportModule() {
		// Seeding in the constructor makes the container reachable through Context before any
		// service is added.
		Context.seed(IServiceContainer.class, container);
	}

	@ExtentionPoints.DefineExtentionPoint
	public void configPluginLoader(PluginLoader loader) {
		loader.defineListExtention("service", ServiceDefine.class);
	}

	@ExtentionPoints.AfterConfigExtentionPoint
	public void addServices() {
		ExtentionPoints ep = Context.getInstance(ExtentionPoints.class);
		for (ServiceDefine sd : ep.<ServiceDefine>getExtention("service")) {
			// A define without a name is registered under its type, one with a name under that
			// name; only when addService returns true is the instance configured and wired to
			// events.
			boolean success = sd.name == null ? container.addService(sd.type, sd.instance) : container
					.addService(sd.name, sd.instance);
			if (success) {
				configModule(sd.instance);
				TdEventCenter tdEventCenter=Context.getInstance(TdEventCenter.class);
				tdEventCenter.configEvent(sd.instance);
			}
		}
	}

	@AfterConfigInjector
	public void configService(InjectorProvider ip) {
		DynObject dyn = Context.getPrototype();
		Log.info("\tinjecting services...");
		// Type-keyed services are injected and also bound on the prototype by their type; named
		// services are only injected.
		for (Map.Entry<? extends Class, ?> es : this.container.getServiceMap().entrySet()) {
			ip.inject(es.getValue());
			dyn.setInstance(es.getKey(), es.getValue());
		}
		for (Object d : this.container.getNamedServiceMap().values())
			ip.inject(d);
		// The container is bound after the loop, so it is present on the prototype however many
		// services were injected.
		dyn.setInstance(IServiceContainer.class, this.container);
	}

	void configModule(Object module) {
		Log.info("config module :" + module.getClass().getName());
		MethodUtils.<Config> callAnnotatedMethod(module, Config.class);
	}
}
