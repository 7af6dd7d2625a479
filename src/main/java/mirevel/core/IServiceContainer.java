/*
 * Looks up and adds services either by class or by name, and exposes both registries as maps.
 */
package mirevel.core;

import java.util.Map;

public interface IServiceContainer {
	<T> T getService(Class<T> type);

	Object getService(String name);

	boolean addService(Class c, Object service);

	boolean addService(String name, Object service);

	Map<Class<?>, ?> getServiceMap();

	Map<String, Object> getNamedServiceMap();
}
