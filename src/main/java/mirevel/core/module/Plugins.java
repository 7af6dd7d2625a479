/*
 * Reads plugin descriptors from a list of XML URLs, expands parameters inside each one, turns them
 * into Plugin objects and gathers every nature they define. loadPlugins goes through the paths in
 * order. A descriptor whose root "name" matches an accepted plugin is reported as a conflict and
 * skipped. Any failure is logged, collected and thrown together only after all paths have been
 * tried, so no Plugins object exists if one path failed. The resulting instance hands module
 * loading to PluginLoader, either for all plugins or for a set of natures.
 */
package mirevel.core.module;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;
import org.dom4j.Visitor;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

import mirevel.exception.Errors;
import mirevel.exception.ErrorsException;
import mirevel.log.ILog;
import mirevel.util.Utils;

public class Plugins {

	private List<Plugin> plugins;
	private Set<String> definedNatures;

	public Plugins(List<Plugin> _plugins) {
		this.plugins = _plugins;
		this.definedNatures = CollectionLiterals.<String> newHashSet();
		final Functions.Function2<Set<String>, Plugin, Set<String>> addDefinedNatures = new Functions.Function2<Set<String>, Plugin, Set<String>>() {

			public Set<String> apply(final Set<String> n, final Plugin p) {
				n.addAll(p.getDefinedNatures());
				return n;
			}

		};
		// The fold adds into the same definedNatures set passed as seed, so the set is filled in
		// place and duplicate natures across plugins collapse; the fold's return value is not
		// needed.
		IterableExtensions.<Plugin, Set<String>>fold(_plugins, this.definedNatures,
				addDefinedNatures);
	}

	public Set<String> getDefinedNatures() {
		return this.definedNatures;
	}

	public List<Plugin> getPlugins() {
		return this.plugins;
	}

	/**
	 * Returns the new list passed to PluginLoader.loadModules, so its contents are whatever that
	 * call adds.
	 */
	public List<Class> loadModules(final ILog _log) {
		List<Class> modules = CollectionLiterals.<Class> newArrayList();
		PluginLoader.loadModules(modules, this.plugins, _log);
		return modules;
	}

	public List<Class> loadModulesWithNature(final ILog _log,
			final Set<String> _usingNature) {
		List<Class> modules = CollectionLiterals.<Class> newArrayList();
		PluginLoader.loadModulesWithNature(modules, this.plugins, _log,
				_usingNature);
		return modules;
	}

	public static Plugins loadPlugins(final Map _params,
			final ILog _log, final List<URL> _paths) throws ErrorsException {
		// One visitor is built here and reused for every descriptor; each key it looks up is read
		// from _params and cast to String, and an absent key yields null.
		final Visitor expandParams = Utils.expandParams(new Function<String, String>() {
			public String apply(String key){
				return (String) _params.get(key);
			}
		});
		final Errors errors = new Errors();
		final List<Plugin> plugins = Lists.<Plugin> newArrayList();
		final Map<String, Plugin> importedPlugins = Maps.<String, Plugin> newHashMap();
		for (final URL path : _paths) {
			try {
				Element rootElement = Utils.parseXML(path);
				// The lookup uses the name attribute as read, before expandParams runs, while
				// accepted plugins are stored under plugin.getName().
				final Plugin conflict = importedPlugins.get(rootElement.attributeValue("name"));
				if (conflict != null) {
					final String name = conflict.getName();
					final URL url = conflict.getUrl();
					final String message = String.format(
							"插件命名冲突%s, 请检查类路径! \n\tat %s\n\tat %s!", name, url, path);
					_log.error(message);
					errors.addMessage(message);
				} else {
					// Parameters are expanded in the element tree before Plugin is built from it,
					// so the Plugin sees substituted values.
					rootElement.accept(expandParams);
					final Plugin plugin = new Plugin(path, rootElement);
					final String msg = plugin.toString();
					_log.info("%s", msg);
					plugins.add(plugin);
					importedPlugins.put(plugin.getName(), plugin);
				}
			} catch (final Exception e) {
				// Only Exceptions are collected; other Throwables, such as Errors, pass at once
				// and stop the loop.
				_log.error(e, "装载插件配置描述符失败!%s", path);
				errors.addMessage(e, "装载插件配置描述符失败!%s", path);
			}
		}
		// Reached only after every path was tried, so one exception reports all conflicts and
		// parse failures at once.
		if (errors.hasErrors()) {
			throw errors.toException("装载插件失败");
		}
		return new Plugins(plugins);
	}
}
