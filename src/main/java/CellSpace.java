/**
 * The array of cells ("cell space"), with a ring of allocated Cells
 * ordered by use and a ring of free Cells.
 *
 */
class CellSpace {

  /**
   * The starting length of the cells array. Doubles as necessary.
   */
  private final static int STARTING_CELL_TABLE_LENGTH = 100;

  /**
   * The array of Cells.
   */
  private Cell [] cells = new Cell[STARTING_CELL_TABLE_LENGTH];

  /**
   * The number of Cells in this CellSpace.  Note that since all Cells
   * are indexed in the cells array, this is the array index that gets
   * assigned to a new Cell, and also the number of entries in the cells
   * array that contain valid Cells.
   */
  private int nCells;

  /**
   * The number of free Cells, which are kept on the free ring for later
   * reallocation.
   */
  private int nFreeCells;

  /**
   * The number of Cells whose database record is dirty.
   */
  private int nDirtyCells;

  /**
   * Set when any Cell is marked dirty; cleared by resetIsDBDirty.
   */
  private boolean isDBDirty;

  /**
   * The head RingLink of the ring of allocated Cells ordered by how
   * recently they have been used.  Note that since the free Cells are not
   * on this ring, the ring does not contain all the Cells whose links are
   * in the cells array.
   */
  private RingLink lruRing = new RingLink();

  /**
   * The head RingLink of the ring of free Cells.
   */
  private RingLink freeRing = new RingLink();

  /**
   * True if quit has been asserted.
   */
  private boolean quit;

  /**
   * True if any of the Cells have dirty data buffers.
   */
  boolean isDBDirty() {
    return isDBDirty;
  }

  /**
   * Marks a Cell's data buffer as dirty or clean, and adjusts both the
   * global CellSpace dirty flag and the dirty cell counter.
   * @param cl - the Cell to be marked
   * @param isDirty - true if it is to be marked as dirty
   */
  synchronized void setDirty(Cell cl, boolean isDirty) {
    // The global flag is only ever set here. It stays true until resetIsDBDirty, even if every
    // Cell becomes clean again.
    if(isDirty) {  // if Cell is to be marked as dirty
      if(!cl.isDirty) {  // if it isn't already marked as dirty
        isDBDirty = true;  // set the global cell space dirty flag
        cl.isDirty = true;
        nDirtyCells++;  // count its transition from non-dirty to dirty
      }
    }
    else {  // Cell is to be marked as clean
      if(cl.isDirty) {  // if it isn't already marked as clean
        cl.isDirty = false;
        nDirtyCells--;  // count from dirty back to non-dirty
      }
    }
  }

  /**
   * Moves a Cell to the most recently used end of the least recently used Cell
   * ring.
   * @param cl - the Cell to be moved
   */
  final synchronized Cell toMostRecentlyUsed(Cell cl) {
    return (Cell)lruRing.add(cl);  // move Cell from wherever it was to the
    // most recently used position on the ring
  }

  /**
   * Moves a Cell from any position in the Cell ring to the free
   * ring.
   * @param cl - the Cell to be moved.
   */
  final synchronized Cell free(Cell cl) {
    // The dirty mark is cleared so a freed Cell no longer counts in nDirtyCells. The Cell keeps
    // its slot in cells, so the array never shrinks.
    nFreeCells++;  // count Cell onto free list
    setDirty(cl, false);
    return (Cell)freeRing.add(cl);  // put Cell on free list
  }

  /**
   * Returns the most recently used Cell, or null if the ring is empty.
   */
  final synchronized Cell getMostRecentlyUsed() {
    RingLink rl = lruRing.getNextRingLink();
    // The head link returned as its own neighbour means the ring is empty.
    if(rl == lruRing) return null;
    return (Cell)rl;
  }

  /**
   * Returns cells[i].
   * @param i - the index of the desired Cell.
   */
  final Cell at(int i) {
    return cells[i];
  }

  /**
   * Sets quit true and notifies all threads.
   */
  synchronized void quitWaits() {
    quit = true;
    notifyAll();
  }

  void validityTest(int indention, boolean verbose) {
    if(verbose) {
      Out.p(indention, "CellSpace validity test.");
    }
    if(verbose) {
      Out.p(indention+1, "cells array test");
    }
    int nNonNullCells = 0;
    for(int i=0; i < cells.length; i++) {  // for every cell ref in array
      Cell cl = cells[i];
      if(cl != null) {  // if ref not null
        nNonNullCells++;  // count it
        cl.validityTest(indention, false);  // test its validity
        if(cl.getCellNum() != i) {
          exc(cl, "bad cellNum");
        }
      }
    }
    // Cells are entered at consecutive indices from 0 and never removed, so the non-null count
    // must equal nCells.
    if(nNonNullCells != nCells) {
      exc("cells has null entries below nCells");
    }
    if(lruRing == null) {
      exc("lruRing null");
    }
    if(verbose) {
      Out.p(indention+1, "freeRing test");
    }
    if(freeRing == null) {
      exc("freeRing null");
    }
    int countFree = 0;
    for(RingLink rl = freeRing.getNextRingLink();
     rl != freeRing;
     rl = rl.getNextRingLink()
    ) {
      countFree++;
    }
    if(countFree != nFreeCells) {
      Out.p(indention+1,
       "nCells="+nCells
       +" nNonNullCells="+nNonNullCells
       +" nFreeCells="+nFreeCells
       +" countFree="+countFree
       +" nDirtyCells="+nDirtyCells
       +" cells.length="+cells.length
      );
      exc("length of freeRing!=nFreeCells");
    }
    if(verbose) {
      Out.p(indention+1,
       "nCells="+nCells
       +" nNonNullCells="+nNonNullCells
       +" nFreeCells="+nFreeCells
       +" countFree="+countFree
       +" nDirtyCells="+nDirtyCells
       +" cells.length="+cells.length
      );
    }
  }

  /**
   * Clears only the global flag. The per-Cell flags and nDirtyCells are left as they are.
   */
  void resetIsDBDirty() {
    isDBDirty = false;
  }

  /**
   * @param args - command line arguments.
   */
  public static void main(String[] args) {
    new CellSpace().main();
  }

  /**
   * 1000 allocations grow cells from 100 to 200, 400, 800 and then 1600 slots. Freeing every tenth
   * Cell should leave nFreeCells at 100.
   */
  private void main() {
    Out.setup();
    p("Testing CellSpace. 1000 Alloc()'s.");
    for(int i=0; i < 1000; i++) alloc(0, 0);
    p("Freeing every tenth Cell.");
    for(int i=0; i < 1000; i++) if(i % 10 == 0) free(at(i));
    validityTest(0, true);
    p("Checking for Cells on correct ring.");
    for(int i=0; i < 1000; i++) {
      if(i % 10 == 0) {
        if(!freeRing.contains(at(i))) p("freed Cell not on freeRing");
      }
      else {
        if(!lruRing.contains(at(i))) p("allocated Cell not on lruRing");
      }
    }
    Out.waitForEnter();
  }

  /**
   * Returns the number of free Cells, which are the Cells on the free ring.
   */
  int getNFreeCells() {
    return nFreeCells;
  }

  /**
   * @return The number of allocated Cells, which are the Cells on the lru
   * ring.
   */
  int getNAllocatedCells() {
    // Free Cells stay in cells, so the allocated count is the difference.
    return nCells - nFreeCells;
  }

  /**
   * Gets the next Cell of the passed ringHead, waiting while the ring
   * is empty.
   * @param ringHead - the head of the ring to try to get an entry from.
   * @return the next Cell of the ring.  Returns null if quitWaits was
   * exercised while the calling thread was waiting.
   */
  synchronized Cell waitForNextEntry(RingLink ringHead) {
    // The ring is rechecked after every wakeup, and interrupts are ignored. quit is consulted only
    // while the ring is empty, so a non-empty ring still yields an entry after quitWaits.
    while(ringHead.isEmptyRing()) {
      if(quit) return null;
      try {
        wait();  // wait until notified
      } catch(InterruptedException e) {};
    }
    // The entry is returned but stays on the ring.
    return (Cell)(ringHead.getNextRingLink());
  }

  private static void p(Object o) {
    System.out.println(o);
  }

  /**
   * Returns the least recently used Cell, or null if the ring is empty.
   */
  final synchronized Cell getLeastRecentlyUsed() {
    RingLink rl = lruRing.getPreviousRingLink();
    if(rl == lruRing) return null;
    return (Cell)rl;
  }

  int getNCells() {
    return nCells;
  }

  int getNDirtyCells() {
    return nDirtyCells;
  }

  final void exc(String s) {
    throw new RuntimeException(s);
  }

  /**
   * Reuses a free Cell when one exists. Otherwise it creates a Cell whose number is its index,
   * doubling cells when full. Either way the Cell ends at the most recently used end.
   */
  synchronized Cell alloc(int dataLen, int level) {
    Cell cl;
    if(!freeRing.isEmptyRing()) {  // if free Cell to retrieve
      cl = (Cell)(freeRing.getNextRingLink());  // take it off free ring
      cl.initialize(dataLen, level);  // reinitialize the Cell
      nFreeCells--;  // count the ring shortening
    }
    else {  // have to allocate a new Cell
      // Invariant: nCells never exceeds cells.length.
      if(nCells > cells.length) {
        exc("nCells too large");
      }
      if(nCells == cells.length) {  // if cells array is full
        Cell [] newCells = new Cell[cells.length * 2];  // alloc a new bigger
        // array
        System.arraycopy(cells, 0, newCells, 0, cells.length);  // copy refs
        cells = newCells;  // assign cells to the new array
      }
      cl = new Cell(dataLen, level, nCells);  // construct a new Cell
      cells[nCells++] = cl;  // enter Cell into cells
    }
    return (Cell)lruRing.add(cl);  // add Cell always to most recently used
    // end of ring
  }

  final void exc(Cell cl, String s) {
    p(cl);
    exc(s);
  }

}
