/*
 * Prints every plugin in the shared context's plugin list, with name, version and description on
 * one line and the plugin path on the next.
 */
package mirevel.console.command.core;

import java.io.PrintStream;
import java.util.List;

import mirevel.context.Context;
import mirevel.core.module.Plugin;

@SuppressWarnings("unchecked")
public class ListPlugin {
	
	public void exec(PrintStream out){
		List<Plugin> plugins = Context.getListInstance(Plugin.class);
		out.println("installed plugins:");
		out.println();
		
		for(Plugin plugin:plugins){
			// Plugins without a name are skipped, so neither of their two lines is printed.
			if(plugin.getName() != null){
				out.format("%10s  %10s %s\n", plugin.getName(),plugin.getVersion(), plugin.getDesc());
				out.format("  path:%s\n", plugin.getUrl().getPath());
			}
		}
	}

	public void help(PrintStream out){
		out.println("list all installed plugins");
	}
}
