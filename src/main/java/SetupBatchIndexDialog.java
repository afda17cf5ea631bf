import java.awt.Button;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
* Dialog to create batch of files to be indexed.
*/
class SetupBatchIndexDialog extends ConvenientDialog 
	                    implements ActionListener,KeyListener
{
	BBase bb;
	DatabaseTable tblFiles;
	DatabaseTable tblBatch;
	Button 
		btnAdd 		= new Button ("Add"),
		btnRemove 	= new Button ("Remove"),
		btnCancel 	= new Button ("Cancel");

	public void keyTyped(KeyEvent evt){}

	void modified ()
	{
		btnCancel.setLabel ("Close");
	}

	SetupBatchIndexDialog(BBase bb) 
	{
		super (bb, "Batch Mail File Indexing Setup");
		this.bb = bb;

		// Files table:
		// Layout to display file names:
		String[] filesTitles = {"Indexed Mail Files"};
		int[] filesWidths = { Integer.MAX_VALUE };
		char[] filesAtts = {0};
		int[] filesAttTypes = {0};
		Cu cuMailFileSubspace = BBase.prefix().append ('\u000e');
		tblFiles = new DatabaseTable (bb.db, cuMailFileSubspace, 
                                    bb.db, cuMailFileSubspace,
				    filesTitles, filesWidths, DB.STRING, 0,
				    filesAtts, filesAttTypes);
		tblFiles.addActionListener (this);
		tblFiles.setName ("MailFilesTable");

		// Batch table:
		// Layout to display file names:
		String[] batchTitles = {"Mail Files in Batch"};
		int[] batchWidths = { Integer.MAX_VALUE };
		char[] batchAtts = {0};
		int[] batchAttTypes = {0};
		Cu cuBatchSubspace = BBase.prefix().append (' ');
		tblBatch = new DatabaseTable (bb.db, cuBatchSubspace, 
                                    bb.db, cuMailFileSubspace,
				    batchTitles, batchWidths, DB.STRING, 0,
				    batchAtts, batchAttTypes);
		tblBatch.addActionListener (this);
		tblBatch.setName ("BatchTable");

		// Buttons
		btnAdd.addActionListener (this);
		btnRemove.addActionListener (this);
		btnCancel.addActionListener (this);

		// Layout 
		Component[] splitterComps = { tblFiles, tblBatch };
                int[] splitterWidths = { 350, Integer.MAX_VALUE };
		Splitter splitter = new Splitter (splitterComps, splitterWidths, 
                                                  Splitter.SIDE_BY_SIDE, 1);

		RowPanel row = new RowPanel (3, 6);
		row.add (btnAdd);
		row.add (btnRemove);
		row.add (btnCancel);

		// Whole overall layout:
		ColumnPanel col;
		col = new ColumnPanel (3, 3);
		col.add ("StretchyAndSquishy", splitter);
		col.add ("Squishy", row);
		add (col);

		setSize (700, 250);
		setResizable (true);
		setVisible (true);
	}

	/** Handle actions.
	*/
	public void actionPerformed (ActionEvent evt)
	{
		try {
			Object src = evt.getSource();
			if (src == tblFiles || src == btnAdd) {
				String file = tblFiles
						.getSelectedEntity()
				    		.stringAt(0);
				if (file.equals("")) return;	
				Cu cu = BBase.prefix().append(' ')
                                             .append(file);
				bb.db.insert (cu);
				modified();
				tblBatch.setSelectedEntity (Cu.alloc().append(file));
				tblBatch.readAfterDatabaseContentChanged();
			} else if (src == tblBatch || src == btnRemove) {
				String file = tblBatch
						.getSelectedEntity()
				    		.stringAt(0);
				if (file.equals("")) return;	
				Cu cu = BBase.prefix().append(' ')
				    .append(file);
				bb.db.delete (cu);
				modified();
				tblBatch.readAfterDatabaseContentChanged();
			} else if (src == btnCancel) {
				doCancel ();
			} 
		} catch (Throwable e) { ThrowableFrame.display(e); }
	}

	public void keyReleased (KeyEvent evt)
	{
	}

}// end of class SetupBatchIndexDialog
