import java.io.IOException;

/**
 * The file format is recognised but the version is incompatible with this version
 * of the program.
 */
class FileFormatVersionException extends IOException {

	/**
	 * An IOException, so any handler for I/O failures catches it.
	 */
	FileFormatVersionException(String s) {
		super(s);
	}

}
