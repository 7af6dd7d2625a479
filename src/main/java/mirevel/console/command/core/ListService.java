/*
 * Prints a container's services in two sections: the type-keyed registrations first, then each
 * named service beside the class name of its instance.
 */
package mirevel.console.command.core;

import java.io.PrintStream;
import java.util.Map;

import mirevel.core.IServiceContainer;

@SuppressWarnings({"unchecked"})
public class ListService {
	
	public void exec(IServiceContainer container, PrintStream out){
		out.println("unnamed services:");
		out.println();
		
		// Each key is the type it was registered under, which can differ from the instance's own
		// class.
		for(Class c:container.getServiceMap().keySet() ){
			out.println(c.getName());
		}
		
		out.println();
		out.println("named services");
		out.println();
		Map<String, Object> namedServices = container.getNamedServiceMap();
		for(Map.Entry e : namedServices.entrySet()){
			out.format("%10s    %s\n",e.getKey(), e.getValue().getClass().getName());
		}
	}

	public void help(PrintStream out){
		out.println("list all installed services");
	}
}
