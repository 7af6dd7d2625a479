/*
 * Writes an info message to the ILog found in the current Context.
 */
package mirevel.engine.context;

import mirevel.context.Context;
import mirevel.log.ILog;

public class Log {
	public static void info(String msg) {
		Context.getInstance(ILog.class).info(msg);
	}
}
