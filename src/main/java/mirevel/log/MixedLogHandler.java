/*
 * Sends each record to two handlers, first then second; if first throws, second never receives
 * that record.
 */
package mirevel.log;

public class MixedLogHandler implements ILogHandler {
	private final ILogHandler first;

	private final ILogHandler second;

	public MixedLogHandler(ILogHandler first, ILogHandler second) {
		this.first = first;
		this.second = second;
	}

	public void publish(TdLoggerLevel level, String record) {
		first.publish(level, record);
		second.publish(level, record);
	}
}
