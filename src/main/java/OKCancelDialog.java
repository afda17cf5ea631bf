import java.awt.Button;
import java.awt.Component;

/**
* Dialog with OK and Cancel buttons.
*/
class OKCancelDialog extends ConvenientDialog {

    Button btnOK = new DefaultButton("OK");
    Button btnCancel = new Button("Cancel");
    boolean result;

    /**
     * result becomes true only here, so it stays false if the dialog ends any other way.
     */
    void doOK() {
        this.result = true;
        dispose();
    }

    boolean getResult() {
        return result;
    }

    /**
    * Constructor.
    * @param parent Parent component of this dialog.
    * @param title Title of dialog.
    * @param text Text to display in dialog.
    */
    OKCancelDialog(Component parent, String title, String text) {
        // The dialog is packed and shown at the end of the constructor, after both buttons have
        // their listeners.
        super(parent, title);
        setLayout(new ColumnLayout(20, 20));
        add(new MultiLineLabel(text, 0));
        RowPanel row = new RowPanel(10);
        row.add(btnOK);
        row.add(btnCancel);
        add(row);
        btnOK.addActionListener(this);
        btnOK.addKeyListener(this);
        btnOK.requestFocus();
        btnCancel.addActionListener(this);
        btnCancel.addKeyListener(this);
        pack();
        setVisible(true);
    }

}
