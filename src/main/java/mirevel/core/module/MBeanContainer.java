/*
 * Registers objects as MBeans on a JMX server by first wrapping each one with the MBeanWrapper
 * configured for a class key. The server and the wrapper map are both supplied through setters and
 * must be set before registerMBean is called.
 */
package mirevel.core.module;

import com.google.common.base.Preconditions;

import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import mirevel.core.IMBeanContainer;
import mirevel.dsl.mbean.MBeanWrapper;

public class MBeanContainer implements IMBeanContainer {
	
	MBeanServer server;
	
	Map<Class,MBeanWrapper> wrappers;

	@Override
	public void registerMBean(Class key, Object bean, ObjectName name)
			throws InstanceAlreadyExistsException, MBeanRegistrationException,
			NotCompliantMBeanException {
		// A class key with no configured wrapper fails with a NullPointerException naming that
		// class, before anything reaches the server.
		MBeanWrapper wrapper = Preconditions.checkNotNull(wrappers.get(key),"类%s没有配置MBean信息" , key);
		server.registerMBean(wrapper.toMBean(bean), name);
	}

	@Override
	public void unregisterMBean(ObjectName name)
			throws MBeanRegistrationException, InstanceNotFoundException {
		server.unregisterMBean(name);
		
	}

	public void setMbs(MBeanServer server) {
		this.server = server;
	}

	public void setMbeanWrapper(Map<Class, MBeanWrapper> binding) {
		this.wrappers = binding;
		
	}

}
