/*
 * Registers each public method of an object as a listener under the type of every annotation on
 * that method. fireEvent invokes all listeners for an annotation type in registration order with
 * the given arguments. An exception from a listener propagates unwrapped and skips the listeners
 * after it.
 */
package mirevel.event;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.eclipse.xtext.xbase.lib.Exceptions;

/**
 * Calls listeners by event key; a listener is a public method registered under each annotation
 * it carries.
 */
public class TdEventCenter {
	private final ListMultimap<Class<?>, Map.Entry<Object, Method>> listeners = ArrayListMultimap.create();

	public void configEvent(Object ins) {
		for (Method method : ins.getClass().getMethods()) {
			for (Annotation annotation : method.getAnnotations()) {
				// A method with two annotations is registered twice, once under each; registering
				// the same object again duplicates its entries.
				listeners.put(annotation.annotationType(), Maps.immutableEntry(ins, method));
			}
		}
	}

	public void fireEvent(Class<?> key, Object... args) {
		for (Map.Entry<Object, Method> listener : listeners.get(key)) {
			try {
				listener.getValue().invoke(listener.getKey(), args);
			} catch (InvocationTargetException e) {
				throw Exceptions.sneakyThrow(e.getCause());
			} catch (IllegalAccessException e) {
				throw Exceptions.sneakyThrow(e);
			}
		}
	}
}
