/**
 * Checked exception for inquiry definitions that cannot be compiled.
 */
class InquiryDefinitionException extends Exception {

    InquiryDefinitionException(String message) {
        super(message);
    }
}
