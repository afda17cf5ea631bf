import java.awt.EventQueue;
import java.awt.Label;

/** Scanner of the rows of a DatabaseTable
 *
 *  Scans the rows of a DatabaseTable, keeping only a sample of the row
 *  keys (at most one per scrollbar track position), and sets the
 *  scrollbar maximum and row counter of the table from the scan.
 *
 *  NB there is one, single, Scanning Thread, which services all
 *     DatabaseTableRowScanners.
 * */

class DatabaseTableRowScanner extends Thread {
  static final boolean DEBUG = false;

  // any scrolly need not represent any more than this number of
  // visual positions, so if there are more rows than that, they are
  // bunched within
  static final int MAX_SCROLLBAR_TRACK_POSITIONS = 100;

  static final int MAX_SCROLLBAR_MAX = 10000;

  // the visible amount of scroll
  static final int SCROLLBAR_VISIBLE_AMOUNT = 1;

  // In keeping with the scanned items in the specified DatabaseTable,
  // the following are stacks which can expand...
  static final int INITIAL_OFFS_SIZE = 50;
  static final int INITIAL_ITEMS_SIZE = 500;

  // client DatabaseTable
  DatabaseTable tbl;

  // latest request on the scanner
  ItemSpace spaceRequest;
  Cu cuRequest;

  // stacks of row items in the tbl
  int[]  offs = new int[INITIAL_OFFS_SIZE];
  /**
   * offs[i] is where item i starts in items and offs[i + 1] is where it ends, so after a scan one
   * more offset than nItems is stored.
   */
  char[] items = new char[INITIAL_ITEMS_SIZE];
  int    nItems;                             // count of strings in Cu table
  int    nItemChars;                         // count of chars in Cu table

  private void pushChar(char c) {
    // expand char stack if required
    if (nItemChars == items.length) {
      // Grows by a quarter plus 40, e.g. 500 chars become 665; the chars already pushed are kept.
      char[] newItems = new char[items.length + (items.length >> 2) + 40];
      System.arraycopy(items, 0, newItems, 0, items.length);
      items = newItems;
    }
    items[nItemChars++] = c;
  }

  /**
   * Linear search over the sampled key suffixes. It returns nItems when every item sorts before
   * cu, so an empty scan gives 0.
   */
  synchronized int getIndexOfNearestGreaterThanOrEqualItem(Cu cu) {
    for (int i = 0; i < nItems; i++) {
      // if row item (containing rest of key) is >= the cu, return the
      // index of it...
      int len = offs[i + 1] - offs[i];
      if (compare(cu, items, offs[i], len) <= 0)
	return i;
    }
    return nItems;
  }

  // NB this is only called by the scanner logic
  private void pushItem(Cu cu, int pl) {
    // The start offset is recorded before the chars, so the item runs up to the next offset
    // pushed.
    pushOff();
    // push the rest of the key after the prefix
    int len = cu.length();
    for (int i = pl; i < len; i++)
      pushChar(cu.charAt(i));
  }

  /** Issue a request to rescan the contents of the specified space
   */
  synchronized void rescan() {
    th.rescan(this, tbl.getSpace(), tbl.getSubspace());
  }


  /**
   * An n past the end is clamped to the last item, and an empty scan gives an empty Cu.
   */
  synchronized Cu getItemAt(int n) {
    // for multi-threading, allow requests in rows out of bounds...
    Cu cu = Cu.alloc();
    if (nItems == 0)
      return cu;
    if (n >= nItems)
      n = nItems - 1;
    int off = offs[n];
    int end = offs[n + 1];
    while (off < end)
      cu.append(items[off++]);
    return cu;
  }

  public String toString() {
    return "DatabaseTableRowScanner[" + tbl.getName() + "]";
  }

  // NB: Scan the specified sub-space for rows...
  //     a sample of the rows will be pushed onto the stack and the
  //     scroll bar maximum of the associated tbl will be set
  synchronized void scanRows(ItemSpace space, Cu cu) {
    // count of all rows (can be very large)
    int nRows = 0;

    // these rows are accessed by scan, within the subspace,
    // below the prefix held in the cu...
    int pl = cu.length();

    try {
      // The first pass only counts. An exception ends the count at the rows reached so far.
      while (DB.move(space, cu, pl, tbl.entityType, false, true, false) != -1)
        nRows++;
    } catch (Exception e) {
    }

    // set the number of rows Label to this scan, on the event thread: a layout from this thread
    // can deadlock with it
    final Label label = tbl.labelRowCounter;
    final int nRowsScanned = nRows;
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        label.setText("" + nRowsScanned);
        label.invalidate();
        label.getParent().validate();
      }
    });

    // now scan again and build the stacked lines..
    cu.setLength(pl);
    initializeStacks();
    int nTrackPositions = Math.min(MAX_SCROLLBAR_TRACK_POSITIONS, nRows);

    try {
      int nRow = 0; // count of all rows (can be very large)
      while (DB.move(space, cu, pl, tbl.entityType, false, true, false) != -1) {
        // calculate the track count relative to the row count
        long r = (long) nTrackPositions * nRow / nRows;

        // this one is tracked if its track position equals the number of items so far...
        if (r == nItems)
          pushItem(cu, pl);

        nRow++;
      }
    } catch (Exception e) {
    }

    // ensure the last one in
    pushItem(cu, pl);
    // This is the terminating offset. nItems is then dropped by one so it is not counted, e.g. 100
    // samples plus the final item leave 101.
    pushOff();
    // the extra offset only marks the end of the last item
    nItems--;

    // set the scroller to proportioned (within bounds)...
    tbl.scrollbar.setMaximum(nTrackPositions + (nTrackPositions >= MAX_SCROLLBAR_TRACK_POSITIONS ? 2 : 0));
  }

  private void pushOff() {
    // expand off table if required
    if (nItems == offs.length) {
      // Grows by a quarter plus 10, e.g. 50 offsets become 72.
      int[] newOffs = new int[offs.length + (offs.length >> 2) + 10];
      System.arraycopy(offs, 0, newOffs, 0, offs.length);
      offs = newOffs;
    }
    offs[nItems++] = nItemChars;
  }

  private static void p(Object o) {
    System.out.println(o);
  }

  private void initializeStacks() {
    // Only the counts are reset; the arrays keep their grown size for the next scan.
    nItemChars = 0;
    nItems     = 0;
  }

  /** compare the item on the string stack with the given string
   *  (first ascending) */
  private int compare(Cu cu, char[] item, int off, int len) {
    // Returns the first char difference, else the length difference, so "ab" sorts before "abc" (2
    // - 3 = -1).
    int cl = cu.length();
    int l = len < cl ? len : cl;
    for (int i = 0; i < l; i++) {
      int diff = cu.charAt(i) - item[off + i];
      if (diff != 0)
        return diff;
    }
    return cl - len;
  }

  DatabaseTableRowScanner(DatabaseTable tbl) {
    super();
    this.tbl = tbl;
    // establish if the singleton scanner thread is created
    if (th == null) {
      th = new DatabaseTableRowScannerThread();
      th.start();
      th.setPriority(Thread.MIN_PRIORITY);
    }
  }

  // the single scanner thread shared by all scanners
  static DatabaseTableRowScannerThread th;

  synchronized int getNItems() {
    return nItems;
  }
}
