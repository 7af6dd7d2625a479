package mirevel.engine.context;

import org.eclipse.xtext.xbase.lib.Exceptions;

import mirevel.context.Context;

public class Loader {
	/**
	 * Loads through the ClassLoader in Context, else the thread's; a missing class is rethrown
	 * unchecked.
	 */
	public static Class<?> loadClass(String name) {
		ClassLoader loader = Context.getInstance(ClassLoader.class);
		try {
			return Class.forName(name, true, loader != null ? loader : Thread.currentThread()
					.getContextClassLoader());
		} catch (ClassNotFoundException e) {
			throw Exceptions.sneakyThrow(e);
		}
	}
}
