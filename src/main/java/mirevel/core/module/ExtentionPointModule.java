/*
 * Creates the extension-point registry and the plugin loader, puts both into the Context, and
 * drives them through the configuration phases. In the BeforeConfig phase the DefineExtentionPoint
 * methods run first; one example is JMXSupportModule.configPluginLoader, which adds a tag to the
 * loader. The loader's tags are then declared in the registry and every plugin is parsed into
 * them. The Config phase runs the ConfigExtentionPoint methods. The injector phase runs the
 * AfterConfigExtentionPoint methods and then binds the registry and named List and Map lookups.
 */
package mirevel.core.module;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import mirevel.annotations.BeforeConfig;
import mirevel.annotations.Config;
import mirevel.context.Context;
import mirevel.core.DynObjectConfig;
import mirevel.dsl.injector.ConfigInjector;
import mirevel.dsl.injector.InjectorBuilder;
import mirevel.engine.context.Log;
import mirevel.exception.ErrorsException;
import mirevel.extention.ExtentionPoints;
import mirevel.log.ILog;

public class ExtentionPointModule {

	private ExtentionPoints extentions = new ExtentionPoints();

	PluginLoader loader;

	/**
	 * Both objects are seeded into the Context at construction, before any phase method of this
	 * module runs.
	 */
	public ExtentionPointModule() {
		Context.seed(ExtentionPoints.class, extentions);
		ILog log = Context.getInstance(ILog.class);
		loader = new PluginLoader(log);
		Context.seed(PluginLoader.class, loader);
	}

		public void loadPlugin() throws ErrorsException {
		List<Plugin> plugins = Context.getListInstance(Plugin.class);
		Log.info("loading extention points...");
		loader.loadPlugins(extentions, plugins);

		// load plugin with nature
		Set<String> natures = Context.getInstance("natures");
		// Nature sections are loaded only when a "natures" set exists in the Context. The plugins
		// for this pass come from the Context's prototype, not from the Context itself.
		if (natures != null) {
			List<Plugin> pluginWithNatures = Context.getPrototype()
					.getListInstance(Plugin.class);
			loader.loadPluginsWithNature(extentions, pluginWithNatures, natures);
		}

	}
	
	@BeforeConfig
		public void defineEP() throws ErrorsException {
		DynObjectConfig.CallAnnotatedMethod(
				ExtentionPoints.DefineExtentionPoint.class);

		// The tags must be declared in the registry before loadPlugin fills them, because loading
		// looks up each tag's list or map in the registry.
		loader.defineExtentionPoints(extentions);

		loadPlugin();
	}

	@Config
	public void configEP() throws ErrorsException {
		DynObjectConfig.CallAnnotatedMethod(
				ExtentionPoints.ConfigExtentionPoint.class);
	}

	@ConfigInjector
	public void configInjector() throws ErrorsException {

		DynObjectConfig.CallAnnotatedMethod(
				ExtentionPoints.AfterConfigExtentionPoint.class);

		InjectorBuilder.BIND(ExtentionPoints.class).toInstance(extentions);

		InjectorBuilder.BIND(List.class).toNamed(
				new Function<String, Provider>() {

					@Override
					public Provider apply(final String name) {
						return new Provider() {
							@Override
							public Object get() {
								// The lookup runs each time the provider is asked, not at binding
								// time. A name with no List extension point therefore fails in
								// checkNotNull only when it is injected.
								List extention = extentions.getExtention(name);
								Preconditions.checkNotNull(extention,
										"没有定义List扩展点%s",name);
								return extention;
							}
						};
					}
				});

		InjectorBuilder.BIND(Map.class).toNamed(
				new Function<String, Provider>() {

					@Override
					public Provider apply(final String name) {
						return new Provider() {
							@Override
							public Object get() {
								// Same deferred check as for lists, but against the Map extension
								// points.
								Map extention = extentions.getMapExtention(name);
								Preconditions.checkNotNull(extention,
										"没有定义Map扩展点%s",name);
								return extention;
							}
						};
					}
				});

	}
}
