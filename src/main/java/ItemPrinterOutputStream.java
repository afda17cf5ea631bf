import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Decodes the writeItem byte format and prints each item. The format is a 2-byte big-endian length
 * that counts itself, then each char as a high byte and a low byte.
 */
class ItemPrinterOutputStream extends OutputStream {
  private int state; //0 = length high byte; 1 = length low byte; 2 = item
  private int len;
  private int n;
  private int nItems;
  private PrintStream out;
  private char[] cu = new char[Cell.CURSOR_LENGTH];
  private boolean verbose;
  private boolean printNItems;

  public void close() {
    if (printNItems) {
      p("ItemPrinterOutputStream: " + nItems + " Items");
    }
    if (state != 0) {
      p("ItemPrinterOutputStream: Incomplete Item at close() (state="
        + state + ")!");
    }
  }

  ItemPrinterOutputStream
    (PrintStream out, boolean verbose, boolean printNItems) {
    this.out = out;
    this.verbose = verbose;
    this.printNItems = printNItems;
  }

  public void write(int b) {
    if (state == 0) {
      len = (b & 0xFF) << 8;
      state += 1;
    } else if (state == 1) {
      len |= b & 0xFF;
      n = 0;
      state += 1;
    } else {
      if ((n & 1) == 0) {
       // cu[0] carries the char count, so the characters start at index 1.
       cu[1 + (n++ >> 1)] = (char) ((b & 0xFF) << 8);
      } else {
       cu[1 + (n++ >> 1)] |= (char) (b & 0xFF);
      }
    }
    // len includes the two length bytes. For example, len 8 completes after 6 item bytes, which
    // is 3 chars, and len 2, an empty item, completes with its length.
    if (state == 2 && n == len - 2) {
      cu[0] = (char) (n >> 1);
      nItems += 1;
      if (verbose) {
        p(nItems + ": [" + (int) cu[0] + "]" + Cu.toString(cu));
      }
      state = 0;
    }
  }

  private final void p(Object o) {
    out.println(o);
  }
}
