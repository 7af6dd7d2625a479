/*
 * Reads a plugin descriptor element: its name, version and desc attributes, the URL it came from,
 * and one NatureConfig per direct "nature" child. The constructor also merges the ids of all
 * nature configs into definedNatures. PluginLoader uses getElement for the plugin's common
 * sections and getNatures for sections that are enabled by natures.
 */
package mirevel.core.module;

import com.google.common.base.Objects;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ListExtensions;

public class Plugin {

	private String name;
	private String version;
	private String desc;
	private URL url;
	public Element element;


	private List<NatureConfig> natures;

	private Set<String> definedNatures;

	public Plugin(URL url, Element element) {
		super();
		this.element = element;
		this.name = this.element.attributeValue("name");
		this.version = this.element.attributeValue("version");
		this.desc = this.element.attributeValue("desc");
		this.url = url;

		{
			List<Element> elements = this.element.elements("nature");
			if (elements.isEmpty()) {
				// With no nature children, natures is the shared empty list, which cannot be
				// modified.
				this.natures = Collections.emptyList();
			} else {
				this.natures = ListExtensions.<Element, NatureConfig>map(elements, new Functions.Function1<Element, NatureConfig>() {
					@Override
					public NatureConfig apply(Element element) {
						return new NatureConfig(element);
					}
				});
			}
		}

		definedNatures = CollectionLiterals.<String>newHashSet();
		// fold adds every config's ids into the one set created above; natures with ids "a,b" and
		// "b,c" give definedNatures {a, b, c}.
		IterableExtensions.<NatureConfig, Set<String>>fold(natures, definedNatures,
		    new Functions.Function2<Set<String>, NatureConfig, Set<String>>() {
		      @Override
		      public Set<String> apply(Set<String> set, NatureConfig nature) {
		        set.addAll(nature.ids);
		        return set;
		      }
		    });
	}

	public String getName() {
		return this.name;
	}

	public String getVersion() {
		return this.version;
	}

	public String getDesc() {
		return this.desc;
	}

	public URL getUrl() {
		return this.url;
	}

	public Element getElement() {
		return this.element;
	}

	public List<NatureConfig> getNatures() {
		return this.natures;
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("name", name)
				.add("version", version).add("desc", desc).add("url", url)
				.toString();
	}

	public Set<String> getDefinedNatures() {
		return this.definedNatures;
	}
}
