/*
 * Times a fixed series of phases on hard-coded Windows paths: a database is copied item by item,
 * then enumerated into an item stream file, and that file is counted two ways. Next the source is
 * enumerated into a NullItemOutput, and the second database is rebuilt from the stream file and
 * then straight from the source. Each rebuild of IDB_PATH_2 is checked by DBValidityTest. The
 * later phases read the stream file written earlier, so the order must stay. Any Throwable is
 * printed and the final message still prints.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Tests database enumeration, the Item stream file format, and InputStreamItemInput, etc. */

class DBEnumeratorTester {
    
    static final String IDB_PATH = "c:\\temp\\test.bbay";
    static final String ITEM_STREAM_PATH = "c:\\temp\\DBEnumeratorTester.items";
    static final String IDB_PATH_2 = "c:\\temp\\DBEnumTest2.infdb";
    
    public static void main(String[] args) {
	try {
	    Out.setup();
	    Out.p("DBEnumerator main.");
	    // One Cu is reused as the item holder in every phase.
	    Cu cu = new Cu();
	    
	    Timer.start("Creating new InfinityDB using open(), next(), insert().");
	    {
		InfinityDB idbIn = InfinityDB.open(IDB_PATH, false);
		InfinityDB idbOut = InfinityDB.create(IDB_PATH_2, true);
		long nItems = 0;
		// Each successful next with prefix length 0 leaves an item in cu that is inserted into the
		// new database.
		while (idbIn.next(cu, 0) != -1) {
		    idbOut.insert(cu);
		    nItems++;
		}
		idbIn.close();
		idbOut.close();
		Timer.sample(nItems);
		DBValidityTest.validityTest(0, false, IDB_PATH_2);
	    }
	
	    Timer.start("Enumerating existing InfinityDB into ItemStream file");
	    StaticInfinityDBToItemOutput output =
		new StaticInfinityDBToItemOutput(IDB_PATH, 
			new OutputStreamItemOutput(
			    new BufferedOutputStream(new FileOutputStream(ITEM_STREAM_PATH))));
	    // The count is read right after construction, so the timing covers only the constructor.
	    long nItems = output.getNItems();
	    Timer.sample(nItems);
	    
	    Timer.start("Counting Items in ItemStream file using"+
		" ItemPrinterOutputStream");
	    {
		InputStream in =
		    new BufferedInputStream(new FileInputStream(ITEM_STREAM_PATH));
		OutputStream out =
		    new ItemPrinterOutputStream(System.out, false,
			true);
		int b;
		while ((b = in.read()) >= 0) {
		    out.write(b);
		}
		in.close();
		out.close();
	    }
	    // The sample reuses the enumeration count, since the printer stream does not report one
	    // here.
	    Timer.sample(nItems);
	    
	    Timer.start("Counting Items in ItemStream file using class ItemStream");
	    {
		InputStream in =
		    new BufferedInputStream(new FileInputStream(ITEM_STREAM_PATH));
		// Resetting nItems means the phases that follow time against the count that ItemStream
		// read back.
		nItems = 0;
		while (ItemStream.readItem(in, cu)) {
		    nItems++;
		}
		in.close();
	    }
	    Timer.sample(nItems);
	    
	    Timer.start("Enumerating existing InfinityDB into NullItemOutput");
	    new StaticInfinityDBToItemOutput(IDB_PATH, new NullItemOutput());
	    Timer.sample(nItems);
	    
	    Timer.start("Creating new InfinityDB from item stream file");
	    ItemInput itemInput =
		new InputStreamItemInput(
		    new BufferedInputStream(new FileInputStream(ITEM_STREAM_PATH)));
	    NewInfinityDBItemOutput idbItemOutput = new NewInfinityDBItemOutput(IDB_PATH_2);
	    while (itemInput.readItem(cu)) {
		idbItemOutput.writeItem(cu);
	    }
	    itemInput.close();
	    idbItemOutput.close();
	    // The count comes from the output object after it is closed.
	    Timer.sample(idbItemOutput.getNItems());
	    DBValidityTest.validityTest(0, false, IDB_PATH_2);
	    
	    Timer.start("Creating new InfinityDB directly from another");
	    output =
		new StaticInfinityDBToItemOutput(IDB_PATH,
		    new NewInfinityDBItemOutput(IDB_PATH_2));
	    Timer.sample(output.getNItems());
	    DBValidityTest.validityTest(0, false, IDB_PATH_2);
	} catch (Throwable e) {
	    e.printStackTrace();
	}
	Out.p("DBEnumerator main done.");
    }
    
}
