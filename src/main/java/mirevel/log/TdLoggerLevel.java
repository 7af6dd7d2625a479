/*
 * Severity levels in ascending order; loggers and the memory handler compare them by declaration
 * order.
 */
package mirevel.log;

public enum TdLoggerLevel {
	DEBUG, INFO, WARN, ERROR
}
