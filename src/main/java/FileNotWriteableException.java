/*
 * A checked IOException subtype that carries only a message, for callers to catch separately.
 */
import java.io.IOException;

class FileNotWriteableException extends IOException {

	FileNotWriteableException(String s) {
		super(s);
	}
}
