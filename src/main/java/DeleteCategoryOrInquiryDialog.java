/*
 * Asks the user to confirm clearing or deleting a named category or inquiry, then does the work on
 * a separate thread. The title and message text are chosen from the flags isCat, isClearOnly and
 * isIncludingDependents. The constructor builds and shows the dialog, and doOK starts run. run
 * lists any inquiries that a delete leaves invalid, performs the change through the dependency
 * graph or Inquiry, rereads the main tables and sets isModified, which callers read through
 * getModified. The dialog and its working popup are disposed whether or not the change succeeds.
 */
import java.awt.Button;
import java.awt.Component;

class DeleteCategoryOrInquiryDialog
    extends ConvenientDialog
    implements Runnable {

  // enclosing BBase panel
  BBase bb;
  String name;
  Button btnOK = new DefaultButton("OK");
  Button btnCancel = new Button("Cancel");
  boolean isCat;
  boolean isClearOnly;
  boolean isIncludingDependents;
  boolean isModified;
  /**
   * Dependency graph seeded with this dialog's name; it is only set once run starts.
   */
  InquiryDependencyGraph idg;

  void doOK() {
    // Runs the database change off the event thread, so the working popup and any note dialogs can
    // appear while the change proceeds.
    new Thread(this).start();
  }

  boolean getModified() {
    return isModified;
  }

  DeleteCategoryOrInquiryDialog(
      BBase bb,
      Component parent, String name,
      boolean isCat,
      boolean isClearOnly,
      boolean isIncludingDependents) {
    // The title follows the flags, e.g. isClearOnly true with isCat false gives "Clear Inquiry".
    super(parent, (isClearOnly ? "Clear " : "Delete ") + (isCat ? "Category" : "Inquiry"));
    this.bb   = bb;
    this.name = name;
    this.isCat = isCat;
    this.isClearOnly = isClearOnly;
    this.isIncludingDependents = isIncludingDependents;
    setLayout(new ColumnLayout(20, 20));
    // isIncludingDependents changes the text only when an inquiry is being cleared; the text for
    // deleting either kind is fixed apart from the name.
    add(new MultiLineLabel(
            isCat ?
            (isClearOnly ? "Clearing " : "Deleting ") +
            "category '" + name + "'\r\n" +
            "will remove all occurrances of it" +
            (isClearOnly ? ".\r\n" : ",\r\n" + "and delete it's name.\r\n") +
            "Go ahead?" :
            (isClearOnly ?
             "Clearing inquiry '" + name + "'\r\n" +
             "will remove all of the\r\n" +
             "occurances of it's associated\r\n" +
             "category." +
             (isIncludingDependents ?
              "\r\n\r\n" +
              "Any dependent inquiries will\r\n" +
              "be cleared also, so that the\r\n" +
              "matches for '" + name + "' may be edited."
              :
              ""
             )
             :
             "Deleting inquiry '" + name + "'\r\n" +
             "will delete all of the matches\r\n" +
             "defined for it and will delete\r\n" +
             "it's associated category.") +
            "\r\n\r\n" +
            "Go ahead?",
            0));
    RowPanel row = new RowPanel(10);
    row.add(btnOK);
    row.add(btnCancel);
    add(row);
    btnOK.requestFocus();
    // The dialog itself receives the actions and key presses of both buttons.
    btnOK.addActionListener(this);
    btnOK.addKeyListener(this);
    btnCancel.addActionListener(this);
    btnCancel.addKeyListener(this);
    pack();
    setVisible(true);
  }

  // we want to do it in a seperate thread...
  public void run() {
    p("DeleteCatOrInqDialog.run: name=" + name + " isCat=" + isCat + " isClearOnly=" + isClearOnly + " isIncludingDependents=" + isIncludingDependents);
    WorkingPopup w = new WorkingPopup(this);
    w.toFront();
    try {
      // if a deleteOnly, advise any inqs which are dependent on this &
      // which in turn will become un-runnable...
      idg = new InquiryDependencyGraph(bb.db).addInquiry(name);

      // A size above one means the graph holds names besides this one. The note then lists every
      // name in the graph, this one included. Clearing never shows the note.
      if (!isClearOnly && idg.size() > 1) {
        String s =
            "Note: the following dependent\r\n" +
            "inquiries will no longer be valid:\r\n";
        for (int i = 0; i < idg.size(); i++) {
          // For 3 names the lines end in ",", " and", then ".".
          s = s + idg.nameAt(i) + (i < idg.size() - 2 ? "," : (i == idg.size() - 2 ?" and" : ".")) + "\r\n";
        }
        new OKDialog(this, "Note", s);
      }

      // now proceed with it...
      if (isIncludingDependents)
        idg.clearOrDeleteAll(true);
      else
        Inquiry.clearOrDeleteCategoryOrInquiry(bb.db, name, isClearOnly);

      // no exception, as expected...
      bb.readTablesAfterDatabaseContentChanged();
      // Reached only when no exception was thrown, so after a failed change getModified still
      // returns false.
      isModified = true;
    }
    catch (InquiryDefinitionException e) {
      new OKDialog(this, "Inquiry Definition Error", e.getMessage());
    }
    catch (Throwable e) {
      ThrowableFrame.display(e, "During Deleting");
    }
    finally {
      // Disposing in finally closes both the popup and the dialog after an error as well.
      if (w != null) w.dispose();
      dispose();
    }
  }
}
