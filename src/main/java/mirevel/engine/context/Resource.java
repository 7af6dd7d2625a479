/*
 * Resolves a file name through the ResourceLocator found in the current Context.
 */
package mirevel.engine.context;

import java.io.File;

import mirevel.context.Context;
import mirevel.util.ResourceLocator;

public class Resource {
	public static File getFile(String name) {
		return Context.getInstance(ResourceLocator.class).getFile(name);
	}
}
