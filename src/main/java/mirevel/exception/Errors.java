/*
 * Accumulates error messages and their causes. withSource returns a view that shares the same two
 * lists but has its own source, which is appended to every message added through it, so nested
 * scopes fill one collection. toException builds an ErrorsException from all the messages and
 * attaches each cause as a suppressed exception.
 */
package mirevel.exception;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Collects error messages; a view made by withSource shares them and adds its source to each.
 */
public class Errors {
	private final List<String> messages;

	private final List<Throwable> causes;

	private final Object source;

	public Errors() {
		this(Lists.<String> newArrayList(), Lists.<Throwable> newArrayList(), null);
	}

	private Errors(List<String> messages, List<Throwable> causes, Object source) {
		this.messages = messages;
		this.causes = causes;
		this.source = source;
	}

	public Errors withSource(Object source) {
		return new Errors(messages, causes, source);
	}

	public Errors addMessage(String message) {
		// Example: with source x, addMessage("bad") stores "bad" followed by a new line holding a
		// tab and "at x".
		messages.add(source == null ? message : message + "\n\tat " + source);
		return this;
	}

	public Errors addMessage(String fmt, Object... args) {
		return addMessage(String.format(fmt, args));
	}

	public Errors addMessage(Throwable cause, String fmt, Object... args) {
		causes.add(cause);
		// The cause's toString is appended after a colon, and the cause is also kept for
		// toException.
		return addMessage(String.format(fmt, args) + " : " + cause);
	}

	public boolean hasErrors() {
		return !messages.isEmpty();
	}

	public ErrorsException toException() {
		return toException("发生错误!");
	}

	public ErrorsException toException(String heading) {
		ErrorsException e = new ErrorsException(heading, messages);
		for (Throwable cause : causes) {
			e.addSuppressed(cause);
		}
		return e;
	}
}
