package mirevel.core.module;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;
import org.dom4j.Visitor;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

import mirevel.exception.Errors;
import mirevel.exception.ErrorsException;
import mirevel.log.ILog;
import mirevel.util.Utils;

/**
 * Holds the loaded plugins and the union of the natures they define, computed once at
 * construction.
 */
public class Plugins {

	private List<Plugin> plugins;
	private Set<String> definedNatures;

	public Plugins(List<Plugin> _plugins) {
		this.plugins = _plugins;
		this.definedNatures = CollectionLiterals.<String> newHashSet();
		final Functions.Function2<Set<String>, Plugin, Set<String>> _function = new Functions.Function2<Set<String>, Plugin, Set<String>>() {

			public Set<String> apply(final Set<String> n, final Plugin p) {
				Set<String> _definedNatures_1 = p.getDefinedNatures();
				n.addAll(_definedNatures_1);
				return n;
			}

		};
		// The fold adds into definedNatures itself, so the field ends up holding every plugin's
		// natures, with duplicates collapsed.
		IterableExtensions.<Plugin, Set<String>>fold(_plugins, this.definedNatures,
				_function);
	}

	public Set<String> getDefinedNatures() {
		return this.definedNatures;
	}

	public List<Plugin> getPlugins() {
		return this.plugins;
	}

	public List<Class> loadModules(final ILog _log) {
		List<Class> _newArrayList = CollectionLiterals.<Class> newArrayList();
		PluginLoader.loadModules(_newArrayList, this.plugins, _log);
		return _newArrayList;
	}

	public List<Class> loadModulesWithNature(final ILog _log,
			final Set<String> _usingNature) {
		List<Class> _newArrayList = CollectionLiterals.<Class> newArrayList();
		PluginLoader.loadModulesWithNature(_newArrayList, this.plugins, _log,
				_usingNature);
		return _newArrayList;
	}

	/**
	 * Tries every descriptor before failing, so one call reports all problems together; a Plugins
	 * is returned only if there were no errors.
	 */
	public static Plugins loadPlugins(final Map _params,
			final ILog _log, final List<URL> _paths) throws ErrorsException {
		Plugins _xblockexpression = null;
		{
			final Functions.Function1<String, String> _function = new Functions.Function1<String, String>() {

				public String apply(final String key) {
					String _get = (String) _params.get(key);
					return _get;
				}

			};
			final Visitor _function_1 = Utils.expandParams(new Function<String, String>() {
				public String apply(String input){
					return _function.apply(input);
				}
			});
			final Errors _errors = new Errors();
			final List<Plugin> _plugins = Lists.<Plugin> newArrayList();
			final Map<String, Plugin> _importedPlugin = Maps.<String, Plugin> newHashMap();
			for (final URL _path : _paths) {
				try {
					Element _rootElement = Utils.parseXML(_path);
					String _attributeValue = _rootElement.attributeValue("name");
					// The first URL with a given name wins; a later one with the same name is
					// logged and recorded as an error, not loaded.
					final Plugin _conflict = _importedPlugin.get(_attributeValue);
					boolean _notEquals = (!Objects.equal(_conflict, null));
					if (_notEquals) {
						final String name = _conflict.getName();
						final URL url = _conflict.getUrl();
						final String _format = String.format(
								"插件命名冲突%s, 请检查类路径! \n\tat %s\n\tat %s!", name, url, _path);
						_log.error(_format);
						_errors.addMessage(_format);
					} else {
						// Parameters are substituted into the XML before the Plugin is built from
						// it; a key absent from _params yields null.
						_rootElement.accept(_function_1);
						final Plugin plugin = new Plugin(_path, _rootElement);
						final String msg = plugin.toString();
						_log.info("%s", msg);
						_plugins.add(plugin);
						_importedPlugin.put(plugin.getName(), plugin);
					}
				} catch (final Throwable _t) {
					// Only Exceptions are collected; other Throwables, such as Errors, are
					// rethrown at once and stop the loop.
					if (_t instanceof Exception) {
						final Exception e = (Exception) _t;
						_log.error(e, "装载插件配置描述符失败!%s", _path);
						_errors.addMessage(e, "装载插件配置描述符失败!%s", _path);
					} else {
						throw Exceptions.sneakyThrow(_t);
					}
				}
			}
			boolean _hasErrors = _errors.hasErrors();
			if (_hasErrors) {
				// Any recorded error aborts the whole load.
				throw _errors.toException("装载插件失败");
			}
			_xblockexpression = (new Plugins(_plugins));
		}
		return _xblockexpression;
	}
}
