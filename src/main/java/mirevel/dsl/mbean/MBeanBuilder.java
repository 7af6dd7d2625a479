/*
 * Maps each bean class to a wrapper for its management interface, loading both names through
 * Loader; a later bind for the same class replaces the earlier one.
 */
package mirevel.dsl.mbean;

import com.google.common.collect.Maps;

import java.util.Map;

import mirevel.engine.context.Loader;

public class MBeanBuilder {
	private final Map<Class, MBeanWrapper> binding = Maps.newHashMap();

	public void bind(MBeanBinder binder) {
		binding.put(Loader.loadClass(binder.className),
				new MBeanWrapper(Loader.loadClass(binder.interfaceName)));
	}

	public Map<Class, MBeanWrapper> build() {
		return binding;
	}
}
