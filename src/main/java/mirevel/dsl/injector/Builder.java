/*
 * Collects Binding objects, each naming a class and either an instance or a function from names to
 * Providers. buildBindings moves each binding into the InjectorProvider's instances or
 * namedProviders map. It records a duplicate when the class is already in the chosen map, then
 * empties the list so the builder can be reused.
 */
package mirevel.dsl.injector;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.inject.Provider;

import mirevel.exception.Errors;

/**
 * Gathers bindings, then moves them into the injector; one class has one binding of each kind.
 */
public class Builder {
	public static class Binding {
		final Class<?> type;

		Object instance;

		Function<String, Provider> named;

		Binding(Class<?> type) {
			this.type = type;
		}

		public void toInstance(Object instance) {
			this.instance = instance;
		}

		public void toNamed(Function<String, Provider> named) {
			this.named = named;
		}
	}

	private final InjectorProvider injector;

	private final List<Binding> bindings = Lists.newArrayList();

	public Builder(InjectorProvider injector) {
		this.injector = injector;
	}

	public Binding bind(Class<?> type) {
		Binding binding = new Binding(type);
		bindings.add(binding);
		return binding;
	}

	@SuppressWarnings("unchecked")
	public void buildBindings(Errors errors) {
		for (Binding binding : bindings) {
			// A binding with a named function goes to namedProviders, even if an instance was also
			// set.
			Map<Class<?>, Object> target = (Map) (binding.named == null ? injector.instances : injector.namedProviders);
			// The check runs against the injector's map, so a clash with a binding from an earlier
			// build is reported too, and the first binding stays.
			if (target.containsKey(binding.type)) {
				errors.addMessage("重复绑定! %s", binding.type.getName());
			} else {
				target.put(binding.type, binding.named == null ? binding.instance : binding.named);
			}
		}
		bindings.clear();
	}
}
