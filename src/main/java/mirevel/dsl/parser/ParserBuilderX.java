/*
 * Builds a reflective procedure that copies XML attributes from the element a ParseContext is on
 * into the object on top of its stack. Annotated fields of the class and its superclasses are set
 * directly. Public methods whose every parameter carries @Attr are invoked with those attribute
 * values, so one method can take several attributes at once.
 */
package mirevel.dsl.parser;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.dom4j.Element;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Procedures;

import mirevel.annotations.Attr;
import mirevel.log.ILog;

public class ParserBuilderX {
	/**
	 * Fills the current object from the current element: each @Attr field gets its attribute,
	 * and each method whose parameters all carry @Attr is called with theirs (null when absent).
	 */
	public static <T> Procedures.Procedure1<ParseContext> loadTagClass(final Class<T> type, final ILog logger) {
		return new Procedures.Procedure1<ParseContext>() {
			@Override
			public void apply(ParseContext context) {
				Object obj = context.getObject();
				Element element = context.getElement();
				try {
					for (Class<?> c = type; c != null; c = c.getSuperclass()) {
						for (Field field : c.getDeclaredFields()) {
							Attr attr = field.getAnnotation(Attr.class);
							if (attr != null) {
								field.setAccessible(true);
								// An empty @Attr value means the field's name, so @Attr String
								// port reads the attribute port; a missing attribute sets null.
								field.set(obj, element.attributeValue(attr.value().isEmpty() ? field.getName() : attr.value()));
							}
						}
					}
					// getMethods returns only public methods, inherited ones included, while the
					// fields above come from getDeclaredFields on each class in the chain.
					for (Method method : type.getMethods()) {
						Annotation[][] annotations = method.getParameterAnnotations();
						Object[] args = new Object[annotations.length];
						// A method with no parameters never qualifies, so getters and other no-arg
						// methods are never called.
						boolean allAttrs = args.length > 0;
						for (int i = 0; i < args.length; i++) {
							Attr attr = attrOf(annotations[i]);
							allAttrs &= attr != null;
							// Unlike fields, an empty @Attr on a parameter looks up the attribute
							// with an empty name, because parameter names are not used.
							args[i] = attr == null ? null : element.attributeValue(attr.value());
						}
						if (allAttrs) {
							logger.debug("%s.%s from %s", type.getName(), method.getName(), element.asXML());
							method.invoke(obj, args);
						}
					}
				} catch (InvocationTargetException e) {
					// Unwraps the reflection wrapper so the caller sees the exception the method
					// itself threw.
					throw Exceptions.sneakyThrow(e.getCause());
				} catch (IllegalAccessException e) {
					throw Exceptions.sneakyThrow(e);
				}
			}
		};
	}

	private static Attr attrOf(Annotation[] annotations) {
		for (Annotation annotation : annotations) {
			if (annotation instanceof Attr) {
				return (Attr) annotation;
			}
		}
		return null;
	}
}
