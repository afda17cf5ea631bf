/*
 * Builds and shows a resizable dialog with three DatabaseTable views over subspaces under
 * BBase.prefix(): setups, categories and all categories, each with a name column and a description
 * column. The setups table and a description field form the left column. The two category tables
 * sit side by side above a path row on the right. A splitter joins both sides inside a bezel,
 * above a row of buttons. Each table registers this dialog as its action and item listener, and
 * all building happens in the constructor, which ends with pack and setVisible.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SetupCategoryExportImportDialog extends ConvenientDialog 
	implements ActionListener, ItemListener
{
	ItemSpace db;
	BBase bb;
	Button 
		btnNew, 
		btnDelete, 
		btnRename, 
		btnImport, 
		btnExport, 
		btnAdd, 
		btnAddAll, 
		btnRemove, 
		btnClear, 
		btnCancel, 
		btnBrowse;
	DatabaseTable 	tblSetup, tblCats, tblAllCats;
	TextField 	tfPath, tfDescription;

	public void actionPerformed (ActionEvent evt)
	{
	}// actionPerformed

	public void itemStateChanged (ItemEvent evt)
	{
	}

	/** Construct dialog.  
	*/
	SetupCategoryExportImportDialog(BBase bb)
	{
		super (bb, "Setup Category and Inquiry Export");
		this.bb = bb;
		db = bb.db;
		setLayout (new ColumnLayout (0, 2));

		//
		// Create tables:
		//
		
		Cu cuSubspace;

		// Create setups table:
		cuSubspace = BBase.prefix().append ('$');
		String[] setupTitles = { "Setups", "Description" };
                int[] setupWidths = { 75, Integer.MAX_VALUE };
		char[] setupAtts = { 0, '\u0013' };
		int[] setupAttTypes = { 0, DB.STRING };
                tblSetup = new DatabaseTable (
                                   db, cuSubspace, 
				   db, cuSubspace,
				   setupTitles, setupWidths, DB.STRING, 0,
				   setupAtts, setupAttTypes);
		tblSetup.addActionListener (this);
		tblSetup.addItemListener (this);

		// Create categories table:
		cuSubspace = BBase.prefix().append('$')
				   .append("")
				   .append ('\u0013');
		// The categories subspace extends the setups prefix with an empty string and then the same
		// char that setupAtts uses for the description column.
		String[] catsTitles = { "Categories", "Description" };
                int[] catsWidths = { 75, Integer.MAX_VALUE };
		char[] catsAtts = { 0, '\u0013' };
		int[] catsAttTypes = { 0, DB.STRING };
                tblCats = new DatabaseTable (
                                   db, cuSubspace, 
				   db, cuSubspace,
				   catsTitles, catsWidths, DB.STRING, 0,
				   catsAtts, catsAttTypes);
		tblCats.addActionListener (this);
		tblCats.addItemListener (this);

		// Create all categories table:
		cuSubspace = BBase.prefix().append ('\r');
		String[] allCatsTitles = { "All Categories", "Description" };
                int[] allCatsWidths = { 75, Integer.MAX_VALUE };
		char[] allCatsAtts = { 0, '\u0013' };
		int[] allCatsAttTypes = { 0, DB.STRING };
                tblAllCats = new DatabaseTable (
                                   db, cuSubspace, 
				   db, cuSubspace,
				   allCatsTitles, allCatsWidths, DB.STRING, 0,
				   allCatsAtts, allCatsAttTypes);
		tblAllCats.addActionListener (this);
		tblAllCats.addItemListener (this);

		// Add desc to tblSetup:
		RowPanel descRow = new RowPanel (0, 2);
		descRow.add (new Label ("Desc:"));
		tfDescription = new TextField ();
		// Stretchy makes RowLayout give tfDescription all row width beyond the preferred width: a
		// row laid out 300 wide with a preferred width of 200 widens the field by 100.
		descRow.add ("Stretchy", tfDescription);

		// Create left side of main Splitter:
		ColumnPanel leftSplitterColumn =
				    new ColumnPanel (0, 2, 2, 0, 0);
		leftSplitterColumn.add ("StretchyAndSquishy", tblSetup);
		leftSplitterColumn.add ("Squishy", descRow);

		// Create right side of main Splitter:
		Component[] rightComps = new Component[2];
		rightComps[0] = tblCats;
		rightComps[1] = tblAllCats;
		int[] rightWidths = { 175, 175 };
		Splitter rightSplitter = new Splitter (
			    rightComps, rightWidths, 
				    Splitter.SIDE_BY_SIDE, 0);

		// Create path row for right side column:
		tfPath = new TextField ();
		RowPanel pathRow = new RowPanel (0, 2);
		pathRow.add (new Label ("Path:"));
		// Only tfPath is stretchy, so the Browse button keeps its preferred width and is pushed to
		// the right end.
		pathRow.add ("Stretchy", tfPath);
		btnBrowse = new Button ("Browse..");
		pathRow.add (btnBrowse);

		// Create right side column:
		ColumnPanel rightSplitterColumn =
				    new ColumnPanel (0, 2, 2, 0, 0);
		rightSplitterColumn.add ("StretchyAndSquishy", rightSplitter);
		rightSplitterColumn.add ("Squishy", pathRow);

		// Create main Splitter:
		Component[] mainComps = new Component[2];
		mainComps[0] = leftSplitterColumn;
		mainComps[1] = rightSplitterColumn;
		int[] mainWidths = { 100, 350 };
		Splitter mainSplitter = new Splitter (
			    mainComps, mainWidths, 
				    Splitter.SIDE_BY_SIDE, 0);
		mainSplitter.setSize (300, 200);

		// Create buttons panel:
		btnNew = new Button ("New");
		btnDelete = new Button ("Delete");
		btnRename = new Button ("Rename");
		btnExport = new Button ("Export");
		btnImport = new Button ("Import");
		btnAdd = new Button ("Add");
		btnAddAll = new Button ("AddAll");
		btnRemove = new Button ("Remove");
		btnClear = new Button ("Clear");
		btnCancel = new Button ("Cancel");
		// Gap 7 between buttons and a margin of 7 on every side of the row.
		RowPanel bottomRow = new RowPanel(7, 7);
		bottomRow.add (btnNew);
		bottomRow.add (btnDelete);
		bottomRow.add (btnRename);
		bottomRow.add (btnImport);
		bottomRow.add (btnExport);
		// As Squishy, each VerticalRule gets the row's height minus the insets and both 7-pixel
		// margins, so it spans the row whatever its own preferred height.
		bottomRow.add ("Squishy", new VerticalRule());
		bottomRow.add (btnAdd);
		bottomRow.add (btnAddAll);
		bottomRow.add (btnRemove);
		bottomRow.add (btnClear);
		bottomRow.add ("Squishy", new VerticalRule());
		bottomRow.add (btnCancel);

		// Create the whole dialog:
		final int bezelWidth = 2;
		ThreeDPanel bezel;
		bezel = new ThreeDPanel();
		// RowLayout(2) uses 2 for the gap and all four margins, leaving a 2-pixel border of bezel
		// around mainSplitter, which as StretchyAndSquishy fills the bezel's height and takes its
		// extra width.
		bezel.setLayout(new RowLayout (bezelWidth));
		bezel.add ("StretchyAndSquishy", mainSplitter);
		add ("StretchyAndSquishy", bezel);
		add ("Squishy", bottomRow);
		// pack sizes the dialog from its children's preferred sizes before it is shown.
		pack();

		setResizable (true);
		setVisible (true);
	}
}
