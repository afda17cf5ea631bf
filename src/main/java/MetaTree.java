/**The index for a single database column.
*/
class MetaTree{
	private CellSpace cs;
	private Cell rootCell;                                     //Root of the tree.
	private ItemPointer ipTemp=new ItemPointer();
	private static char[] cuTemp=new char[Cell.CURSOR_LENGTH];               //Used to save allocations in insert().
	int splitPrefixLen;                                        //Set from Cell.insertSplitting() in this tree's own insert. Saves allocations in MetaTree.

	final static int ITEMS=1000;                               //Item count used by MetaTree.main().
	final static int CELLS=17;                                 //Cell count used by MetaTree.main().
	static boolean printNextCell;                              //Used for testing. Makes validityTest1() print the next Cell.

void dispose1(Cell cl){
	// Children are freed before their parent, while the parent's item Cell numbers can still be
	// read.
	if(cl.getLevel()>0){                                                                 //If cl is a BranchCell..
		for(int off=0;off<cl.getEnd();off=cl.nextItem(off))
			dispose1(cs.at(cl.getItemCellNum(off)));}
	cs.free(cl);}

MetaTree(CellSpace cs,int dataLen){
	this.cs=cs;

	rootCell=cs.alloc(dataLen,0);
	rootCell.toOwnRing();
	rootCell.setToZeroItem();}

/**Move ip to its next item.<br>
Return false if there is no following item, either in ip.cl or in a following Cell.
*/
final boolean nextItem(ItemPointer ip){
	if(!skipRightToItem(ip)) return false;         //No current item to move from.
	ip.nextItem();
	 return skipRightToItem(ip);               //Return true if the new item is okay.
	}

/**Move ip to its previous item.<br>
Return false if ip.cl and ip.off point to the first item.<br>
First try the Cell pointed to by ip, then try the previous Cell.
*/
final boolean previousItem(ItemPointer ip){
	// After skipLeftToItem() succeeds, ip.off is greater than 0.
	if(!skipLeftToItem(ip)) return false;         //No item before the current position.
	ip.previousItem();
	return true;}

public String toString(){return "MetaTree["+rootCell.toString()+"]"; }

/**If ip is at the end of ip.cl, skip to the start of the next non-empty Cell.
<p>Return false if no item will be found to the right.*/
boolean skipRightToItem(ItemPointer ip){
	if(!ip.isAtEnd()) return true;                         //ip.off is the current item.

	Cell cl=ip.cl;
	if(cl.isEmpty()) exc("ip.cl empty");

	cl=(Cell)cl.getNextRingLink();
	// The ring is expected to hold at most one empty Cell between non-empty ones.
	if(cl.isEmpty()){                                   //Skip a single empty Cell.
		cl=(Cell)cl.getNextRingLink(); p("SRTI ");
		if(cl.isEmpty()) exc("Adjacent empty Cells");} //This shouldn't happen.

	// The Cell with the zero item starts the ring, so reaching it means the walk wrapped past the
	// last Cell.
	if(cl.hasZeroItem()) return false;                      //Wrapped around to the first Cell.
	ip.cl=cl;
	ip.off=0;
	return true;}

/**If ip is at the start of ip.cl, skip to the end of the previous non-empty Cell.
<p>Return false if no item will be found to the left.
*/
boolean skipLeftToItem(ItemPointer ip){
	Cell cl=ip.cl;
	int off=ip.off;
	if(off>cl.getEnd()) exc("bad off");
	if(off>0) return true;                                  //There is an item before the current position.

	// Only the first Cell holds the zero item, so nothing lies to its left.
	if(cl.hasZeroItem()) return false;

	if(cl.isEmpty()) exc("ip.cl empty.");

	cl=(Cell)cl.getPreviousRingLink();
	if(cl.isEmpty()){                                   //Skip a single empty Cell.
		cl=(Cell)cl.getPreviousRingLink();  p("SLTI ");
		if(cl.isEmpty()) exc("Adjacent empty Cells");} //This shouldn't happen.

	ip.cl=cl;
	ip.off=cl.getEnd();
	return true;
}

/**Insert an item into this. <p>Makes a new root Cell if the old root splits.
*/
void insert(char[] cu,Cell clData){
	Cell rightCell=insert1(cu,clData,rootCell);
	if(rightCell==null) return;

	// Branch Cells always have dataLen 1, and validityTest1() rejects any other value.
	Cell newRootCell=cs.alloc(1,rootCell.getLevel()+1);
	rootCell.add(newRootCell);
	newRootCell.add(rootCell);                                   //Link two Cells in ringList.

	// cuTemp is static and shared by every MetaTree, so all use of it is under this lock.
	synchronized(cuTemp){
		// The new root's first key must equal the old root's first item, because a branch's first
		// item has to match its minimum.
		rootCell.getFirstItem(cuTemp);
		if(!newRootCell.insert(cuTemp,rootCell,0))
			exc("false on insert into newRootCell");
		rightCell.getFirstItem(cuTemp);
		if(!newRootCell.insert(cuTemp,rightCell,0))
			exc("false on insert into newRootCell");}

	rootCell=newRootCell;}

/**Insert an item into the subtree at Cell cl.
@return the Cell on the right side,
if Cell cl has to split to accomodate the new item. Null if no split is required.
*/
private Cell insert1(char[] cu,Cell clData,Cell cl){
	int level=cl.getLevel();
	if(level==0){                                     //If inserting in a LeafCell (there is no branch):
		if(cl.insert(cu,clData,0)) return null;           //If insert() worked, return null
		Cell rightCell=cs.alloc(cl.getDataLen(),cl.getLevel());
		cl.add(rightCell);
		splitPrefixLen=cl.insertSplitting(cu,clData,0,rightCell);
		return rightCell;}

	// find() packs the matched prefix length into the high 16 bits and the offset into the low 16,
	// e.g. 0x00030014 gives prefixLen 3 and off 20. cu[0] is compared as the full length, so
	// equality means an exact match.
	int i=cl.find(cu); int prefixLen=i>>16; int off=i&0xFFFF;  //Find the item before off.
	if(prefixLen==cu[0]) off=cl.nextItem(off);                 //If cu matches exactly, off is the item after cu.
	// A branch Cell's first item equals its subtree minimum, so a key never lands before it.
	if(off==0) exc("off==0 after find in branch Cell");        //An exception should occur.

	Cell clSub=cs.at(cl.getPreviousItemCellNum(off));     //Get the subtree.
	Cell clRightSub=insert1(cu,clData,clSub);             //Insert in subtree.
	if(clRightSub==null) return null;

	synchronized(cuTemp){
		clRightSub.getFirstItem(cuTemp);
		if(level==1){                                              //Children are LeafCells.
			if(splitPrefixLen>=cuTemp[0]){           //Shouldn't happen.
				p("MetaTree.insert1(): splitPrefixLen>=cuTemp[0]");
				p("cuTemp="+Cu.toString(cuTemp));
				p("off="+off+" prefixLen="+prefixLen+" splitPrefixLen="+splitPrefixLen);
				p("clSub:"); clSub.validityTest(0,true);
				p("clRightSub:"); clRightSub.validityTest(0,true);
				p("cl:"); cl.validityTest(0,true);
				Out.waitForEnter();}
			// splitPrefixLen was set by the leaf split just below, so the separator keeps only the
			// chars needed to tell rightCell from its left sibling.
			cuTemp[0]=(char)(splitPrefixLen+1);}                  //Could be a no-op, but is a length truncation.

		if(!cl.insert(cuTemp,clRightSub,0)){               //if the Cell is full,
			Cell rightCell=cs.alloc(cl.getDataLen(),cl.getLevel());
			cl.add(rightCell);
			// This overwrites splitPrefixLen, so the caller must read it before any later split.
			splitPrefixLen=cl.insertSplitting(cuTemp,clRightSub,0,rightCell);
			return rightCell;}
		return null;}}

/**Delete an item from the subtree at Cell cl.
@param clRight Cell to the right of Cell cl, or null if the Cell to the right doesn't exist.
@return true if clRight was merged into cl and freed.
*/
private boolean delete1(char[] cu,Cell cl,Cell clRight){
	// Returns true only when clRight was merged in and freed. The caller then deletes its own
	// pointer to clRight.
	if(cl.getLevel()==0)
		cl.delete(cu);           //Ignore result.
	else{
		int i=cl.find(cu); int prefixLen=i>>16; int off=i&0xFFFF;
		     //Find previous item and its prefixLen and offset.
		if(prefixLen==cu[0]) off=cl.nextItem(off);

		if(off==0) exc("off==0 after find() in branchCell");

		Cell clRightChild=null;
		if(!cl.isAtEnd(off))
			clRightChild=cs.at(cl.getItemCellNum(off));
		// The child to the right was absorbed, so the branch item at off that pointed to it is
		// removed.
		if(delete1(cu,cs.at(cl.getPreviousItemCellNum(off)),clRightChild))
			cl.delete(off);}

	// Merging runs after the recursive delete so that cl reflects the removal.
	if(clRight!=null&&cl.mergeWith(clRight)){   //Try to merge cl with clRight.
		cs.free(clRight);
		return true;}
	return false;}

void validityTest(int ind,boolean ver){
	if(ver) Out.p(ind,"MetaTree validity test");

	char[] cuMax=Cu.infinityCursor;

	validityTest1(ind+1,ver,rootCell,rootCell.getLevel(),Cu.zeroCursor,cuMax);
	metaRingTest(ind+1,ver);}

/**Run n operations of the given type (0 noop, 1 insert, 2 find, 3 delete) on cus and time them.*/
void randomTest(int testType,int n,String title,char[][] cus){
	ItemPointer ip=new ItemPointer();
	p("start of "+n+" "+title);
	long time=System.currentTimeMillis();

	for(int i=0;i<n;i++)
		switch(testType){
			case 0: char[] cuJunk=cus[i]; break;
			case 1: insert(cus[i],null);                 break;
			case 2: find(cus[i],ip);                     break;
			case 3: delete(cus[i]);                      break;}

	p("time="+(System.currentTimeMillis()-time));
	p(this);
	// The quiet test runs first. On failure it runs again verbosely to print the bad Cell.
	try{validityTest(0,false);}catch(Exception e){validityTest(0,true);}}

public static void main(String[] args){
	Out.setup();

	p("MetaTree test");
	try{
		CellSpace cs=new CellSpace();
		cs.validityTest(0,false);

		MetaTree mt=new MetaTree(cs,1);
		mt.validityTest(0,false);

		p("Allocating "+CELLS+" cs");
		long time=System.currentTimeMillis();
		for(int i=0;i<CELLS;i++){
			Cell j=cs.alloc(0,0);}
		p("time="+(System.currentTimeMillis()-time));
		mt.validityTest(0,false);

		p("Freeing "+CELLS+" cs");
		time=System.currentTimeMillis();
		for(int i=0;i<CELLS;i++){
			Cell j=cs.getMostRecentlyUsed();
			cs.free(j);}
		p("time="+(System.currentTimeMillis()-time));
		mt.validityTest(0,false);

		int itemCount=ITEMS;
		p("Allocating array of "+itemCount+" cursors");
		time=System.currentTimeMillis();
		char[][] cus=new char[itemCount][Cell.CURSOR_LENGTH];
		p("time="+(System.currentTimeMillis()-time));

		p("generating Item array");
		time=System.currentTimeMillis();
		int i=0; do CuRandomizer.randomize(cus[i]); while(++i<itemCount);
		p("time="+(System.currentTimeMillis()-time));

		mt.randomTest(0,itemCount,"noops",cus);
		mt.randomTest(1,itemCount,"insertions",cus);
		mt.randomTest(2,itemCount,"finds",cus);
		mt.skipTest();
		// ITEMS*19/20 is 950. The later pass of 1000 deletes those 950 again, and leaf deletes
		// ignore missing items.
		mt.randomTest(3,ITEMS*19/20,"deletions",cus);
		mt.skipTest();
		mt.randomTest(3,ITEMS,"deletions",cus);

		Out.waitForEnter();}

	catch(Exception e1){e1.printStackTrace();}}

void skipTest(){
	p("skipRight/LeftToItem test");
	ItemPointer ip=new ItemPointer();
	find(Cu.zeroCursor,ip);

	int counter=0;
	while(skipRightToItem(ip)){
		ip.nextItem();
		++counter;}
	p("skipped right "+counter+" times.");


	counter=0;
	while(skipLeftToItem(ip)){
		ip.previousItem();
		++counter;}
	p("skipped left "+counter+" times.");}

private static void p(Object o){System.out.println(o); }

void validityTest1(int ind,boolean ver,Cell cl,int expectedLevel,char[] cuMin,char[] cuMax){
	try{cl.validityTest(ind+1,false);}
	catch(RuntimeException e){
		cl.validityTest(ind+1,true);
		Out.p(ind,"Cell validity exception\n"+cl);
		e.printStackTrace();}

	int level=cl.getLevel();
	if(ver) cl.validityTest(ind,true);
	// Set when an earlier Cell's last item reached its cuMax. This Cell is printed and the test
	// then throws.
	if(printNextCell){
		cl.validityTest(ind,true);
		Out.p(ind,"Above is the Cell following bad the Cell.");
		Out.p(ind,"cuMin="+Cu.toString(cuMin));
		Out.p(ind,"cuMax="+Cu.toString(cuMax));
		exc("");}

	if(level!=expectedLevel) exc("bad level");

	int dataLen=cl.getDataLen();
	if(level>0&&dataLen!=1) exc("dataLen!=1 in BranchCell");

	if(cl.isEmpty()){
		if(level>0) exc("empty branch Cell");}                  //Branch Cells can't be empty.
	else{
		char[] cuFirst=new char[Cell.CURSOR_LENGTH];
		cl.getFirstItem(cuFirst);
		int rslt=Cu.compare(cuFirst,cuMin);
		if(rslt<0) exc("firstItem<min");
		if(level>0&&rslt!=0) exc("firstItem in branchCell!=min");

		char[] cuLast=new char[Cell.CURSOR_LENGTH];
		cl.getLastItem(cuLast);
		// A last item equal to the infinity cursor is allowed at the right edge.
		if(Cu.compare(cuLast,cuMax)>=0&&Cu.compare(cuLast,Cu.infinityCursor)!=0){
			cl.validityTest(ind,true);
			p("Cell above has lastItem>=cuMax:");
			Out.p(ind,"cuMin="+Cu.toString(cuMin));
			Out.p(ind,"cuMax="+Cu.toString(cuMax));
			printNextCell=true;}}

	char[] cuChildMin=new char[Cell.CURSOR_LENGTH]; char[] cuChildMax=new char[Cell.CURSOR_LENGTH];
	int i=0;
	for(i=0;i<cl.getEnd();i=cl.nextItem(i)) if(level>0){  //if(level>0) then this is a BranchCell. Get min&max for children.
		cl.reconstructItem(cuChildMin,i);
		if(cl.nextItem(i)<cl.getEnd()) cl.reconstructItem(cuChildMax,cl.nextItem(i));
		else Cu.copy(cuChildMax,cuMax);

		int cnChild=cl.getItemCellNum(i);
		Cell clChild=cs.at(cnChild);
		validityTest1(ind+1,ver,clChild,level-1,cuChildMin,cuChildMax);}

	// Walking nextItem() must land exactly on getEnd(). Overshooting means the item lengths are
	// corrupt.
	if(i!=cl.getEnd()) exc("bad end");}

void dispose(){dispose1(rootCell); }

void metaRingTest(int ind,boolean ver){
	if(ver) Out.p(ind,"metaRing test");

	if(ver) printMetaRingEntry(ind+1,rootCell);
	int metaRingCellCounter=1;

	Cell clMetaRing=(Cell)rootCell.getNextRingLink();
	while(true){
		if(clMetaRing==rootCell) break;
		if(ver) printMetaRingEntry(ind+1,clMetaRing);
		++metaRingCellCounter;
		clMetaRing=(Cell)clMetaRing.getNextRingLink();}

	if(ver) Out.p(ind+1,"metaRing Cell count="+metaRingCellCounter);}

void delete(char[] cu){
	delete1(cu,rootCell,null);

	// Each delete collapses at most one level, when the root holds only its zero item and so has a
	// single child.
	if(rootCell.getLevel()>0){          //If there can possibly be a branch with a single item 0 in the root Cell.
		if(rootCell.hasOnlyZeroItem()){
			Cell newRootCell=cs.at(rootCell.getItemCellNum(0));
			cs.free(rootCell);
			rootCell=newRootCell;}}}

final boolean find(char[] cu,ItemPointer ip){
	Cell cl=rootCell;
	while(true){
		int i=cl.find(cu); int prefixLen=i>>16; int off=i&0xFFFF;
		if(cl.getLevel()==0){                                    //If cl is a LeafCell,
			ip.cl=cl; ip.off=off;
			// ip is left at the found position even without a match, so a caller can walk on from
			// there.
			if(prefixLen!=cu[0]) return false;                             //Only return true if exactly matches cu.
			return true;}
		if(prefixLen==cu[0]) off=cl.nextItem(off);        //If cu matches exactly, off is the item after cu.

		cl=cs.at(cl.getPreviousItemCellNum(off));}}

private void printMetaRingEntry(int ind,Cell cl){
	char[] cuFirst=new char[Cell.CURSOR_LENGTH];
	cl.getFirstItem(cuFirst);
	Out.p(ind,"level="+cl.getLevel()+" cuFirst="+Cu.toString(cuFirst));}

private void exc(String s){throw new RuntimeException("metaTree: "+s); };
}
