/*
 * Read-only text field that keyboard focus traversal skips.
 */
import java.awt.TextField;

class StatusTextField extends TextField
{
    StatusTextField()
    {
        setEditable(false);
    }

    public boolean isFocusTraversable()
    {
        return false;
    }
}
