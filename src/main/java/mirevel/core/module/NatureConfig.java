/*
 * Keeps a nature element and the ids from its comma-separated "id" attribute, and reports whether
 * any given nature matches one of them.
 */
package mirevel.core.module;

import com.google.common.collect.Sets;

import java.util.Set;

import org.dom4j.Element;

public final class  NatureConfig {

	final Set<String> ids;

	final Element element;

	public NatureConfig(Element element) {
		// Spaces are not trimmed, so "a, b" yields the ids "a" and " b".
		this.ids = Sets.newHashSet(element.attributeValue("id").split(","));
		this.element = element;
	}

	/**
	 * An empty nature set matches nothing and returns false.
	 */
	public boolean accept(Set<String> natureSet) {
		for (String v : natureSet) {
			if (ids.contains(v)) {
				return true;
			}
		}
		return false;
	}

}
