/*
 * Keeps extension points by tag, each a list or an insertion-ordered map created empty by a define
 * call. The getters return the live collection for a tag, or null for a tag never defined. The
 * three nested annotations are runtime-retained method markers.
 */
package mirevel.extention;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.Map;

/**
 * The entries of every plugin, gathered by tag into a list or a map.
 */
public class ExtentionPoints {
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface DefineExtentionPoint {
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface ConfigExtentionPoint {
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface AfterConfigExtentionPoint {
	}

	private final Map<String, List<?>> lists = Maps.newHashMap();

	private final Map<String, Map<?, ?>> maps = Maps.newHashMap();

	/**
	 * Redefining a tag replaces its collection and drops everything it held.
	 */
	public void defineListExtention(String tag) {
		lists.put(tag, Lists.newArrayList());
	}

	public void defineMapExtention(String tag) {
		maps.put(tag, Maps.newLinkedHashMap());
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getExtention(String tag) {
		return (List<T>) lists.get(tag);
	}

	@SuppressWarnings("unchecked")
	public <K, V> Map<K, V> getMapExtention(String tag) {
		return (Map<K, V>) maps.get(tag);
	}
}
