/*
 * Adds MBean support to the module phases. It declares an "mbean" list extension point whose
 * elements are parsed as MBeanBinder, and after configuration turns the collected binders into a
 * map from class to wrapper. That map and the prototype's MBeanServer are handed to the
 * MBeanContainer stored on the prototype at construction.
 */
package mirevel.core.module;

import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;

import mirevel.context.Context;
import mirevel.core.DynObject;
import mirevel.core.IMBeanContainer;
import mirevel.dsl.mbean.MBeanBinder;
import mirevel.dsl.mbean.MBeanBuilder;
import mirevel.dsl.mbean.MBeanWrapper;
import mirevel.extention.ExtentionPoints;

public class JMXSupportModule {
	
	MBeanContainer container;
	
	public JMXSupportModule(){
		container = new MBeanContainer();
		// The container is published before it has a server or wrappers, so its registerMBean can
		// only be used after buildMBeanRegistry has run.
		Context.getPrototype().setInstance(IMBeanContainer.class, container);
	}

	@ExtentionPoints.DefineExtentionPoint
	public void configPluginLoader(PluginLoader pluginLoader){
		pluginLoader.defineListExtention("mbean",MBeanBinder.class);
	}
	
	@ExtentionPoints.AfterConfigExtentionPoint
	public void buildMBeanRegistry(ExtentionPoints ep){
		final DynObject prototype = Context.getPrototype();
		MBeanBuilder builder = new MBeanBuilder();
		{
			List<MBeanBinder> mbeanBinders = ep.getExtention("mbean");
			for (MBeanBinder mbeanBinder : mbeanBinders) {
				builder.bind(mbeanBinder);
			}
		}
		Map<Class, MBeanWrapper> binding = builder.build();
		container.setMbeanWrapper(binding);
		container.setMbs(prototype.getInstance(MBeanServer.class));
	}
	
}
