/*
 * Shows the indexing log, stored in the database subspace prefix plus '\26', as a table. Selecting
 * a row loads that entry's description into a text field. Typing in the field stores each change
 * straight back to the database and rereads the table with item events held off. The
 * isTfDescriptionInControl flag gates that write-back. The Clear button deletes the whole subspace
 * after a writable-file check and a confirmation, and OK closes the dialog.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;

//Dialog showing the indexing log, with an editable description for the selected entry.
class IndexingLogDialog extends ConvenientDialog implements ActionListener,
             ItemListener, TextListener, MouseListener{
  BBase bb;
  DatabaseTable tbl;
  Button btnClear = new Button("Clear");
  Button btnOK = new Button("OK");
  TextField tfDescription = new TextField();
  /**
   * Decides whether textValueChanged writes to the database. It is set true by key presses in the
   * field and false by table keys, mouse presses elsewhere and selection loads.
   */
  boolean isTfDescriptionInControl;
  
  IndexingLogDialog(BBase bb){
    super(bb, "Indexing Log");
    //create components.
    this.bb = bb; 
    // These arrays run parallel to columnTitles: column i shows attribute attributeIDs[i] decoded
    // as columnTypes[i]. The Date column has ID 0 and type 0, and the date type is passed to
    // DatabaseTable separately.
    String columnTitles[] = new String[] { "Date", "Path", "Description", 
      "Msgs", "New Msgs", "Removed Msgs", "Deleted Msgs", "Unindexable Msgs", "KB", "sec", "KB/sec"};
    int columnWidths[] = new int[] { 115, 120, 75, 40, 55, 60, 55, 70, 40, 35, Integer.MAX_VALUE };
    char attributeIDs[] = new char[] { 0, MailFileIndexer.LOG_PATH, MailFileIndexer.LOG_DESCRIPTION,
      MailFileIndexer.LOG_MESSAGES, MailFileIndexer.LOG_NEW_MESSAGES, MailFileIndexer.LOG_REMOVED_MESSAGES,
      MailFileIndexer.LOG_DELETED_MESSAGES, MailFileIndexer.LOG_UNINDEXABLE_MESSAGES,
      MailFileIndexer.LOG_KBYTES, MailFileIndexer.LOG_SECONDS, MailFileIndexer.LOG_KBYTES_PER_SECOND };
    int columnTypes[] = new int[] { 
      0,
      DB.STRING, 
      DB.STRING, 
      DB.LONG, 
      DB.LONG, 
      DB.LONG, 
      DB.LONG, 
      DB.LONG, 
      DB.LONG, 
      DB.LONG, 
      DB.LONG 
    };
    // The same subspace serves both database/prefix pairs of the table and is rebuilt the same way
    // wherever an entry is addressed.
    Cu cuSubspace = BBase.prefix().append('\26');
    tbl = new DatabaseTable(
      bb.db, 
      cuSubspace, 
      bb.db, 
      cuSubspace, 
      columnTitles, 
      columnWidths, 
      DB.DATE, 
      0, 
      attributeIDs, 
      columnTypes
    );
    tbl.setSize(663,200);
    tbl.setName("IndexingLog");
    ColumnPanel col = new ColumnPanel(3,3);
    col.add("StretchyAndSquishy", tbl);
    {
      RowPanel row = new RowPanel(6,3); 
      row.add(btnClear);
      row.add(btnOK);
      row.add(new Label("Description:"));
      row.add("Stretchy", tfDescription);
      col.add("Squishy", row);
    }
    add(col);
    //listen to events.
    tbl.addItemListener(this);
    tbl.addKeyListener(this);
    tbl.addMouseListener(this);
    btnClear.addActionListener(this);
    btnOK.addActionListener(this);
    tfDescription.addTextListener(this);
    tfDescription.addKeyListener(this);
    setResizable(true);
    pack();
    addNotify(); 
    // addNotify creates the native peers before doEnd positions the table, and the field is filled
    // from the resulting selection before the dialog is shown.
    tbl.doEnd();
    setTFDescriptionFromTblSelection();
    setVisible(true);
  }//IndexingLogDialog()
  
  public void mouseClicked(MouseEvent evt){};
  public void mousePressed(MouseEvent evt){
    // Only a press on tfDescription itself hands control to the field, and a press on any other
    // listened component takes control away.
    isTfDescriptionInControl = (evt.getSource() == tfDescription);
  }
  public void itemStateChanged(ItemEvent evt){
    if (evt.getSource() == tbl) setTFDescriptionFromTblSelection();
  }
  public void mouseReleased(MouseEvent evt){};
  public void keyPressed(KeyEvent evt){
    Component src = (Component)evt.getSource();
    if (src == tfDescription){
      // Enter or Escape in the field closes the dialog, and the edits are already stored as they
      // are typed.
      if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_ESCAPE)
        dispose();
      isTfDescriptionInControl = true;  //in case somebody clicked.
    }
    else if (src == tbl) isTfDescriptionInControl = false; 
  }  
  public void keyTyped(KeyEvent evt){};
  public void mouseEntered(MouseEvent evt){};
  public void mouseExited(MouseEvent evt){};
  public void actionPerformed(ActionEvent evt){
   try{
    if (evt.getSource() == btnClear){
      // Clearing needs a writable database, and otherwise only a notice is shown.
      if (!bb.isAWriteableFileOpen()){
        new OKDialog(this, "File not Writeable", "The current file is open for\n"
          + "reading only.");
        return;
      }  
      if(new OKCancelDialog(this, "Clear Indexing Log", "Clear the Indexing Log?").getResult()){
        try{
          Cu cu = BBase.prefix().append('\26');
          // Deletes every log entry under the subspace, then rereads the table so it shows empty.
          DB.deleteSubspace(
            bb.db, 
            cu
          );
          tbl.readAfterDatabaseContentChanged();
        }catch(IOException e){ThrowableFrame.display(e);}
      }
    }
    else dispose();
   }catch(Throwable t){ThrowableFrame.display(t);}
  }
  public void keyReleased(KeyEvent evt){}
  
  private void setTFDescriptionFromTblSelection(){
    //the text set here is not typed, so it must not be written back.
    isTfDescriptionInControl = false;
    //get the selected entry, display in tfDescription.
    Cu cuIndexingLogEntry = tbl.getSelectedEntity();
    // With no selected entry the field keeps its previous text.
    if (cuIndexingLogEntry == null || cuIndexingLogEntry.length() == 0) return;
    Cu cu = BBase.prefix().append('\26').append(cuIndexingLogEntry);
    String description = "";
    try{
      // An entry with no stored description reads as the empty string, and the caret is then
      // placed after the last character.
      description = 
        DB.readStringAttribute(
          bb.db, 
          cu, 
          MailFileIndexer.LOG_DESCRIPTION, 
          ""
        );
      tfDescription.setText(description);
      tfDescription.requestFocus();
      tfDescription.setCaretPosition(description.length());
    }catch(IOException e){e.printStackTrace();}
  }
  public void textValueChanged(TextEvent evt){
    if (evt.getSource() == tfDescription){
      // Calls to setText also fire this event, and the flag filters them out.
      if (!isTfDescriptionInControl) return;
      //get the selected entry, update with contents of tfDescription.
      Cu cuIndexingLogEntry = tbl.getSelectedEntity();
      if (cuIndexingLogEntry == null || cuIndexingLogEntry.length() == 0) return;
      try{
        // Every change stores the whole field text as the LOG_DESCRIPTION attribute of the
        // selected entry, addressed by prefix, '\26' and the entry key.
        DB.insert(
          bb.db, 
          BBase.prefix(), 
          '\26', 
          cuIndexingLogEntry, 
          MailFileIndexer.LOG_DESCRIPTION, 
          tfDescription.getText(),
          true
        );
        //reread the table without firing item events.
        tbl.enableItemEvents(false);
        // Without this the reread could fire itemStateChanged, reload the field and clear the
        // control flag while the user is typing. The finally turns events back on even if the read
        // fails.
        try{
          tbl.readAfterDatabaseContentChanged();
        }finally{
          tbl.enableItemEvents(true);
        }
      }catch(IOException e){e.printStackTrace();}
    }
  }  
}//IndexingLogDialog
