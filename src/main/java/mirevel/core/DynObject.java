/*
 * Stores values in four separate maps: one instance per type, a name-keyed map per type, values by
 * bare name, and a list per type. Each getter checks its own map and, on a null result, recurses
 * into the prototype. A chain of objects therefore acts as nested scopes in which nearer objects
 * override farther ones. Setters change only this object, and the prototype is fixed at
 * construction.
 */
package mirevel.core;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * A property bag keyed by type, by type and name, or by name alone. A lookup that finds nothing
 * asks the prototype.
 */
public class DynObject {
	/**
	 * Null ends the lookup chain, and a value missing there comes back as null.
	 */
	private final DynObject prototype;

	private final Map<Class<?>, Object> properties = Maps.newHashMap();

	private final Map<Class<?>, Map<String, Object>> mapProperties = Maps.newHashMap();

	private final Map<String, Object> namedProperties = Maps.newHashMap();

	private final Map<Class<?>, List<?>> listProperties = Maps.newHashMap();

	public DynObject() {
		this(null);
	}

	public DynObject(DynObject prototype) {
		this.prototype = prototype;
	}

	public DynObject getPrototype() {
		return prototype;
	}

	public <T> void setInstance(Class<T> type, T instance) {
		// Storing null for a type makes lookups fall through to the prototype, the same as storing
		// nothing.
		properties.put(type, instance);
	}

	@SuppressWarnings("unchecked")
	public <T> T getInstance(Class<T> type) {
		Object value = properties.get(type);
		// Example: if A's prototype B holds a String, A.getInstance(String.class) finds nothing in
		// A and returns B's value.
		return value == null && prototype != null ? prototype.getInstance(type) : (T) value;
	}

	public Map<Class<?>, Object> getProperties() {
		return properties;
	}

	public <T> void putInstance(Class<T> type, String name, T instance) {
		// The type's map is created in this object on first use, so a put never writes into the
		// prototype's map.
		getMapInstance(type).put(name, instance);
	}

	@SuppressWarnings("unchecked")
	public <T> T getInstance(Class<T> type, String name) {
		Map<String, Object> map = mapProperties.get(type);
		Object value = map == null ? null : map.get(name);
		// Defers to the prototype when this object has no map for the type or the map holds
		// nothing under the name.
		return value == null && prototype != null ? prototype.getInstance(type, name) : (T) value;
	}

	/**
	 * The live map of the named values of this type; it is created empty when there is none.
	 */
	@SuppressWarnings("unchecked")
	public <K, V> Map<K, V> getMapInstance(Class<?> type) {
		Map<String, Object> map = mapProperties.get(type);
		if (map == null) {
			map = Maps.newHashMap();
			mapProperties.put(type, map);
		}
		// The cast is unchecked; whatever K the caller names, the keys are stored as strings by
		// putInstance.
		return (Map<K, V>) map;
	}

	public Map<Class<?>, Map<String, Object>> getMapProperties() {
		return mapProperties;
	}

	public void putInstance(String name, Object instance) {
		namedProperties.put(name, instance);
	}

	@SuppressWarnings("unchecked")
	public <T> T getInstance(String name) {
		Object value = namedProperties.get(name);
		return value == null && prototype != null ? prototype.<T> getInstance(name) : (T) value;
	}

	public <T> void setListInstance(Class<T> type, List<T> list) {
		listProperties.put(type, list);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getListInstance(Class<T> type) {
		List<?> list = listProperties.get(type);
		// A list stored here, even an empty one, stops the chain; only a missing entry defers to
		// the prototype.
		return list == null && prototype != null ? prototype.getListInstance(type) : (List<T>) list;
	}
}
