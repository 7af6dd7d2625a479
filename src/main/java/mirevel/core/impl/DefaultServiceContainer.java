/*
 * Keeps services in two registries, one keyed by type and one by name. A duplicate in either is
 * not overwritten: it is reported through Err and the call returns false. A type-keyed service is
 * also bound to its type for injection.
 */
package mirevel.core.impl;

import com.google.common.collect.ClassToInstanceMap;
import com.google.common.collect.Maps;
import com.google.common.collect.MutableClassToInstanceMap;

import java.util.Map;

import mirevel.core.IServiceContainer;
import mirevel.dsl.injector.InjectorBuilder;
import mirevel.engine.context.Err;

public class DefaultServiceContainer implements IServiceContainer {
	private final ClassToInstanceMap<Object> serviceMap = MutableClassToInstanceMap
			.create();

	private final Map<String, Object> namedServiceMap = Maps.newHashMap();

	public <T> T getService(Class<T> type) {
		return serviceMap.getInstance(type);
	}

	public Object getService(String name) {
		return namedServiceMap.get(name);
	}

	public boolean addService(Class c, Object service) {
		// A second instance for a type is rejected, so the first one stays in both the map and the
		// injector binding.
		if (getService(c) != null) {
			Err.addError("重复Service类定义! %s", service.getClass().getName());
			return false;
		}
		serviceMap.putInstance(c, service);
		
		// The binding happens only after the map accepted the instance.
		InjectorBuilder.BIND(c).toInstance(service);
		return true;
	}

	public boolean addService(String name, Object service) {
		// The check uses containsKey, so a name already mapped to null still counts as taken.
		if(this.namedServiceMap.containsKey(name)){
			Err.addError("重复Service类定义! %s : %s", name, service.getClass().getName());
			return false;
		}
		this.namedServiceMap.put(name, service);
		return true;
	}

	public Map<Class<?>, ?> getServiceMap() {
		return serviceMap;
	}

	public Map<String, Object> getNamedServiceMap() {
		return namedServiceMap;
	}
}
