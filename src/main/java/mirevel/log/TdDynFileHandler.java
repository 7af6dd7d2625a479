package mirevel.log;

/**
 * A file handler whose file is made only when the first record comes.
 */
public class TdDynFileHandler extends TdFileHandler {
	public TdDynFileHandler(String file) {
		super(file);
	}
}
