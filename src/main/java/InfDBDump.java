class InfDBDump{
	private static void p(Object s){System.out.println(s);}
  public static void main(String[] arffs) throws Exception{	
  	InfinityDB db = null;
    Out.setup();
    try{
      String dbName = "";
      p(new StringBuffer().append("opening dbName=").append(dbName).toString());
      db = InfinityDB.open(dbName, false);
      Cu cu = new Cu();
      cu.append(0);
      cu.append(0);
      while(db.next(cu, 0) >= 0) Out.p(cu);
    }
    catch(Exception ex){
      ex.printStackTrace();
      if (db != null) db.validityTest(true, true, false);
      Out.waitForEnter();
      return;
    }
  }//main()
}
