import java.awt.Button;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**Dialog for moving email files. Updates index for moved paths and
includes two methods for moving files - single file and files that share a
path prefix.*/
class MoveMailFilesDialog extends ConvenientDialog{
	BBase bb;
	DatabaseTable tbl;
	TextField tfTo;
	Button btnBrowse, btnChange, btnChangePrefixes, btnCancel;
	TextField tfStatus;  //Shows file changes as they happen.

MoveMailFilesDialog(BBase bb){
	super(bb,"Move Mail Files");
	this.bb=bb;

	setLayout(new ColumnLayout(3,3));
	add(new MultiLineLabel("Choose or enter a file path to change in 'From:', enter\n"+
		"the new path in 'To:' and click Change. To change a\n"+
		"prefix of a set of files, click Change Prefixes.",9));
	add(new Label("From:"));

	String[] columnTitles={"Indexed Mail Files"};
	int[] columnWidths={Integer.MAX_VALUE};
	char[] atts={0};
	int[] types={0};
	Cu cuSubspace=BBase.prefix().append('\u000e');
	tbl=new DatabaseTable(bb.db,cuSubspace,bb.db,cuSubspace,columnTitles,columnWidths,DB.STRING,0,atts,types);
	tbl.setSize(300,200);
	tbl.setName("IndexedMailFiles");
	add("StretchyAndSquishy",tbl);

	RowPanel row=new RowPanel(6,3);
	row.add(new MultiLineLabel("To:",0));
	row.add("Stretchy",tfTo=new TextField());
	row.add(btnBrowse=new Button("Browse.."));
	add("Squishy",row);

	row=new RowPanel(6,3);
	row.add(btnChange=new Button("Change"));
	row.add(btnChangePrefixes=new Button("Change Prefixes"));
	row.add(btnCancel=new Button("Cancel"));
	add("Squishy",row);

	add("Squishy",tfStatus=new TextField());
	tfStatus.setEditable(false);

	new BubbleTip(tfTo,"New path or path prefix.");
	new BubbleTip(btnBrowse,"Locate a file path to put into the 'To:' field.");
	new BubbleTip(btnChange,"Change path of a single file");
	new BubbleTip(btnChangePrefixes,"Change prefixes of multiple file paths.");

	tbl.addActionListener(this);
	btnBrowse.addActionListener(this);
	btnChange.addActionListener(this);
	btnChangePrefixes.addActionListener(this);
	btnCancel.addActionListener(this);

	pack();
	this.setResizable(true);
	this.setVisible(true);}

/**Perform actions for button clicks.
*/
public void actionPerformed(ActionEvent evt){

	try{
		Object src=evt.getSource();
	if(src==btnBrowse){
		FileDialog d=new FileDialog(getParentFrame(this),"New File Name and Location",FileDialog.LOAD);
		d.setDirectory(new File(tbl.getText()).getParent());   //Set the directory so that setFile() can set the file name.
		d.setFile(new File(tbl.getText()).getName());
		d.show();
		String fileName=d.getFile();
		if(fileName==null) return;                               //Dialog was cancelled.
		String filePath=d.getDirectory();
		if(filePath.endsWith(File.separator))
			filePath=filePath.substring(0,filePath.length()-1);
		tfTo.setText(filePath+File.separator+fileName);}

	else if(src==btnChange){
		if(changeFile(tbl.getText(),tfTo.getText()))
			tfStatus.setText("Done.");
	} else if(src==btnChangePrefixes){
		if(changePrefixes(tbl.getText(),tfTo.getText()))
			tfStatus.setText("Done.");} else if(src==btnCancel){

			try{bb.readTablesAfterDatabaseContentChanged();}catch(IOException e1){e1.printStackTrace();}
			this.dispose();}}catch(Throwable e){ThrowableFrame.display(e);}}

/**Change a set of emailfiles' paths based on prefix change.
@param from Prefix on emailfile file paths.
@param to Prefix to replace "from" (or "" for none).
@return false if a path was not changed.
*/
boolean changePrefixes(String from,String to){
	try{
		if(to.equals(from)){
			new OKDialog(this,"Same Prefixes","The two prefixes are the same.");
			return false;}

		Vector vectFrom=new Vector();                   //Portion of target paths after prefix.

		Cu cuFrom=BBase.prefix().append('\u000e');        //Change all file paths with 'from' as a prefix.
		int plEntityBase=cuFrom.length();

		while(DB.move(bb.db,cuFrom,plEntityBase,DB.STRING,false,true,false)!=-1){
			String path=cuFrom.stringAt(plEntityBase);
			if(path.startsWith(from)){                                         //Contains desired prefix 'from'?
				String sub=path.substring(from.length(),path.length());   //Portion of path after 'from'.
				vectFrom.addElement(sub);}}                                   //Remember paths to change.

		for(int i=0;i<vectFrom.size();i++){                                        //Change files..
			String sub=(String)vectFrom.elementAt(i);
			if(!changeFile(from+sub,to+sub))     //Change a single emailfile file path.
				return false;}
		return true;}
	catch(IOException e){e.printStackTrace(); cannotChange(from,to,e); return false;}}

private static Frame getParentFrame(Component c){
	while(c!=null && !(c instanceof Frame))
		c=c.getParent();
	return (Frame)c;}

/**Change a single email file name, including in the index table.
@param from Original file path.
@param to File path to change to.
*/
boolean changeFile(String from,String to){
	tfStatus.setText("Changing "+from+" to "+to);
	try{
		Cu cuFrom=BBase.prefix().append('\u000e').append(from).append('\1');
		int plFrom=cuFrom.length();

		Cu cuTo=BBase.prefix().append('\u000e').append(to).append('\1');
		int plTo=cuTo.length();

		if(bb.db.next(cuTo,plTo)!=-1){    //If path collision,
			new OKDialog(this,"'To' Path Already Exists","Changing path\n"+
					"'"+from+"' to\n"+
					"'"+to+"',\n"+
					"would combine two files into one.\n"+
					"You can change the 'To' file\nfirst to avoid the problem.");
			tfStatus.setText("Not changed.");
			return false;}                         //Don't change and don't change anything after it.

		cuTo.setLength(plTo);
		Cu cuFromPointer=BBase.prefix().append('\1');             //Email file back-pointers.
		Cu cuToPointer=BBase.prefix().append('\1');             //Email file back-pointers.
		int plPointer=cuFromPointer.length();
		while(bb.db.next(cuFrom,plFrom)!=-1){                     //Get all emails for the file.

			cuTo.setLength(plTo).append(cuFrom,plFrom); bb.db.insert(cuTo);      //Change the file name of this email.
			bb.db.delete(cuFrom);                                       //Remove the email file entry from master indexing table, once the new one is in.

			cuFromPointer.setLength(plPointer).append(cuFrom,plFrom).append('\u000e').append(from);
			int plFromPointer=cuFromPointer.length();

			cuToPointer.setLength(plPointer).append(cuFrom,plFrom).append('\u000e').append(to);
			int plToPointer=cuToPointer.length();
			while(bb.db.next(cuFromPointer,plFromPointer)!=-1){
				p("cuFromPointer="+cuFromPointer);
				cuToPointer.setLength(plToPointer).append(cuFromPointer,plFromPointer);
				bb.db.insert(cuToPointer);    //Add the new pointer to this file.

				bb.db.delete(cuFromPointer);}}  //Remove the old pointer to this file.

		tbl.readAfterDatabaseContentChanged();
		btnCancel.setLabel("Close");  //Indicate that files were changed.
		return true;}

	catch(IOException e){e.printStackTrace(); cannotChange(from,to,e); return false;}}

/**Tells that a path change stopped on a database error; entries already moved stay moved.
*/
private void cannotChange(String from,String to,IOException e){
	tfStatus.setText("Not done: "+e.getMessage());
	new OKDialog(this,"Cannot Change Path","Changing path\n'"+from+"' to\n'"+to+"'\nstopped on an error:\n"+e.getMessage());}}
