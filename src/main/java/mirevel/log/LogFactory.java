/*
 * Creates an IDailyLog from a name and a level string.
 */
package mirevel.log;

public interface LogFactory {
	IDailyLog createDailyLog(String name, String level);
}
