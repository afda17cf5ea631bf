/*
 * Takes a new name for a category or inquiry, checks it in doOK, and renames on a separate thread
 * in run under a WorkingPopup. The constructor builds and shows the dialog and registers it for
 * the key and action events of the field and both buttons. A refused name shows an OKDialog; a
 * rename closes the dialog whether it succeeds or throws.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.TextField;

/**
 * Asks for a new name for a category or inquiry, and renames it with its messages, description
 * and matches.
 */
class RenameCategoryOrInquiryDialog
    extends ConvenientDialog
    implements Runnable {

  BBase bb;
  String name;
  String newName;
  TextField tfNewName;
  Button btnOK = new DefaultButton("OK");
  Button btnCancel = new Button("Cancel");
  boolean isCat;
  boolean isModified;

  /**
   * A refused name is explained, and the dialog stays open for another.
   */
  void doOK() {
    newName = tfNewName.getText().trim();
    String what = isCat ? "category" : "inquiry";
    // An unchanged name is mapped to 1, which has no case and so falls to the default message, as
    // does any code from isA other than those listed; only 0 starts the rename.
    switch (newName.equals(name) ? 1 : BBase.isA(bb.db, newName)) {
    case 0:
      // Runs off the calling thread; the dialog stays until run disposes it.
      new Thread(this).start();
      return;
    case 2:
      new OKDialog(this, "Cannot Rename", "'@' is reserved for mailbox names.");
      break;
    case 3:
      new OKDialog(this, "Cannot Rename", "'" + newName + "' is an existing category.");
      break;
    case 4:
      new OKDialog(this, "Cannot Rename", "'" + newName + "' is an existing inquiry.");
      break;
    case 5:
      new OKDialog(this, "Cannot Rename", "Characters \" / * [ and ] are reserved for future use.");
      break;
    default:
      new OKDialog(this, "Cannot Rename", "Enter a new name for the " + what + ".");
      break;
    }
  }

  /**
   * True only once run has finished without an exception.
   */
  boolean getModified() {
    return isModified;
  }

  RenameCategoryOrInquiryDialog(BBase bb, Component parent, String name, boolean isCat) {
    super(parent, "Rename " + (isCat ? "Category" : "Inquiry"));
    this.bb = bb;
    this.name = name;
    this.isCat = isCat;
    setLayout(new ColumnLayout(20, 20));
    add(new MultiLineLabel("Rename " + (isCat ? "category" : "inquiry") + " '" + name + "' to:", 0));
    add(tfNewName = new TextField(name, 30));
    new ClipboardManager(tfNewName);
    RowPanel row = new RowPanel(10);
    row.add(btnOK);
    row.add(btnCancel);
    add(row);
    tfNewName.addKeyListener(this);
    btnOK.addActionListener(this);
    btnOK.addKeyListener(this);
    btnCancel.addActionListener(this);
    btnCancel.addKeyListener(this);
    pack();
    tfNewName.requestFocus();
    setVisible(true);
  }

  public void run() {
    WorkingPopup w = new WorkingPopup(this);
    w.toFront();
    try {
      // Uses the newName that doOK stored before starting the thread.
      Inquiry.renameCategoryOrInquiry(bb.db, name, newName);
      bb.readTablesAfterDatabaseContentChanged();
      isModified = true;
    }
    catch (Throwable e) {
      ThrowableFrame.display(e, "During Renaming");
    }
    finally {
      w.dispose();
      // Disposed in finally, so a failed rename also closes the dialog, with isModified still
      // false.
      dispose();
    }
  }
}
