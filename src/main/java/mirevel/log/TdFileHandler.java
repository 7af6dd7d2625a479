/*
 * Writes log records as UTF-8 lines; the String constructor fixes one file for good, while the
 * Supplier constructor lets the target change from one record to the next.
 */
package mirevel.log;

import com.google.common.base.Charsets;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import org.eclipse.xtext.xbase.lib.Exceptions;

/**
 * Appends each record to the file that the supplier names at that moment, making its directories.
 */
public class TdFileHandler implements ILogHandler {
	private final Supplier<File> file;

	public TdFileHandler(String file) {
		this(Suppliers.ofInstance(new File(file)));
	}

	public TdFileHandler(Supplier<File> file) {
		this.file = file;
	}

	/**
	 * Synchronized on this handler, so records from different threads are appended one after
	 * another. The supplier is asked again on every call, and an IOException leaves unchecked
	 * through sneakyThrow.
	 */
	public synchronized void publish(TdLoggerLevel level, String record) {
		File target = file.get();
		try {
			Files.createParentDirs(target);
			// Each call opens, appends to and closes the file, adding the platform line separator
			// after the record.
			Files.append(record + System.lineSeparator(), target, Charsets.UTF_8);
		} catch (IOException e) {
			throw Exceptions.sneakyThrow(e);
		}
	}
}
