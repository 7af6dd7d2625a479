/*
 * Resolves names against a fixed root path, giving a File, a file URL or a nested locator one
 * level deeper.
 */
package mirevel.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.xtext.xbase.lib.Exceptions;

/**
 * Finds files below a root directory.
 */
public class ResourceLocator {
	private final String root;

	public ResourceLocator(String root) {
		this.root = root;
	}

	public String getRoot() {
		return root;
	}

	public File getFile(String name) {
		return new File(root, name);
	}

	/**
	 * Builds a file: URL through the URI whether or not the file exists; a MalformedURLException
	 * is rethrown unchecked.
	 */
	public URL getResource(String name) {
		try {
			return getFile(name).toURI().toURL();
		} catch (MalformedURLException e) {
			throw Exceptions.sneakyThrow(e);
		}
	}

	/**
	 * Locators nest: new ResourceLocator("home").subLocator("trc").getFile("a") gives home, trc
	 * and a joined by the platform separator.
	 */
	public ResourceLocator subLocator(String name) {
		return new ResourceLocator(getFile(name).getPath());
	}
}
