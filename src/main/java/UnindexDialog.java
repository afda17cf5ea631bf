import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UnindexDialog extends ConvenientDialog implements ActionListener {
	BBase bb;
	DatabaseTable tblFiles;
  Button btnUnindex = new Button("Unindex");
  Button btnCancel = new Button("Cancel");
	
	UnindexDialog(BBase bb) {
		super(bb, "Unindex Mail File");
		this.bb = bb;
    String[] filesTitles = {"Indexed Mail Files"};
    int[] filesWidths = {Integer.MAX_VALUE};
    char[] filesAtts = {0};
    int[] filesAttTypes = {0};
    Cu cuMailFileSubspace = BBase.prefix().append('\u000e');
    tblFiles = new DatabaseTable(bb.db, cuMailFileSubspace,
      bb.db, cuMailFileSubspace, 
      filesTitles, filesWidths, DB.STRING, 0, 
			filesAtts, filesAttTypes);
    tblFiles.addActionListener(this);
    tblFiles.setName("MailFilesTable");
    btnUnindex.addActionListener(this);
    btnCancel.addActionListener(this);
    RowPanel row = new RowPanel(3, 6);
    row.add(btnUnindex);
    row.add(btnCancel);
    ColumnPanel col = new ColumnPanel(3, 3);
    col.add("StretchyAndSquishy", tblFiles);
    col.add("Squishy", row);
    add(col);
    setSize(400, 250);
    setResizable(true);
		setVisible(true);
	}
  public void actionPerformed(ActionEvent evt) { 
  	try {
	  	Object src = evt.getSource();
	  	if (src == btnUnindex) {
	  		String mailFilePath = tblFiles.getSelectedEntity().stringAt(0);
	  		if (mailFilePath.equals(""))
	  			return;
	  		Cu cu = BBase.prefix().append('\u000e').append(mailFilePath).
	  														append('\u0001');
	  		int pl = cu.length();
	  		while (bb.db.next(cu, pl) != -1) {
	  			Cu cuMessage = Cu.alloc().append(cu, pl);
		  		BBase.unindexMessage(bb.db, mailFilePath, cuMessage);
		  		Cu.dispose(cuMessage);
	  		}
	  	 	tblFiles.readAfterDatabaseContentChanged();
				bb.readTablesAfterDatabaseContentChanged();
				btnCancel.setLabel("Close");
	  	} else if (src == btnCancel)
	  		dispose();
  	} catch (Throwable e) {
			ThrowableFrame.display(e);
		}
	}
}
