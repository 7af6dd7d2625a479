/*
 * Takes a record string with its level and publishes it to some output.
 */
package mirevel.log;

public interface ILogHandler {
	void publish(TdLoggerLevel level, String record);
}
