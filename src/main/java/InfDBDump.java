class InfDBDump{
	private static void p(Object s){System.out.println(s);}
  public static void main(String[] arffs) throws Exception{	
  	InfinityDB db = null;
    Out.setup();
    try{
      String dbName = arffs[0];
      p(new StringBuffer().append("opening dbName=").append(dbName).toString());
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
