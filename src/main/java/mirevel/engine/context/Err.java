package mirevel.engine.context;

import java.util.ArrayDeque;
import java.util.Deque;

import mirevel.exception.Errors;
import mirevel.exception.ErrorsException;

/**
 * The per-thread stack of Errors; with nothing entered a bottom Errors collects what is added.
 */
public class Err {
	private static final ThreadLocal<Deque<Errors>> stack = new ThreadLocal<Deque<Errors>>() {
		@Override
		protected Deque<Errors> initialValue() {
			Deque<Errors> deque = new ArrayDeque<Errors>();
			deque.push(new Errors());
			return deque;
		}
	};

	public static Errors enter() {
		Errors errors = new Errors();
		stack.get().push(errors);
		return errors;
	}

	/**
	 * What is added inside still counts for the Errors entered before, and names this source.
	 */
	public static void enter(Object source) {
		stack.get().push(withSource(source));
	}

	public static void exit() {
		stack.get().pop();
	}

	public static void addError(String fmt, Object... args) {
		stack.get().peek().addMessage(fmt, args);
	}

	public static Errors withSource(Object source) {
		return stack.get().peek().withSource(source);
	}

	public static boolean hasErrors() {
		return stack.get().peek().hasErrors();
	}

	public static ErrorsException toException(String heading) {
		return stack.get().peek().toException(heading);
	}
}
