/*
 * Wraps another item space and prints a line before and after each move, showing the message, pl,
 * the flags as F, > and L, the item, and afterwards the result.
 */
import java.io.IOException;

/**
* Class that writes messages to screen for each move operation.
* Useful for debugging.
*/
class NoisyItemSpace extends IndirectItemSpace {

    String message;

    NoisyItemSpace(String message, ItemSpace space) {
        super(space);
        this.message = message;
    }

    public int move(Cu cu, int pl, boolean isFirst,
      boolean isForwards, boolean isLazy) throws IOException {
        p("{"+message+"\t      "+
          " pl="+pl+
          " "+(isFirst ? "F" : " ")+(isForwards ? ">" : " ")+(isLazy ? "L" : " ")+
          " cu="+cu);
        int rslt = super.move(cu, pl, isFirst, isForwards, isLazy);
        p("}"+message+"\trslt="+rslt+
          " pl="+pl+
          " "+(isFirst ? "F" : " ")+(isForwards ? ">" : " ")+(isLazy ? "L" : " ")+
          " cu="+cu);
        return rslt;
    }

}
