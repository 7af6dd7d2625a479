/*
 * Helpers that parse level names and build handlers writing records to an Appendable;
 * consoleLogger combines both into a TdLogger writing to System.out.
 */
package mirevel.log;

import java.io.Flushable;
import java.io.IOException;

import org.eclipse.xtext.xbase.lib.Exceptions;

public class Loggers {
	public static TdLoggerLevel toLevel(String level) {
		// Trims and upper-cases before valueOf, so case and surrounding spaces are ignored; a name
		// with no matching constant throws IllegalArgumentException.
		return TdLoggerLevel.valueOf(level.trim().toUpperCase());
	}

	public static ILogHandler appendableHandler(Appendable out) {
		return namedAppendableHandler(null, out);
	}

	/**
	 * Each record goes on a line of its own, after the name when there is one.
	 */
	public static ILogHandler namedAppendableHandler(final String name, final Appendable out) {
		return new ILogHandler() {
			// Synchronized so records from several threads do not mix within a line; output is
			// flushed after each record when the target is Flushable.
			public synchronized void publish(TdLoggerLevel level, String record) {
				try {
					out.append(name == null ? record : "[" + name + "] " + record).append(System.lineSeparator());
					if (out instanceof Flushable) {
						((Flushable) out).flush();
					}
				} catch (IOException e) {
					throw Exceptions.sneakyThrow(e);
				}
			}
		};
	}

	public static TdLogger consoleLogger(String name, String level) {
		return new TdLogger(name, toLevel(level), appendableHandler(System.out));
	}
}
