import java.io.IOException;

/**
 * The file format is corrupt or is not recognised.
 */
class FileFormatException extends IOException {

	/**
	 * An IOException, so any handler for I/O failures catches it.
	 */
	FileFormatException(String s) {
		super(s);
	}
}
