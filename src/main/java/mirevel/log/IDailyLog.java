/*
 * A log that can also create further loggers from a name and a level string.
 */
package mirevel.log;

public interface IDailyLog extends ILog {
	ILog createMsgLogger(String name, String level);
}
