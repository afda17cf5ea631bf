import java.awt.Button;
import java.awt.Component;

/**
* Dialog with an OK button.
*/
class OKDialog extends ConvenientDialog {

    Button btnOK = new DefaultButton("OK");

    /**
    * Constructor.
    * @param parent Parent component of this dialog.
    * @param title Title of dialog window.
    * @param text Text to display in dialog window.
    */
    OKDialog(Component parent, String title, String text) {
        // The dialog is packed to fit the label and button, then shown from the constructor.
        super(parent, title);
        setLayout(new ColumnLayout(20, 20));
        add(new MultiLineLabel(text, 0));
        add(btnOK);
        btnOK.requestFocus();
        btnOK.addActionListener(this);
        btnOK.addKeyListener(this);
        pack();
        setVisible(true);
    }

}
