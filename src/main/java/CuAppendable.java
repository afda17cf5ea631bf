/**
 * Implemented by values that append their own encoding to a Cu.
 */
public interface CuAppendable {
    public void appendTo(Cu cursorToAppendTo);
}
