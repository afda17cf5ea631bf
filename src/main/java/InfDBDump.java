/**
 * Opens the database named by args[0] and prints each entry that next yields, starting from an
 * empty Cu with no fixed prefix. On failure it prints the trace, validity-tests and closes any
 * opened database, then waits for Enter.
 */
class InfDBDump{
	private static void p(Object s){System.out.println(s);}
  public static void main(String[] args) throws Exception{	
  	InfinityDB db = null;
    Out.setup();
    try{
      String dbName = args[0];
      p("opening dbName=" + dbName);
      db = InfinityDB.open(dbName, false);
      Cu cu = new Cu();
      while(db.next(cu, 0) >= 0) Out.p(cu);
      db.close();
    }
    catch(Exception ex){
      ex.printStackTrace();
      if (db != null) { db.validityTest(true, true, false); db.close(); }
      Out.waitForEnter();
      return;
    }
  }//main()
}
