package mirevel.log;

/**
 * A message with no args is written as is; with args it is a String.format pattern.
 */
public interface ILog {
	void debug(String fmt, Object... args);

	void info(String fmt, Object... args);

	void error(String fmt, Object... args);

	void error(Throwable t, String fmt, Object... args);

	boolean isDebugEnabled();
}
