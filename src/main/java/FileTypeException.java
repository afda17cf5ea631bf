/*
 * A checked IOException subtype that carries only a message, for callers to catch separately.
 */
import java.io.IOException;

class FileTypeException extends IOException {

	FileTypeException(String s) {
		super(s);
	}
}
