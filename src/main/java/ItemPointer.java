/**
 * Marks one item inside a Cell by the pair cl and off, and forwards each query to that Cell with
 * its offset; nextItem and previousItem only change off. alloc pops the head of a static free
 * list, or constructs a new pointer when the list is empty. dispose ignores null and pushes onto
 * the list only while fewer than FREE_LIMIT are held; both are synchronized on the class. A
 * disposed pointer may be handed out again with new values, so callers must drop it. compare
 * rebuilds both items into new arrays of Cell.CURSOR_LENGTH before calling Cu.compare.
 */
class ItemPointer {
  // Instances are recycled through a bounded free list.

  static final int FREE_LIMIT = 500;

  static ItemPointer head;
  static int freeCount;

  Cell cl;
  int off;
  ItemPointer nextFree;

  ItemPointer() { }
  ItemPointer(ItemPointer ip) { cl = ip.cl; off = ip.off; }
  ItemPointer(Cell cl, int off) { this.cl = cl; this.off = off; }

  long getBItemFileOff() {
    return cl.getBItemFileOff(off);
  }

  void nextItem() {
    off = cl.nextItem(off);
  }

  void previousItem() {
    off = cl.previousItem(off);
  }

  public String toString() {
    return "[#" + cl.getCellNum() + "," + cl.getEnd() + "," + off + "]";
  }

  int getItemPrefixLen() {
    return cl.getItemPrefixLen(off);
  }

  int getItemCellNum() {
    return cl.getItemCellNum(off);
  }

  void setItemCellNum(int cn) {
    cl.setItemCellNum(off, cn);
  }

  int compare(ItemPointer ip) {
    return Cu.compare(toCu(), ip.toCu());
  }

  static final synchronized void dispose(ItemPointer ip) {
    if (ip != null && freeCount < FREE_LIMIT) {
      ip.nextFree = head;
      head = ip;
      freeCount += 1;
    }
  }

  int calculateNextPrefixLen(char[] cu) {
    return cl.calculateNextPrefixLen(cu, off);
  }

  char[] toCu() {
    char[] cu = new char[Cell.CURSOR_LENGTH];
    reconstructItem(cu);
    return cu;
  }

  boolean isAtEnd() {
    return cl.isAtEnd(off);
  }

  void reconstructItem(char[] cu) {
    cl.reconstructItem(cu, off);
  }

  void suffixToCu(char[] cu) {
    cl.suffixToCu(cu, off);
  }

  static final synchronized ItemPointer alloc(Cell cl, int off) {
    if (head == null) {
      return new ItemPointer(cl, off);
    }
    ItemPointer ip = head;
    head = ip.nextFree;
    freeCount -= 1;
    ip.cl = cl;
    ip.off = off;
    return ip;
  }
}
