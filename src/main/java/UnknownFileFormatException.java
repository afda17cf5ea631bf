/**
 * A checked exception with no message and no cause.
 */
class UnknownFileFormatException extends Exception {
	
	UnknownFileFormatException() {
	}
}
