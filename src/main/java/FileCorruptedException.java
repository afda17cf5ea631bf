import java.io.IOException;

/**
 * There is something wrong with the file being used.
 */
class FileCorruptedException extends IOException {

	/**
	 * An IOException, so any handler for I/O failures catches it.
	 */
	FileCorruptedException(String s) {
		super(s);
	}
}
