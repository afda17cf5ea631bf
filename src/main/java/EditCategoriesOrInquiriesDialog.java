/*
 * Lets the user browse, create, describe, rename, clear, delete, edit and check either categories
 * or inquiries, switching between them with two radio checkboxes. initialize builds the whole
 * interface for the current view, and it is rerun after removeAll whenever the view changes. Every
 * change to the table's selection or text goes through setStateFromTbl, which sets the status
 * line, the enabled buttons and the description from the kind of the typed name. After a database
 * change, modified relabels Cancel as Close and rereads both this table and the main tables.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;

class EditCategoriesOrInquiriesDialog
    extends ConvenientDialog
    implements TextListener, ItemListener, KeyListener
{
  BBase bb;
  ItemSpace db;
  Checkbox cbIsCat;
  Checkbox cbIsInq;
  DatabaseTable tbl;
  TextField tfDescription;
  Button btnNew;
  Button btnDelete;
  Button btnRename;
  Button btnEdit;
  Button btnClear;
  Button btnCheckAll;
  Button btnCancel;
  TextField status;
  /**
   * True when the last key press came from the description field; only then does a text change
   * there write to the database.
   */
  boolean isTfDescriptionInControl;
  boolean isCat;
  char catOrInqAtt;
  String catOrInqTitle;

  void initialize() {
    // '\r' is the category attribute, '\u0014' the inquiry attribute
    catOrInqAtt = isCat ? '\r' : '\u0014';
    // The attribute picks which subspace the table shows, and the title is used in the column
    // heading and labels.
    catOrInqTitle = isCat ? "Category" : "Inquiry";

    setLayout(new ColumnLayout(1, 5));

    // is it a cat or an inquiry
    CheckboxGroup cbg = new CheckboxGroup();
    RowPanel row = new RowPanel(0);
    row.add(new Label("View:"));
    row.add(cbIsCat = new Checkbox("Categories", cbg, isCat));
    row.add(cbIsInq = new Checkbox("Inquiries",  cbg, !isCat));
    add(row);
    cbIsCat.addItemListener(this);
    cbIsInq.addItemListener(this);

    // tbl of cats or inqs
    Cu cuSubspace = BBase.prefix().append(catOrInqAtt);
    String[] titles = {catOrInqTitle, "Description"};
    int[]     widths = {110, 300};
    // name and description ('\u0013') columns
    char[] atts =  {'\0', '\u0013'};
    int[] attTypes = {0, DB.STRING};
    ItemSpace space;
    // The category view shows category entities minus those that are also inquiries, while the
    // inquiry view shows every inquiry entity.
    if (isCat) {
      // for categories, restrict this to cats which are not also inquiries
      space = (new AndSpace().
               add(new EntityItemSpace(db, BBase.prefix().append('\r'), DB.STRING)).
               add(new EntityItemSpace(db, BBase.prefix().append('\u0014'), DB.STRING), 
                   false));
    } else
      // for inquiries, there is the simple space of entities below prefix & attid
      space = new ItemSubspace(db, BBase.prefix().append('\u0014'));
    tbl = new DatabaseTable(space, Cu.alloc(), db, cuSubspace, titles, widths,
			    DB.STRING, 0, atts, attTypes);
    tbl.setName("EditCatsOrInqsDialog");
    tbl.setSize(270, 200);
    tbl.addTextListener(this);
    tbl.addActionListener(this);
    tbl.addKeyListener(this);
    tbl.addItemListener(this);
    add("StretchyAndSquishy", tbl);

    // description of it
    add(new Label(catOrInqTitle + " description:"));
    add("Squishy", tfDescription = new TextField());
    tfDescription.addTextListener(this);
    tfDescription.addKeyListener(this);
    new ClipboardManager(tfDescription);

    Panel buttonPanel = new Panel();
    buttonPanel.add(btnNew = new Button("New"));
    btnNew.addActionListener(this);
    buttonPanel.add(btnDelete = new Button("Delete"));
    btnDelete.addActionListener(this);
    buttonPanel.add(btnRename = new Button("Rename"));
    btnRename.addActionListener(this);
    buttonPanel.add(btnClear = new Button("Clear"));
    btnClear.addActionListener(this);
    buttonPanel.add(btnEdit = new Button("Edit"));
    btnEdit.addActionListener(this);
    // Edit and Check All apply only to inquiries, so they start disabled in the category view.
    btnEdit.setEnabled(!isCat);
    buttonPanel.add(btnCheckAll = new Button("Check All"));
    btnCheckAll.addActionListener(this);
    btnCheckAll.setEnabled(!isCat);
    buttonPanel.add(btnCancel = new DefaultButton("Cancel"));
    btnCancel.addActionListener(this);
    add(buttonPanel);

    // finally a status line
    add("Squishy", status = new TextField(35));
    status.setEditable(false);

    // Sets the status and button states for the table's initial text before the dialog is shown.
    setStateFromTbl();
    setResizable(true);
    pack();
    setVisible(true);
  }

  void setDBFromTFDescription() {
    try {
      // write the description for the category (and for the inquiry)
      Cu cu = Cu.alloc().append(tbl.getText().trim());
      // The description is always stored under the category record, which is where setStateFromTbl
      // reads it back. The inquiry view also stores a copy under the inquiry record.
      DB.insert(bb.db, BBase.prefix(), '\r', cu, '\u0013', tfDescription.getText().trim(), true);
      if (!isCat)
	  DB.insert(bb.db, BBase.prefix(), '\u0014', cu, '\u0013', tfDescription.getText().trim(), true);
      tbl.readAfterDatabaseContentChanged();
    }
    catch (Throwable e) {
      ThrowableFrame.display(e);
    }
    // Once anything may have been written, Cancel becomes Close.
    btnCancel.setLabel("Close");
  }

  public void itemStateChanged(ItemEvent evt) {
    if (evt.getSource() == tbl) {
      // Selecting a row hands the description field back to the program, so setStateFromTbl may
      // overwrite its text.
      isTfDescriptionInControl = false;
      setStateFromTbl();
    } else if (evt.getSource() == cbIsCat || evt.getSource() == cbIsInq) {
      isCat = cbIsCat.getState();
      // Changing the view discards every component and rebuilds the dialog for the other kind.
      removeAll();
      initialize();
    }
  }

  void modified() throws IOException {
    btnCancel.setLabel("Close");
    tbl.readAfterDatabaseContentChanged();
    bb.readTablesAfterDatabaseContentChanged();
  }

  /**
   * A key pressed in any other listened component, such as the table, clears the flag.
   */
  public void keyPressed(KeyEvent evt) {
    isTfDescriptionInControl = evt.getSource() == tfDescription;
  }

  public void keyTyped(KeyEvent evt) {}

  public void actionPerformed(ActionEvent evt) {
    try {
      Object src = evt.getSource();
      String name = tbl.getText().trim();
      if (src == btnNew) {
        // add an entry to cat or inq...
        tfDescription.setText("");
	// Writes an empty description under the typed name, which creates the entry.
	setDBFromTFDescription();
	if (!isCat) {
	    // it is currently cleared, so set the cleared flag...
	    Inquiry.setInquiryCleared(db, name, true);
	}
        modified();
	setStateFromTbl();
      }
      else if (src == btnDelete || src == btnClear) {
        // Clear passes true for both clear-only and including-dependents, and Delete passes false
        // for both. The tables and state are refreshed only when the dialog reports a change.
        if (new DeleteCategoryOrInquiryDialog(bb, this, name, isCat, src == btnClear, src == btnClear).
	    getModified()) {
	  modified();
	  setStateFromTbl();
	}
      }
      else if (src == btnRename) {
        if (new RenameCategoryOrInquiryDialog(bb, this, name, isCat).
            getModified()) {
          modified();
          setStateFromTbl();
        }
      }
      else if (src == btnEdit
	       || !isCat && btnEdit.isEnabled()
	       && src == tbl // for inquiries, a double click also edits
	       ) {
	  // Reached from the Edit button, or for inquiries from a table action such as a double click
	  // while Edit is enabled.
	  if (new EditInquiryDefinitionDialog(bb, this, name).getModified()) {
	    modified();
	    setStateFromTbl();
	  }
      }
      else if (src == btnCheckAll) { 
	// Builds a dependency graph of every inquiry and checks each one, reporting to the main status
	// frame.
	new InquiryDependencyGraph(db).addAll(false).checkAll(this, bb.statusFrame,bb.getBaseDir());
      }
      else if (src == btnCancel)
        doCancel();
    }
    catch (Throwable e) {
      ThrowableFrame.display(e);
    }
  }

  public void keyReleased(KeyEvent evt) {}

  EditCategoriesOrInquiriesDialog(BBase bb, boolean isCat) {
    super(bb, "Edit Categories and Inquiries");
    this.bb = bb;
    db = bb.db;
    this.isCat = isCat;
    initialize();
  }

  public void textValueChanged(TextEvent evt) {
    if (evt.getSource() == tbl)
      setStateFromTbl();
    else if (evt.getSource() == tfDescription && isTfDescriptionInControl) {
      // The flag stops text set by setStateFromTbl from being written straight back to the
      // database.
      setDBFromTFDescription();
    }
  }

  void doCancel() {
    super.doCancel();
    try {
      // The main tables are reread on close even when nothing changed; an IOException here is
      // ignored.
      bb.readTablesAfterDatabaseContentChanged();
    } catch (IOException e) {}
  }

  void setStateFromTbl() {
    String name = tbl.getText().trim();
    // Classifies the name: codes 0 to 5 map to the status messages below, and any other code
    // clears the status line.
    int isA = BBase.isA(db, name);

    switch (isA) {
    case 0:
      status.setText("'" + name + "' is undefined.");
      break;

    case 1:
      status.setText("");
      break;

    case 2:
      status.setText("'@' reserved for mailbox names.");
      break;

    case 3:
      status.setText("'" + name + "' is an existing category");
      break;

    case 4:
      status.setText("'" + name + "' is an existing inquiry");
      break;

    case 5:
      status.setText("Characters \" / * [ and ] are reserved for future use.");
      break;

    default:
      status.setText("");
      break;
    }

    // New is enabled only for an undefined name. For example, an existing inquiry name in the
    // inquiry view gives isA 4, so New is off and Edit, Delete and Rename are on.
    btnNew.setEnabled(isA == 0);
    boolean exists = (isCat && isA == 3)
	|| (!isCat && isA == 4);
    if (!isCat)
      btnEdit.setEnabled(exists);
    btnDelete.setEnabled(exists);
    btnRename.setEnabled(exists);
    // For categories, Clear needs a non-empty category. For inquiries, the name must be an
    // existing inquiry that is not already cleared.
    btnClear.setEnabled(
	isCat ?
	!BBase.isCategoryEmpty(db, name)
	: (isA == 4 && !Inquiry.isCleared(db, name))
	);
    tfDescription.setEditable(exists);
    // program set of text edit does not remove focus control
    if (!isTfDescriptionInControl) {
      Cu cu = BBase.prefix().append('\r').append(name);
      try {
        // A name with no stored description shows an empty field.
        String desc = DB.readStringAttribute(db, cu, '\u0013', "");
	tfDescription.setText(desc);
      } 
      catch (Throwable e) { ThrowableFrame.display(e); }
    }
  }
}
