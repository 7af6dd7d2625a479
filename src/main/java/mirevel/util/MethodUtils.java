/*
 * Lets callers fire annotated hooks on any object without knowing their signatures, filling every
 * parameter from the Context registry.
 */
package mirevel.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.xtext.xbase.lib.Exceptions;

import mirevel.context.Context;

public class MethodUtils {
	/**
	 * Calls each public method of obj that carries the annotation, its parameters taken from
	 * Context by type.
	 */
	public static <A extends Annotation> void callAnnotatedMethod(Object obj, Class<A> annotation) {
		// getMethods returns public methods, inherited ones included, in no fixed order, so
		// several annotated methods run in an unspecified sequence.
		for (Method method : obj.getClass().getMethods()) {
			if (method.isAnnotationPresent(annotation)) {
				Class<?>[] types = method.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					args[i] = Context.getInstance(types[i]);
				}
				try {
					method.invoke(obj, args);
				} catch (InvocationTargetException e) {
					// Unwraps the reflective wrapper, so callers see the method's own exception.
					throw Exceptions.sneakyThrow(e.getCause());
				} catch (IllegalAccessException e) {
					throw Exceptions.sneakyThrow(e);
				}
			}
		}
	}
}
