/*
 * Runs a daemon thread that reads standard input line by line and treats each line as a command.
 * The first word, or the word after "help", names a class in mirevel.console.command.core. That
 * class is loaded and instantiated, and each of its public methods named exec, or help, is invoked
 * with arguments resolved by parameter type.
 */
package mirevel.console;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;

import javax.inject.Inject;

import org.eclipse.xtext.xbase.lib.Exceptions;

import mirevel.annotations.Start;
import mirevel.context.Context;
import mirevel.core.impl.ServiceContainer;
import mirevel.engine.context.Loader;

/**
 * Reads commands typed on standard input: "ListPlugin" runs that command of
 * mirevel.console.command.core, "help ListPlugin" shows its help.
 */
public class Console {
	@Inject
	ServiceContainer server;

	@Inject
	ThreadGroup threadGroup;

	@Start
	public void start() {
		final InputStream in = System.in;
		Thread thread = new Thread(threadGroup, "console") {
			@Override
			public void run() {
				// Context is per thread, so this new thread must enter the container itself before
				// exec can resolve arguments or load classes through it.
				Context.enter(server);
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						// Leading spaces are trimmed first; a blank line becomes a single empty
						// word, which exec skips.
						exec(line.trim().split("\\s+"));
					}
				} catch (Exception e) {
					throw Exceptions.sneakyThrow(e);
				} finally {
					Context.exit();
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	void exec(String[] words) throws Exception {
		// The word help on its own has no second word, so it is looked up as a command class named
		// help.
		boolean help = words[0].equals("help") && words.length > 1;
		String name = help ? words[1] : words[0];
		if (name.isEmpty()) {
			return;
		}
		Object command;
		try {
			command = Loader.loadClass("mirevel.console.command.core." + name).newInstance();
		} catch (Exception e) {
			System.out.println("unknown command: " + name);
			return;
		}
		for (Method method : command.getClass().getMethods()) {
			if (method.getName().equals(help ? "help" : "exec")) {
				Class<?>[] types = method.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					// A PrintStream parameter gets System.out; any other type comes from the top
					// Context frame, with seeds checked first.
					args[i] = types[i] == PrintStream.class ? System.out : Context.getInstance(types[i]);
				}
				method.invoke(command, args);
			}
		}
	}
}
