/*
 * Drops records below a level that can be changed later, prefixes the rest with date, time, padded
 * level and logger name, and passes the finished text, with any stack trace appended, to a single
 * handler.
 */
package mirevel.log;

import com.google.common.base.Throwables;

import java.util.Date;

/**
 * Formats the records at or above its level and hands them to its handler.
 */
public class TdLogger implements ILog {
	private final String name;

	private TdLoggerLevel level;

	protected ILogHandler handler;

	public TdLogger(String name, TdLoggerLevel level, ILogHandler handler) {
		this.name = name;
		this.level = level;
		this.handler = handler;
	}

	public TdLoggerLevel getLevel() {
		return level;
	}

	public void setLogLevel(String level) {
		this.level = Loggers.toLevel(level);
	}

	/**
	 * DEBUG is the lowest level, so this equality gives the same answer as the order test that log
	 * applies to debug records.
	 */
	public boolean isDebugEnabled() {
		return level == TdLoggerLevel.DEBUG;
	}

	public void debug(String fmt, Object... args) {
		log(TdLoggerLevel.DEBUG, null, fmt, args);
	}

	public void info(String fmt, Object... args) {
		log(TdLoggerLevel.INFO, null, fmt, args);
	}

	public void error(String fmt, Object... args) {
		log(TdLoggerLevel.ERROR, null, fmt, args);
	}

	public void error(Throwable t, String fmt, Object... args) {
		log(TdLoggerLevel.ERROR, t, fmt, args);
	}

	private void log(TdLoggerLevel l, Throwable t, String fmt, Object... args) {
		// Enum order decides. At level INFO a DEBUG record (ordinal 0, below 1) is dropped, while
		// INFO, WARN and ERROR pass.
		if (l.compareTo(level) < 0) {
			return;
		}
		// With no args, fmt is used as it is, so a message such as "100%" is never parsed as a
		// format.
		String text = args.length == 0 ? fmt : String.format(fmt, args);
		// %<tT reuses the same Date as %tF, and %-5s pads the level to five characters, giving
		// text such as "INFO  tds - loading plugins...".
		String record = String.format("%tF %<tT %-5s %s - %s", new Date(), l, name, text);
		handler.publish(l, t == null ? record : record + "\n" + Throwables.getStackTraceAsString(t));
	}
}
