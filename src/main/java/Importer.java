/*
 * Imports category assignments and inquiry definitions from a text export file into the open
 * database on a separate low-priority thread. The constructor starts that thread only when no
 * other background thread is reported, and run does all its work between beginBackgroundThread and
 * endBackgroundThread. The file must begin with the export magic code and a header that ends at a
 * blank line. Entries that follow are separated by blank lines. Each is either a
 * From/Date/Categories record, which adds categories to a message already indexed, or an
 * Inquiry/Matches record, which defines a new inquiry. Format errors leave through exc as
 * FileFormatException and end in a dialog.
 */
import java.io.IOException;
import java.util.Vector;

class Importer implements Runnable{
  
  private static void p(Object s){System.out.println(s);}
  BBase bb;
  String importFilePath;
  /**
   * Copied from bb and used for the closing summary lines, while bb.tfStatus shows live progress.
   */
  StatusFrame statusFrame; 
  
  Importer(BBase bb, String importFilePath){
    this.bb = bb;
    this.importFilePath = importFilePath;
    this.statusFrame = bb.statusFrame; 
    // When this returns true no thread is started, so this object imports nothing.
    if (bb.notifyUserOnExistingBackgroundThread()) return;
    Thread th = new Thread(this);
    th.setPriority(Thread.MIN_PRIORITY);  
    th.start();
  }//Importer()  
  	
	public void run(){
    // Returning here, before the try, keeps the finally from calling endBackgroundThread for a
    // thread that never began.
    if (!bb.beginBackgroundThread("Importing")) return;
    BufferedRandomAccessFile in = null;
    try{   
      try{      
        in = new BufferedRandomAccessFile(importFilePath);
        statusFrame.println("Import Category File '"+importFilePath+"'");  
        //check file header and file type.    
        String correctCode = Exporter.CATEGORY_FILE_MAGIC_NUMBER_STRING;
        // Each leading byte must equal the matching character of the magic code cast to byte, and
        // the first mismatch aborts as a format error.
        for(int i = 0; i < correctCode.length(); i++){
          if (in.read() != (byte)correctCode.charAt(i))
            exc("Missing initial code: not a category import file.");
        }//for(i)
        //read header.
        in.seek(0); //pos at beginning.
        MailFileInputParser parser = new MailFileInputParser(in);
        parser.readln();//skip initial code.
        while(true){      
          // Reaching EOF before the blank line that ends the header is a format error, and header
          // fields other than the two below are ignored.
          if (!parser.readln()) exc("Incomplete file header.");
          if (parser.len == 0) break;//end of header.
          if (parser.parseFieldName("file-type")){
            // On a mismatch the rest of the value is parsed only so it can be quoted in the error.
            if (!parser.parse("Category Export")){
              parser.parseText();
              exc("File type is '"+parser.getParsedString()+"'");
            }
          }
          else if (parser.parseFieldName("file-format-version")){
            // Only the prefix is checked, so "1.0" or "1.12" passes and "2.0" is rejected.
            if (!parser.parse("1.")){
              exc("File Format Version greater than 1.");
            }
          }       
        }//while(true) reading header.
        //categorize.        
        long nMessagesCategorized = 0;
        long nCategoriesImported = 0; 
        long nMessagesSkipped = 0;
        long nInquiryCategoriesSkipped = 0;
        long nInquiryCollisions = 0;
        // Both are allocated once and reused for every entry, and both are truncated to length 0
        // at the start of each line.
        Cu cuFromText = Cu.alloc(); 
        Cu cuFrom = Cu.alloc();
        String status = "";
        while(parser.readln()){
          // Checked once per entry. This early return still runs the outer finally, which ends the
          // background thread and rereads the tables.
          if (bb.isBackgroundThreadStopping()){
            bb.tfStatus.setText("Stopped. " + status);
            in.close();
            return;
          }
          if (parser.len == 0) continue; //blank line.
          // The pointer is reset so that the '#' test looks at the first character of the line.
          parser.resetParsePointer();
          if (parser.parse('#')) continue; //comment line.
          cuFromText.setLength(0);
          cuFrom.setLength(0);
          parser.resetParsePointer();
          if (parser.parseFieldName("from")){
            // parseText advances pos and appends to cuParse, so both are saved to undo it and let
            // parseMailBox read the same characters again.
            int backupPos = parser.pos;
            int backupCuParse_Len = parser.cuParse.length();
            parser.parseText();
            cuFromText.copyFrom(parser.cuParse);
            //back up, and try parsing a BBase mailbox name.
            parser.pos = backupPos;
            parser.cuParse.setLength(backupCuParse_Len);
            // A valid mailbox, once parseEnd is done, becomes the index form of the sender, and
            // otherwise the raw text is used.
            if (parser.parseMailBox(0)){
              parser.parseEnd();
              cuFrom.copyFrom(parser.cuParse);
            }
            else{
              //not a valid mailbox. just use the text.
              cuFrom.copyFrom(cuFromText); 
              //make sure it conforms to our indexing conventions.
              int i;
              // Finds the first '@'. Text "jdoe" becomes "jdoe@", while "a@b" is kept unchanged.
              for(i = 0; i<cuFrom.length();i++)
                if (cuFrom.charAt(i) == '@') break;
              if (i == cuFrom.length()) //no @
                cuFrom.append('@');
            }
            //parse Date:
            if (!parser.readln()) exc("EOF before Date: field");
            parser.resetParsePointer();
            if (!parser.parseFieldName("date")) exc("No Date: Field");
            if (!parser.parseRFC822Date()) exc("Bad Date: field");
            long date = parser.parsedTime;
            //parse Categories:
            if (!parser.readlnFolding()) exc("EOF before Categories: field");
            parser.resetParsePointer();
            if (!parser.parseFieldName("categories")) exc("No Categories: field");
            parser.parseOptionallyQuotedStringList();
            //categorize the message, if it's already indexed.
            Cu cuMessage = Cu.alloc();
            // The key is the date followed by the From address as a string, and categorize
            // receives this same key below.
            cuMessage.append(date).appendAsString(cuFrom);     
            Cu cuMessageInDB = BBase.prefix().append('\1').append(cuMessage);
            // next is called on prefix plus '\1' plus the key, with the key's full length held
            // fixed, and a non-negative result is taken to mean the message is indexed.
            boolean isExisting = bb.db.next(cuMessageInDB, cuMessageInDB.length()) >= 0;
            Cu.dispose(cuMessageInDB);
            if (isExisting){
              Vector v = parser.getParsedVector();
              for(int i = 0; i< v.size(); i++){
                String cat = (String)v.elementAt(i);  
                // Names already defined as inquiries are not added as plain categories and are
                // counted separately.
                if (!Inquiry.isAnInquiry(bb.db, cat)){
                  BBase.categorize(bb.db, cuMessage, cat, true, false);
                  nCategoriesImported++;
                }
                else nInquiryCategoriesSkipped++;
              }//for(i)
              // Counted once per indexed message, whatever number of categories it listed, zero
              // included.
              nMessagesCategorized++;
            }//if (the message is indexed in the DB)
            else nMessagesSkipped++;
            Cu.dispose(cuMessage);
          }
          else if (parser.parseFieldName("inquiry")){
            parser.parseText();
            String inq = parser.getParsedString().trim();
            // A name that is empty or only whitespace after trimming is a format error.
            if (inq.equals("")) exc("(Missing inquiry name in inquiry: field.)");
            parser.readlnFolding();
            parser.resetParsePointer();
            if (!parser.parseFieldName("matches")) exc("(Missing matches field.)");
            parser.parseOptionallyQuotedStringList();
            //define the inquiry only if it does not exist yet.
            if (!Inquiry.isAnInquiry(bb.db, inq)){
              Vector v = parser.getParsedVector();
              for(int i = 0; i < v.size(); i++){
                String match = ((String)v.elementAt(i)).trim();
                Inquiry.addOrRemoveMatch(bb.db, inq, match, true);
              }//for(i)
              Inquiry.setInquiryCleared(bb.db, inq, true);
            }
            else nInquiryCollisions++;
          }
          else exc("(Unrecognized field name)");
          //skip to the end of the entry.
          while(parser.readln() && parser.len != 0){}
          // Rebuilt after each entry, and its last value is reused in the Done and Stopped
          // messages.
          status = nMessagesCategorized+" messages "+nCategoriesImported+" categories (skipped: "
            +nMessagesSkipped+" msgs "+nInquiryCategoriesSkipped+" cats "+nInquiryCollisions+" inqs)";
          bb.tfStatus.setText(status);
        }//while(<next line of file>)         
        //done.  close streams, write notices.
        in.close();
        bb.tfStatus.setText("Done: " + status);
        statusFrame.println("Imported categories for "+nMessagesCategorized+" messages, with "+nCategoriesImported+" categorizations.");
        if (nMessagesSkipped > 0) statusFrame.println(nMessagesSkipped+" import file messages skipped: not already indexed."); 
        if (nInquiryCategoriesSkipped > 0) statusFrame.println(nInquiryCategoriesSkipped+" categorizations skipped: already defined as inquiry categories."); 
        if (nInquiryCollisions > 0) statusFrame.println(nInquiryCollisions+" inquiries skipped: already defined."); 
        statusFrame.println("------");
      }//try
      catch(FileFormatException ffEx){
        // The FileFormatException comes from exc, and its message appears in parentheses after the
        // file path.
        new OKDialog(bb, "File Format Error", "Import file has an incorrect format.\n"
          + "File: '"+importFilePath+"'\n"
          + "("+ffEx.getMessage()+")"
        );
      }
      catch(IOException ex){
        new OKDialog(bb, "File Read Error", "Cannot read from file '" + importFilePath + "'\n");
      }  
      catch(Throwable th){ThrowableFrame.display(th, "During Importing");}
    }
    finally{
      // Runs on every exit once beginBackgroundThread has succeeded, including the Stopped return
      // and errors. Tables are reread because earlier entries may already have changed the
      // database.
      bb.endBackgroundThread();
      try{
        if (in != null) in.close();
        bb.readTablesAfterDatabaseContentChanged();
      }catch(IOException ioEx){ioEx.printStackTrace();}
    }  
  }//run.
      
  /**
   * Always throws, so a call here acts as an abrupt exit from the parsing in run.
   */
  private static void exc(String msg) throws FileFormatException{
    throw new FileFormatException(msg);
  }  

}//class Importer
