/*
 * Checked exception whose message is the heading followed by each collected message on its own
 * line.
 */
package mirevel.exception;

import java.util.List;

public class ErrorsException extends Exception {
	private static final long serialVersionUID = 1L;

	public ErrorsException(String heading, List<String> messages) {
		super(heading + "\n" + String.join("\n", messages));
	}
}
