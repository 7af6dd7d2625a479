package mirevel.dsl.injector;

import mirevel.context.Context;

public class InjectorBuilder {
	/**
	 * Binds through the Builder seeded in Context.
	 */
	public static Builder.Binding BIND(Class<?> type) {
		return Context.getInstance(Builder.class).bind(type);
	}
}
