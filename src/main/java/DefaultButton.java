import java.awt.Button;
import java.awt.Font;

/**
 * The button that a dialog's Enter key answers, shown in bold. Its label is its action command;
 * the dialog's own key listener handles Enter.
 */
class DefaultButton extends Button {

  DefaultButton(String label) {
    super(label);
    setFont(new Font("Dialog", Font.BOLD, 12));
  }
}
