/*
 * Keeps only the positions of searchSpace whose message has what in a chosen field or in its text,
 * by stepping searchSpace and testing each position with a new MessageMatch. The search flags and
 * baseDir are fixed at construction and passed unchanged to every test; size estimates scale
 * searchSpace's own.
 */
import java.io.IOException;

/**
 * int valued range space which ranges in the same space as searchSpace
 * and contains the intersection of the corresponding found messages
 * which match what.
 *
 */
class MessageStringMatchItemSpace extends VirtualItemSpace {

    /**
     * Divisor in getMaxDiff: turns a count from searchSpace into characters of message text.
     */
    static final int AVERAGE_CHARS_PER_MESSAGE_IN_SPACE = 20;

    // used only for getMaxDiff()
    static final int AVERAGE_CHARS_PER_MESSAGE_TEXT = 2000; 

    static final boolean DEBUG = false;

    ItemSpace db;
    ItemSpace searchSpace;
    String what;
    boolean isWord, isMatchCase;
    boolean isInFrom, isInTo, isInSubject, isInText;
    String baseDir;

    public long getMinDiff(Cu cu1, Cu cu2) throws IOException {
        return(0L);
    }

    public String toString() {
	return new StringBuffer()
	  .append("MessageStringMatchItemSpace['").append(what).append("'")
	  .append(isWord ? ",word" : "")
	  .append(isMatchCase ? ",case" : "")
	  .append(isInFrom ? ",isInFrom" : "")
	  .append(isInTo ? ",isInTo" : "")
          .append(isInSubject ? ",isInSubj" : "")
          .append(isInText ? ",isInText" : "")
	  .append(" searchSpace=").append(searchSpace)
	  .append("]")
	  .toString();
    }

    /**
     * Adds searchSpace's diff once per searched field and about 100 times for text; with n = 5 and
     * all four flags set, m = 5 + 5 + 5 + 500 = 515.
     */
    public long getMaxDiff(Cu cu1, Cu cu2) throws IOException {
	long n = searchSpace.getMaxDiff(cu1, cu2);
	long m = 0L;
	if (isInFrom) {
	    m += n;
	}
	if (isInTo) {
	    m += n;
	}
	if (isInSubject) {
	    m += n;
	}
	if (isInText) {
	    m += n * AVERAGE_CHARS_PER_MESSAGE_TEXT 
			/ AVERAGE_CHARS_PER_MESSAGE_IN_SPACE;
	}
	return(m);
    }

    public double getProportion(Cu cu, int pl) throws IOException {
	// Hands db a copy of cu, released in the finally block even when db throws.
	Cu cu1 = Cu.alloc(cu);
	double rslt;
	try {
	    rslt = db.getProportion(cu1, pl);
	} finally {
	    Cu.dispose(cu1);
	}
	return(rslt);
    }

    private static void print(Object o) {
	System.out.println(o);
    }

    MessageStringMatchItemSpace(ItemSpace db, ItemSpace searchSpace,
             String what, boolean isWord, boolean isMatchCase,
             boolean isInFrom, boolean isInTo, boolean isInSubject,
             boolean isInText, String baseDir) 
			throws IOException {
        this.db = db;
	this.searchSpace = searchSpace;
	this.what = what;
	this.isWord = isWord;
	this.isMatchCase = isMatchCase;
	this.isInFrom = isInFrom;
	this.isInTo = isInTo;
	this.isInSubject = isInSubject;
	this.isInText = isInText;
	this.baseDir = baseDir;
    }

    /**
     * Moves cu through searchSpace until MessageMatch reports a field or text match, then returns
     * how the new position compares with the starting one.
     */
    public int move(Cu cu, int pl, 
		    boolean isFirst, boolean isForwards, boolean isLazy) 
			throws IOException {
	Cu cuSave = Cu.alloc(cu);
	try {
	    int i = searchSpace.move(cu, pl, isFirst, isForwards, isLazy);	
	    if (i < 0) {
		return(i);
	    }
	    // A result equal to cu's length is taken to mean that searchSpace did not move.
	    boolean haveMoved = i != cu.length();
	    while (true) {

		MessageMatch mm = new MessageMatch(db, cu, what,
                        isWord, isMatchCase, isInFrom, isInTo,
			isInSubject, isInText, baseDir);		
		if (mm.isAMatch()) {
		    break;
		}

		// In lazy mode, a non-matching position reached after a move stops the search with -2.
		if (isLazy & haveMoved) {
		    return(-2);
		} 

		// Later steps pass isFirst as false so searchSpace continues from the current cu.
		i = searchSpace.move(cu, pl, false, isForwards, isLazy);
		if (i < 0) {
		    break;
		}
		haveMoved = true;
	    }
	    if (i < 0) {
		return(i);
	    }
	    return(cu.compareForPrefixLength(cuSave));
	} finally {
	    Cu.dispose(cuSave);
	}
    }
}
