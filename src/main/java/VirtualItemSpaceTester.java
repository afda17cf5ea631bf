/**
 * A console check that prints every item of one string-array space, then walks an AndSpace and an
 * OrSpace, each built over the same three arrays, using next from an empty Cu. Each item found is
 * printed. Each walk starts from a freshly allocated Cu, so the walks do not carry a position from
 * one to the next. Any exception prints its stack trace, and main still prints the done line and
 * waits for Enter.
 */
class VirtualItemSpaceTester {
	
	static String[] db0 = new String[] {"A", "B1", 	"C", "D1", 	"E", "F1", 	"G", "H1"};
	static String[] db1 = new String[] {"A", "B",  	"C1", "D1", "E", "F", 	"G1", "H1"};
	static String[] db2 = new String[] {"A", "B", 	"C", "D", 	"E1", "F1", "G1", "H1"};
	
	public static void main(String[] args) {
		p("VirtualItemSpaceTester main.");
		
		try
		{
			
			p("inputs");
			Cu cu = Cu.alloc();
			StringArrayItemSpace db = new StringArrayItemSpace(db0);
			while (db.next(cu, 0) != -1)
			{	p("cu=" + cu);	}
			
			AndSpace and = new AndSpace();
			and.add(new StringArrayItemSpace(db0));
			and.add(new StringArrayItemSpace(db1));
			and.add(new StringArrayItemSpace(db2));
			
			cu = Cu.alloc();
			
			p("ands");
			while (and.next(cu, 0) != -1)
			{	p("cu=" + cu);	}

			OrSpace or = new OrSpace();
			or.add(new StringArrayItemSpace(db0));
			or.add(new StringArrayItemSpace(db1));
			or.add(new StringArrayItemSpace(db2));
			
			p("ors");
			cu = Cu.alloc();
			while (or.next(cu, 0) != -1)
			{	p("cu=" + cu);	}

		}
		catch (Exception e)
		{	e.printStackTrace();	}
		
		p("VirtualItemSpaceTester main done.");
		Out.waitForEnter();
		
	}
	static void p(Object o) {
		System.out.println(o);
	}
	
}
