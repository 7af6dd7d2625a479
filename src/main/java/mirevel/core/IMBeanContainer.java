/*
 * Registers beans under JMX ObjectNames together with a class key, and removes them by name; the
 * exceptions are those of the javax.management registration API.
 */
package mirevel.core;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

public interface IMBeanContainer {
	void registerMBean(Class key, Object bean, ObjectName name)
			throws InstanceAlreadyExistsException, MBeanRegistrationException,
			NotCompliantMBeanException;

	void unregisterMBean(ObjectName name) throws MBeanRegistrationException,
			InstanceNotFoundException;
}
