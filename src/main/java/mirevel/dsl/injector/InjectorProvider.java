/*
 * Fills the @Inject fields of an object, on its class and every superclass, from two maps filled
 * by Builder. One map holds a value per type; the other holds, per type, a function turning a
 * @Named value into a Provider. Lookups fall back along the parent chain.
 */
package mirevel.dsl.injector;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.eclipse.xtext.xbase.lib.Exceptions;

import mirevel.log.ILog;

/**
 * Fills @Inject fields from its bindings: by type, or through the named binding of the type for
 * a @Named field. What it lacks it asks its parent for.
 */
public class InjectorProvider {
	private final ILog logger;

	private InjectorProvider parent;

	final Map<Class<?>, Object> instances = Maps.newHashMap();

	final Map<Class<?>, Function<String, Provider>> namedProviders = Maps.newHashMap();

	public InjectorProvider(ILog logger) {
		this.logger = logger;
	}

	public void setParent(InjectorProvider parent) {
		this.parent = parent;
	}

	public void inject(Object obj) {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Inject.class)) {
					Named named = field.getAnnotation(Named.class);
					Object value = lookup(field.getType(), named == null ? null : named.value());
					if (value == null) {
						// Fields already set earlier in the walk keep their values when this
						// throws.
						throw new IllegalStateException("没有可注入的绑定! " + field);
					}
					logger.debug("inject %s", field);
					field.setAccessible(true);
					try {
						field.set(obj, value);
					} catch (IllegalAccessException e) {
						throw Exceptions.sneakyThrow(e);
					}
				}
			}
		}
	}

	private Object lookup(Class<?> type, String name) {
		Function<String, Provider> named = namedProviders.get(type);
		// For a @Named field only namedProviders is consulted: the function is applied to the name
		// and the Provider's get is called on each injection. An unnamed field uses instances
		// only.
		Object value = name == null ? instances.get(type) : named == null ? null : named.apply(name).get();
		return value == null && parent != null ? parent.lookup(type, name) : value;
	}
}
