/*
 * Asks whether to save a changed open file before closing it. If no changed file is open, the
 * constructor calls finish at once and shows nothing. Save and Discard both end in finish, which
 * closes the database and then either exits the process or disposes the dialog. Discard first
 * discards the changes.
 */
import java.awt.Button;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.io.IOException;

class FileCloseDialog extends ConvenientDialog {

    BBase bb;
    boolean systemExitWhenDone;
    Button btnSave;
    Button btnDiscard;
    Button btnCancel;

    public void actionPerformed(ActionEvent evt) {
        try {
            /* Close (dispose) this dialog box with no action taken: */
            if (evt.getSource() == btnCancel) dispose();
            /* Discard unsaved changes: */
            if (evt.getSource() == btnDiscard) try {
              if (bb.idb != null) bb.idb.discardChanges();
            } catch (IOException e) {
                // A failed discard is shown, and the file is left open.
                ThrowableFrame.display(e);
                // Returning here skips finish, so the dialog stays up and the file stays open.
                return;
            }
            if (evt.getSource() == btnSave || evt.getSource() == btnDiscard) finish();
        } catch (Throwable e) {
            ThrowableFrame.display(e);
        }
    }

    FileCloseDialog(BBase bb, boolean systemExitWhenDone) {
        super(bb, "Save Changes?");
        this.bb = bb;
        this.systemExitWhenDone = systemExitWhenDone;
        if (!bb.isADirtyFileOpen()) {
            finish();
            return;
        }
        setLayout(new ColumnLayout(20, 20));
        add(new MultiLineLabel("File '" + bb.infDBFilePath + "' has changed.\r\n"
          + "Do you want to save changes?", 0));
        Panel p = new RowPanel(10);
        p.add(btnSave = new DefaultButton("Save"));
        p.add(btnDiscard = new Button("Discard"));
        p.add(btnCancel = new Button("Cancel"));
        add(p);
        btnSave.addActionListener(this);
        btnDiscard.addActionListener(this);
        btnCancel.addActionListener(this);
        btnSave.requestFocus();
        pack();
        setVisible(true);
    }

    /**
     * Closes the database before the exit, so the process never exits with it still open.
     */
    void finish() {
        bb.closeInfinityDB();
        /* If the program is exiting: */
        if (systemExitWhenDone) System.exit(0);
        /*
         * Else opening an existing file or a new file:
         */
        dispose();
    }

}
