/**
 * Indexes cursor keys across many Cells: a MetaTree maps separator cursors to Cells held in a
 * CellSpace. find locates the meta item that covers a cursor, then searches that item's Cell and
 * returns a prefix length or a negative code. insert and delete act on the Cell that find picks,
 * and insert splits a full Cell and adds a meta item for the new right Cell. The zero cursor and
 * the infinity cursor bound the meta items, the infinity one with no Cell. The one-argument insert
 * and delete share the ipTemp and cuTemp scratch fields and are synchronized.
 */
class BMetaTree {

  private MetaTree mt;

  private CellSpace cs;

  private ItemPointer ipTemp = new ItemPointer();

  private char[] cuTemp = new char[Cell.CURSOR_LENGTH];

  /**
   * Runs n operations of one type on cursors drawn from CuRandomizer reseeded with seed, so equal
   * seeds replay the same cursors; type 0 only generates cursors, giving a baseline time.
   */
  void test(int testType, int n, String title, int seed) {
    CuRandomizer.setSeed(seed);
    char[] cu = new char[Cell.CURSOR_LENGTH];
    ItemPointer ip = new ItemPointer();
    p("start of " + n + " " + title);
    long time = System.currentTimeMillis();
    for (int i = 0; i < n; i++) {
      CuRandomizer.randomize(cu);
      switch (testType) {
        case 0: // noop
          break;
        case 1: // insert
          if (!insert(cu, 0)) {
            p("insert() false cu=" + Cu.toString(cu));
          }
          break;
        case 2: {// find
          int rslt = find(cu, ip);
          // After insertions with the same seed every cursor should match in full, so a negative
          // code or a prefix length other than cu[0] is printed.
          if ((rslt < 0) || (rslt != cu[0])) {
            p("find() rslt=:" + rslt + " cu[0]=" + cu[0] + " cu="
                + Cu.toString(cu));
          }
          break;
        }
        case 3: // delete
          delete(cu);
          break;
      }
    }
    p("time=" + (System.currentTimeMillis() - time));
  }

  public String toString() {
    return "BMetaTree[" + mt.toString() + "]";
  }

  void metaInsert(char[] cu, Cell cl) {
    mt.insert(cu, cl);
  }

  boolean metaNextItem(ItemPointer ip) {
    return mt.nextItem(ip);
  }

  boolean metaPreviousItem(ItemPointer ip) {
    return mt.previousItem(ip);
  }

  boolean metaSkipRightToItem(ItemPointer ip) {
    return mt.skipRightToItem(ip);
  }

  /**
   * Returns false and changes nothing when find reports no Cell (-2) or a Cell that cannot be used
   * now (-1); otherwise it inserts at the position find left in ipTemp.
   */
  synchronized boolean insert(char[] cu, long dataFileOff) {
    int rslt = find(cu, ipTemp);
    if (rslt < 0) {
      return false;
    }
    insert(cu, dataFileOff, ipTemp, rslt);
    return true;
  }

  // cu[] is DataItem
  // find() has already been called
  // must not be DataItem dupe (unless supported)
  synchronized void insert(char[] cu, long dataFileOff, ItemPointer irB,
      int prefixLen) {
    Cell cl = irB.cl;
    int off = irB.off;
    cs.setDirty(cl, true);
    // Cell.insert returns false when the item does not fit; the Cell is already marked dirty at
    // that point, and a split follows.
    if (cl.insert(cu, null, dataFileOff, prefixLen, off)) {
      return;
    }
    // Cell has to be split, right is new Cell
    int level = cl.getLevel();
    // The new right Cell has the same data length and level as the full one; after
    // insertSplitting, its first item becomes the meta key that routes finds to it.
    Cell rightCell = cs.alloc(cl.getDataLen(), level);
    int splitPrefixLen = cl.insertSplitting(cu, null, dataFileOff, rightCell);
    rightCell.getFirstItem(cuTemp);
    // In leaf Cells the key is cut to splitPrefixLen+1 by rewriting its first char, which holds
    // the cursor length: a first item of length 6 with split prefix 2 becomes a key of length 3. A
    // split prefix not below that length would not shorten the key, so it throws.
    if (level == 0) {
      if (splitPrefixLen >= cuTemp[0]) {
        exc("splitPL>=cuTemp[0]");
      }
      cuTemp[0] = (char) (splitPrefixLen + 1);
    }
    mt.insert(cuTemp, rightCell);
    cs.setDirty(rightCell, true);
    // Marked in memory so that find searches the new Cell instead of returning -1.
    rightCell.isInMemory = true;
  }

  boolean metaSkipLeftToItem(ItemPointer ip) {
    return mt.skipLeftToItem(ip);
  }

  void validityTest(int indention, boolean verbose, int expectedLevel,
      boolean checkBCells, boolean verboseBCells) {
    if (verbose) {
      Out.p(indention, "BMetaTree validity test.");
    }
    mt.validityTest(indention + 1, verbose);
    if (verbose) {
      Out.p(indention + 1, "BCells test:");
    }
    ItemPointer ip = new ItemPointer();
    // Walks every meta item from the zero item. A cell number of NULL_CELLNUM means no Cell.
    mt.find(Cu.zeroCursor, ip);
    int counter = 0;
    int nullCounter = 0;
    int emptyCounter = 0;
    int inMemoryCounter = 0;
    int isDirtyCounter = 0;
    while (true) {
      if (!mt.skipRightToItem(ip)) {
        break;
      }
      counter++;
      int cnB = ip.getItemCellNum();
      if (cnB != Cell.NULL_CELLNUM) {
        Cell clB = cs.at(cnB);
        if (clB.isEmpty()) {
          emptyCounter++;
        }
        if (clB.isInMemory) {
          inMemoryCounter++;
        }
        if (clB.isDirty) {
          isDirtyCounter++;
        }
        // Every Cell must be at expectedLevel; a Cell at the wrong level is dumped verbosely
        // before the check throws.
        if (clB.getLevel() != expectedLevel) {
          clB.validityTest(indention + 2, true);
          exc("bad BCell level expectedLevel=" + expectedLevel);
        }
        if (checkBCells) {
          try {
            clB.validityTest(indention + 2, verboseBCells);
          } catch (Exception e) {
            clB.validityTest(indention + 2, true);
            e.printStackTrace();
          }
          if (!clB.isEmpty()) {
            ItemPointer irB = new ItemPointer(clB, 0);
            int rslt = irB.compare(ip);
            // A non-empty Cell's first item must not lie below its meta key, and in branch Cells
            // it must equal it; its last item must not exceed the next meta key.
            if (expectedLevel > 0) {
              if (rslt != 0) {
                exc("FirstItem!=LMPI in BBranchCell");
              }
            }
            if (rslt < 0) {
              exc("BCellFirstItem<LMPI");
            }
            ItemPointer ipNext = new ItemPointer(ip);
            ipNext.nextItem();
            if (!mt.skipRightToItem(ipNext)) {
              exc("BCell has no RMPI");
            }
            ItemPointer irBLast = new ItemPointer(clB, clB.getEnd());
            irBLast.previousItem();
            rslt = irBLast.compare(ipNext);
            if (rslt > 0) {
              exc("BCellLastItem>RMPI");
            }
          }
        }
      } else {
        nullCounter++;
      }
      ip.nextItem();
    }
    if (verbose) {
      Out.p(indention + 1, "MetaItems in BMetaTree: " + counter);
      Out.p(indention + 1,
          "MetaItems with NULL_CELLNUM in BMetaTree: " + nullCounter);
      Out.p(indention + 1, "Empty MetaItems in BMetaTree: " + emptyCounter);
    }
  }

  void metaDelete(char[] cu) {
    mt.delete(cu);
  }

  boolean metaFind(char[] cu, ItemPointer ip) {
    return mt.find(cu, ip);
  }

  /**
   * Starts from one empty leaf Cell, then inserts, finds and deletes the same 10000 cursors from
   * seed 0, checking the structure after the inserts and again after the deletes.
   */
  public static void main(String[] args) {
    try {
      Out.setup();
      CellSpace cs = new CellSpace();
      Cell rootCell = cs.alloc(0, 0);
      rootCell.setToZeroAndInfinityItems();
      BMetaTree bmt = new BMetaTree(cs, rootCell);
      bmt.test(0, 1000, "noops", 0);
      bmt.test(1, 10000, "insertions", 0);
      bmt.validityTest(0, false, 0, true, false);
      bmt.test(2, 10000, "finds", 0);
      bmt.test(3, 10000, "deletions", 0);
      bmt.validityTest(0, false, 0, true, false);
      Out.waitForEnter();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void p(Object o) {
    System.out.println(o);
  }

  /**
   * Returns the single Cell while the meta level holds only the zero and infinity items, and null
   * once a split has added more; it throws if the zero item has no Cell or the infinity item has
   * one.
   */
  Cell getOnlyBMetaTreeBCell() {
    ItemPointer ip = new ItemPointer();
    mt.find(Cu.zeroCursor, ip);
    if (ip.off != 0) {
      exc("bad find of zeroItem");
    }
    if (!ip.cl.hasOnlyZeroAndInfinityItems())
      return null;
    int cn = ip.getItemCellNum();
    if (cn == Cell.NULL_CELLNUM) {
      exc("no zero Cell");
    }
    ip.nextItem();
    if (ip.getItemCellNum() != Cell.NULL_CELLNUM) {
      exc("got an Infinity Cell");
    }
    return cs.at(cn);
  }

  /**
   * Frees every Cell referenced by a meta item, skipping items without a Cell, before disposing
   * the MetaTree itself.
   */
  void dispose() {
    ItemPointer ip = new ItemPointer();
    mt.find(Cu.zeroCursor, ip);
    while (true) {
      if (!mt.skipRightToItem(ip)) {
        break;
      }
      int cn = ip.getItemCellNum();
      if (cn != Cell.NULL_CELLNUM) {
        cs.free(cs.at(cn));
      }
      ip.nextItem();
    }
    mt.dispose();
  }

  /**
   * Adds rightPairCursor as a meta item without a Cell, so find returns -2 for cursors routed to
   * it.
   */
  BMetaTree(CellSpace cs, Cell initialBCell, char[] rightPairCursor) {
    this(cs, initialBCell);
    mt.insert(rightPairCursor, null);
  }

  BMetaTree(CellSpace cs, Cell initialBCell) {
    this.cs = cs;
    if (!initialBCell.hasZeroItem()) {
      exc("bad initialBCell");
    }
    // The initial Cell must already hold the zero item; it is marked in memory and filed under the
    // zero cursor so find can use it at once.
    mt = new MetaTree(cs, 1);
    initialBCell.isInMemory = true;
    initialBCell.toOwnRing();
    // mt inserts zero sortbox key.
    mt.insert(Cu.zeroCursor, initialBCell);
    mt.insert(Cu.infinityCursor, null);
  }

  // Returns the prefix length found in the BCell, -2 for a null Cell,
  // -1 if the Cell is not available in memory.
  int find(char[] cu, ItemPointer ip) {
    if (mt.find(cu, ip)) {
      // On exact match, ip.off is match or gt.
      // Want ip.off to be gt match or Cell end.
      ip.off = ip.cl.nextItem(ip.off);
    } else if (!mt.skipLeftToItem(ip)) {
      exc("before zero Item");
    }
    // Both branches leave ip.off just past the meta item that covers cu, so the Cell comes from
    // the item before it.
    int cn = ip.cl.getPreviousItemCellNum(ip.off);
    if (cn == Cell.NULL_CELLNUM) {
      return -2;
    }
    Cell cl = cs.at(cn);
    // A Cell that is not in memory, or is being read or written, gives -1. Otherwise the Cell
    // becomes most recently used, and Cell.find packs the item offset in the low 16 bits and the
    // prefix length above them: 0x00030010 gives offset 16 and prefix length 3.
    if (cl.isInMemory) {
      if (!cl.isReading && !cl.isWriting) {
        cs.toMostRecentlyUsed(cl);
        int i = cl.find(cu);
        ip.cl = cl;
        ip.off = i & 0xffff;
        i >>= 16;
        return i;
      }
    }
    return -1;
  }

  synchronized boolean delete(char[] cu) {
    if (find(cu, ipTemp) < 0) {
      return false;
    }
    // The zero item is length 1 with char 0, and the infinity item equals Cu.infinityCursor;
    // deleting either one throws.
    if (cu[0] == 1) {
      if (cu[1] == 0) {
        exc("deleting zeroItem");
      }
    }
    if (cu[1] == '\uffff') {
      if (Cu.compare(cu, Cu.infinityCursor) == 0) {
        exc("deleting infinityItem");
      }
    }
    ipTemp.cl.delete(cu);
    cs.setDirty(ipTemp.cl, true);
    return true;
  }

  private static void exc(String s) {
    throw new RuntimeException(s);
  }

}
