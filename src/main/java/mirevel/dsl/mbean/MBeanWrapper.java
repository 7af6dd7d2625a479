/*
 * Wraps a bean as a StandardMBean exposing only the stored interface; the JMX constructor throws
 * NotCompliantMBeanException when the bean does not implement it.
 */
package mirevel.dsl.mbean;

import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

public class MBeanWrapper {
	private final Class mbeanInterface;

	public MBeanWrapper(Class mbeanInterface) {
		this.mbeanInterface = mbeanInterface;
	}

	@SuppressWarnings("unchecked")
	public StandardMBean toMBean(Object bean) throws NotCompliantMBeanException {
		return new StandardMBean(bean, mbeanInterface);
	}
}
