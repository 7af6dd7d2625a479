/*
 * Creates the injector and its binding builder, and in the Config phase fills the builder and
 * builds the bindings. The ConfigInjector methods run first, for example
 * ExtentionPointModule.configInjector. Then each class-keyed prototype property is bound as an
 * instance, and each class with named properties is bound to a per-name lookup. After building,
 * the injector is linked to the parent prototype's injector if there is one and stored on the
 * prototype. Finally the AfterConfigInjector methods run.
 */
package mirevel.core.module;

import com.google.common.base.Function;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import mirevel.annotations.Config;
import mirevel.context.Context;
import mirevel.core.DynObject;
import mirevel.core.DynObjectConfig;
import mirevel.dsl.injector.AfterConfigInjector;
import mirevel.dsl.injector.Builder;
import mirevel.dsl.injector.ConfigInjector;
import mirevel.dsl.injector.InjectorProvider;
import mirevel.exception.Errors;
import mirevel.exception.ErrorsException;
import mirevel.log.ILog;

public class InjectorSupportModule {
	
	Builder injectorBuilder; 

	InjectorProvider injector;
	
	public InjectorSupportModule(){
		injector = new InjectorProvider(Context.getInstance(ILog.class));
		injectorBuilder = new Builder(injector);
		Context.seed(Builder.class,injectorBuilder);
	}

	@Config
		public void afterConfig() throws ErrorsException {
		
		DynObjectConfig.CallAnnotatedMethod(ConfigInjector.class);
		
		Errors errors = Context.getInstance(Errors.class);
		
		final DynObject prototype = Context.getPrototype();
		
		Map<Class<?>, Object> properties = prototype.getProperties();
		
		Set<Class<?>> propertyClasses = properties.keySet();
		
		for (Class<?> propertyClass : propertyClasses) {
			Object property = properties.get(propertyClass);
			injectorBuilder.bind(propertyClass).toInstance(property);
		}
		
		Set<Class<?>> namedClasses = prototype.getMapProperties().keySet();
		
		for (final Class<?> namedClass : namedClasses) {
			
			injectorBuilder.bind(namedClass).toNamed(new Function<String,Provider>(){

				@Override
				public Provider apply(final String input) {
					return new Provider(){

						@Override
						public Object get() {
							// The named instance is looked up only when the provider is called,
							// not when the binding is made.
							return prototype.getInstance(namedClass, input);
						}};
				}});
		}
		
		injectorBuilder.buildBindings(errors);
				
		Context.seed(Builder.class,null);
			
		// A parent link is made only when the current prototype itself has a prototype.
		if(prototype.getPrototype()!=null){
			InjectorProvider prototypeInjector = prototype.getPrototype().getInstance(InjectorProvider.class);
			injector.setParent(prototypeInjector);
		}
		
		prototype.setInstance(InjectorProvider.class, injector);
		
		DynObjectConfig.CallAnnotatedMethod(AfterConfigInjector.class);
	}

}
