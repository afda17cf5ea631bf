/*
 * An embedded database stored in one random-access file: a 128-byte header records the magic
 * number, the format version, the root block offset, the free list head, the commit number and the
 * end offset. The file body holds a B-tree of Cells in blocks handed out by DBBlockAllocator,
 * cached in a CellSpace and indexed per level by BMetaTree objects. Cursor operations take a flag
 * lock, call find to load Cells down to level 0 through makeChildPair and InputOutput, and edit or
 * mark Cells dirty. indexUpdate writes dirty Cells to new blocks level by level and fixes their
 * parent pointers, and commit runs it, syncs, then rewrites the header.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class InfinityDB implements ItemSpace {
    
    /**
     * The first 8 bytes of every file; initialize rejects a file whose first long differs, and
     * writeFileHeader writes it back on each header write.
     */
    static final long MAGIC_NUMBER                    = 5930189595377929985L;
    /**
     * The four version bytes follow the magic number at this offset, then a reserved int, ending
     * at offset 16; both header routines reach them by reading or writing on from offset 0 rather
     * than seeking here.
     */
    static final int  FILE_FORMAT_VERSION_NUMBER_FILE_OFF     = 8;
    /**
     * Only the major byte is checked when opening: a file whose major number is greater than this
     * one is refused, while the minor, micro and nano bytes only appear in the error message.
     */
    static final byte FILE_FORMAT_MAJOR_VERSION_NUMBER      =  1;
    static final byte FILE_FORMAT_MINOR_VERSION_NUMBER =  0;
    static final byte FILE_FORMAT_MICRO_VERSION_NUMBER =  0;
    static final byte FILE_FORMAT_NANO_VERSION_NUMBER  =  0;
    /**
     * Each of the header offsets from here to 40 holds one 8-byte long, so the defined header ends
     * at 48.
     */
    static final int  ROOT_FILE_OFF_FILE_OFF                  = 16;
    static final int  FREE_LIST_HEAD_FILE_OFF_FILE_OFF        = 24;
    static final int  COMMIT_NUMBER_FILE_OFF                  = 32;
    static final int  END_FILE_OFF_FILE_OFF                   = 40;
    /**
     * Bytes 48 to 127 are zero-filled by writeFileHeader, and create starts its block allocator at
     * 128, so no Cell block overlaps the header.
     */
    static final int  DEFINED_FILE_HEADER_LENGTH_BYTES        = 48;
    static final int  FILE_HEADER_LENGTH_BYTES    = 128;
    
    /**
     * insert, delete, next and previous first run indexUpdate when this many Cells are cached or
     * MAX_DIRTY_CELLS are dirty; indexUpdate then marks Cells beyond MIN_ALLOCATED_CELLS as
     * eviction candidates, e.g. 250 cached gives 50 marked.
     */
    private static final int MAX_ALLOCATED_CELLS         = 250;
    private static final int MIN_ALLOCATED_CELLS         = 200;
    private static final int MAX_DIRTY_CELLS             = 200;
    /**
     * Capacity of bMetaTrees, one entry per tree level, so the tree can have at most this many
     * levels.
     */
    private static final int MAX_BTREE_LEVELS            = 100;
    /**
     * Data length given to every Cell above level 0, whose items carry child block offsets read
     * with getBItemFileOff; Cells at level 0 have data length 0, and initialize rejects Cells that
     * break this.
     */
    private static final int BINDEXCELL_DATALEN          = 4;
    
    
    /**
     * Cache of all in-memory Cells; initialize replaces it, so Cell references taken before
     * discardChanges no longer belong to the live cache.
     */
    CellSpace cs = new CellSpace();
    
    
    /**
     * Besides holding the data, this object is the monitor for header reads and writes, because
     * each seeks the shared file pointer; close sets it to null.
     */
    private RandomAccessFile raf;
    
    
    private String fileName;
    
    /**
     * Asynchronous Cell reader and writer; find queues reads on it and indexUpdate queues writes.
     */
    InputOutput io;
    IndexUpdater iu;

    /**
     * Indexed by tree level: 0 is the leaf level and nBMetaTrees - 1 the root level; entries from
     * nBMetaTrees upward are null.
     */
    BMetaTree[] bMetaTrees;
    int nBMetaTrees;

    
    /**
     * Hands out and frees file blocks; its free list head and end offset are what commit stores in
     * the header.
     */
    DBBlockAllocator dbba;
    /**
     * Changes when indexUpdate rewrites the root Cell, but reaches the header only at the next
     * commit.
     */
    long rootFileOff;
    /**
     * One more than the value in the header on disk; Cells given blocks in this session are
     * stamped with it, which lets freeCellBlock tell blocks of the current commit from older ones.
     */
    long commitNumber;

    
    private boolean isWriteable = true;
    private boolean isClosed;

    
    /**
     * Flag lock taken by lock() and released by unLock(), held across whole operations rather than
     * one synchronized method; waitForIO drops it while a Cell is being read.
     */
    private boolean isLocked;

    /**
     * Scratch state shared by insert, delete, next, previous and makeChildPair, so it may only be
     * used while the flag lock is held.
     */
    private ItemPointer ipTemp = new ItemPointer();
    private char[] cuTemp = new char[Cell.CURSOR_LENGTH];
    
    static final int AVERAGE_BITEM_LENGTH    = 15;
    /**
     * Estimated number of items per index Cell, used by getAbsolutePositionLocked to scale a
     * position from one level to the next.
     */
    static final long AVERAGE_BRANCHING_FACTOR = 222L;

    
    public final String getFileName() {
        return fileName;
    }
    
    
    /**
     * Rebuilds all in-memory state from the header: it checks the header fields, creates the
     * allocator, then reads the root Cell and the leftmost path below it straight from the file
     * before InputOutput exists.
     */
    private void initialize() throws IOException {

        // If 'discardChanges()' is called, the CellSpace info must be
        // replaced by a new instance - discarding all modified Cells.
        //
        cs = new CellSpace();
        // Header reads seek and read the shared file pointer, so they hold the same monitor as
        // writeFileHeader.
        synchronized (raf) {

            raf.seek(0);
            
            if (raf.readLong() != MAGIC_NUMBER)
                throw new FileTypeException("Not an InfinityDB file."
                        + "(Missing initial identification code)." );
            
            byte majorVersionNumber = raf.readByte();
            byte minorVersionNumber = raf.readByte();
            byte microVersionNumber = raf.readByte();
            byte nanoVersionNumber = raf.readByte();
            raf.readInt(); // future use
            
            if (majorVersionNumber > FILE_FORMAT_MAJOR_VERSION_NUMBER)
                throw new FileFormatVersionException(
                       "InfinityDB File format version "
                       + majorVersionNumber + "."
                       + minorVersionNumber + "." 
                       + microVersionNumber + "."
                       + nanoVersionNumber
                       + " is not supported by: maximum is "
                       + FILE_FORMAT_MAJOR_VERSION_NUMBER );
            
            raf.seek(ROOT_FILE_OFF_FILE_OFF);
            rootFileOff = raf.readLong();
            // Zero is refused because the root can't lie inside the header, and an offset at or
            // past the file length points at no data.
            if (rootFileOff <= 0 || rootFileOff >= raf.length())
                throw new IOException("Bad file format (bad BTree root pointer)." );

            // No seek is needed: reading the root offset left the file pointer at offset 24. Zero
            // is accepted here, which is what create writes for a new file.
            long freeListHeadFileOff = raf.readLong();
            if (freeListHeadFileOff < 0 || freeListHeadFileOff >= raf.length())
                throw new IOException("Bad file format (bad free list pointer)." );

            raf.seek(COMMIT_NUMBER_FILE_OFF);
            // The stored number plus one becomes the working number; after create stores 0 the
            // first session works with 1, commit writes 1 and moves on to 2, and a reopen then
            // starts at 2.
            commitNumber = raf.readLong() + 1L;

            raf.seek(END_FILE_OFF_FILE_OFF);
            long endFileOff = raf.readLong();
            // The end offset may be below the file length but not beyond it, since the allocator
            // continues allocating from it.
            if (endFileOff > raf.length()) {
                print("endFileOff="+endFileOff
                   +" raf.length()="+raf.length() );
                throw new IOException("Bad file format (file truncated.)" );
            }
        
            dbba = new DBBlockAllocator(raf, freeListHeadFileOff, endFileOff);

        } // synchronized (raf)
        
        // Allocate and read the database root Cell
        //
        Cell clRoot = cs.alloc(0, 0);
        clRoot.toOwnRing();
        clRoot.setFileOff(rootFileOff);
        clRoot.read(raf);
        int rootLevel = clRoot.getLevel();
        clRoot.validityTest(0, false);
        // A root at level 0 is a leaf with data length 0; a higher root must have the index data
        // length.
        if (clRoot.getDataLen() != ((rootLevel == 0) ? 0 : BINDEXCELL_DATALEN ))
            throw new FileCorruptedException("bad root dataLen");

        // Allocate and read all other root Cells
        //
        bMetaTrees = new BMetaTree[MAX_BTREE_LEVELS];
        // Tree count is root level plus one, e.g. a root at level 2 gives trees for levels 0, 1
        // and 2.
        nBMetaTrees = rootLevel + 1;
        bMetaTrees[rootLevel] = new BMetaTree(cs, clRoot);
        Cell clParent = clRoot;
        char[] cuRightParent = new char[Cell.CURSOR_LENGTH];
        // Walks down the leftmost path: each child is read from the block offset in its parent's
        // item 0, and its BMetaTree gets the parent's following item as its right bound; for root
        // level 2 this reads one Cell at level 1 and then one at level 0.
        for (int i=rootLevel-1; i>=0; --i) {
            Cell clChild = cs.alloc(((i==0) ? 0 : BINDEXCELL_DATALEN ), i);
            clChild.toOwnRing();
            long childFileOff = clParent.getBItemFileOff(0);
            clChild.setFileOff(childFileOff);
            clChild.read(raf);
            clChild.validityTest(0, false);
            int childLevel = clChild.getLevel();
            if (childLevel != i) exc("childCell Level");
            if (clChild.getDataLen() != ((childLevel == 0) ? 0 : BINDEXCELL_DATALEN )) exc("childCell dataLen");
            // The item after item 0 in the parent is rebuilt into cuRightParent and passed to the
            // child's BMetaTree as its upper bound.
            clParent.reconstructItem(cuRightParent, clParent.nextItem(0));
            BMetaTree mt = new BMetaTree(cs, clChild, cuRightParent);
            bMetaTrees[i] = mt;
            clParent = clChild;
        }
        // Created only after the direct reads above, which use raf without it.
        io = new InputOutput(raf, cs);
    }
    
    
    void getAbsolutePositionInverse(Cu cu, long pos) throws IOException {
        
    }
    
    /**
     * getMinDiff and getMaxDiff both return the same estimate, the position difference from
     * getAbsolutePositionDifference.
     */
    public long getMinDiff(Cu cu1, Cu cu2) throws IOException {
        return getAbsolutePositionDifference(cu1, cu2);
    }
    
    
    /**
     * Class-level synchronization serializes open and create. A RuntimeException from
     * initialization, such as one from exc, closes the file and becomes FileCorruptedException; an
     * IOException closes the file and is rethrown.
     */
    public static synchronized InfinityDB open(String fileName, boolean isWriteable) throws IOException {
        File f = new File(fileName);
        if ( ! f.exists() )
            throw new FileNotFoundException("Open: file '"+f+"' does not exist");
        if (isWriteable && ( ! f.canWrite() ))
            throw new FileNotWriteableException("Open: file is to be writeable"
                               + " but is write protected");
        RandomAccessFile raf = new RandomAccessFile(f, isWriteable ? "rw" : "r" );
        try {
            return new InfinityDB(fileName, raf, isWriteable);
        }
        catch (RuntimeException e) {
            raf.close();
            throw new FileCorruptedException("Bad file format opening InfinityDB file '"+fileName+"'\n"
                    + " (" + e.getMessage() + ")" );
        }
        catch (IOException e) {
            raf.close();
            throw e;
        }
    }
    
    
    /**
     * previous with isLast true, so a cursor that is itself present is returned as it stands.
     */
    public int last(Cu cu, int pl) throws IOException {
        return previous(cu.cu, pl, true);
    }
    
    /**
     * Estimates where cu lies between the first and last cursor that share its first pl chars, as
     * a fraction; e.g. start 100, end 300 and pos 150 give (150-100)/(300-100) = 0.25, and equal
     * start and end give 0.
     */
    public double getProportion(Cu cu, int pl) throws IOException {
        Cu cuStart = Cu.alloc(cu).setLength(pl);
        Cu cuEnd = Cu.alloc(cuStart).appendMaximumSuffix();
        // The expression 'cuStart.appendMaximumSuffix()' in most
        // cases evaluates to 'Cu.cuInfinity', which is however defined
        // to be outside the range of searching cursors.  It must be changed:
        if (cuEnd.equals(Cu.cuInfinity))
            cuEnd.setLength(cuEnd.length() - 1);
        double prop;
        try {
            // All three positions are computed under one hold of the lock, so no update can change
            // the tree between them.
            lock();
            double start = getAbsolutePositionLocked(cuStart);
            double end = getAbsolutePositionLocked(cuEnd);
            double pos = getAbsolutePositionLocked(cu);
            if (start == end)
                prop = 0;
            else
                prop = (pos - start) / (end - start);
        }
        finally {
            unLock();
            Cu.dispose(cuStart);
            Cu.dispose(cuEnd);
        }
        return prop;
    }
    
    
    public int last(char[] cu) throws IOException {
        return previous(cu, 0, true);
    }
    
    /**
     * Checks each level's BMetaTree in turn from the leaf level up.
     */
    public void validityTest(boolean verbose, boolean checkBCells, boolean verboseBCells) {
        if (verbose)
            print("InfinityDB validityTest() nBMetaTrees="+nBMetaTrees);
        for (int i=0; i<nBMetaTrees; ++i) {
            if (verbose)
                print("****** BMETATREE[" + i + "] ******");
            BMetaTree bmt = bMetaTrees[i];
            bmt.validityTest(0, verbose, i, checkBCells, verboseBCells);
        }
        if (verbose)
            print("InfinityDB validityTest() done");
    }
    
    
    /**
     * For ip just past an item at a non-leaf level, returns the Cell one level down that the item
     * points to, and makes sure the child level's BMetaTree holds that item's key with this Cell
     * and the following key, with no Cell, as its right bound. The Cell is allocated if missing
     * but not read.
     */
    Cell makeChildPair(ItemPointer ip, int level) {
        ++nMakeChildPairs;
        if (level <= 0)
            exc("level<=0");
        Cell clB = ip.cl;
        int offB = ip.off;
        // Offset 0 is refused because the item wanted is the one before ip.off.
        if (offB == 0) exc("makeChildPair: ip.off==0");
        if (clB.getLevel() != level) exc("bad clB level");
        // A child at level 0 gets data length 0; a child further up keeps the index data length of
        // clB.
        int childDataLen = (level - 1 == 0) ? 0 : clB.getDataLen();
        BMetaTree bmt = bMetaTrees[level];
        BMetaTree bmtChild = bMetaTrees[level - 1];
        // Steps back onto the item whose subtree holds the searched key; find advances past an
        // exact match first so this step lands on it.
        ip.off = clB.previousItem(offB);
        ip.reconstructItem(cuTemp);
        long fileOff = ip.getBItemFileOff();
        boolean exactMatch = bmtChild.metaFind(cuTemp, ip);
        Cell clBLower = null;
        if ( ! exactMatch ) {
            clBLower = cs.alloc(childDataLen, level);
            clBLower.setFileOff(fileOff);
            bmtChild.metaInsert(cuTemp, clBLower);
        }
        else {
            // An existing meta entry may point at a loaded Cell or carry NULL_CELLNUM after its
            // Cell was evicted by indexUpdate.
            int cnLower = ip.getItemCellNum();
            // NULL_CELLNUM marks a meta item with no loaded cell.
            if (cnLower != Cell.NULL_CELLNUM) {
                clBLower = cs.at(cnLower);
                // A loaded child must sit at the offset its parent item records, or the parent and
                // cache disagree.
                if (fileOff != clBLower.getFileOff()) exc("inconsistent fileOff");
            }
            else {
                clBLower = cs.alloc(childDataLen, level);
                clBLower.setFileOff(fileOff);
                ip.setItemCellNum(clBLower.getCellNum());
            }
        }
        // The right bound is the next key in clB when one follows; at the end of clB it comes from
        // the next item of this level's BMetaTree.
        if ( ! clB.isAtEnd(offB) ) {
            clB.suffixToCu(cuTemp, offB);
        }
        else {
            if (bmt.metaFind(cuTemp, ip)) ip.nextItem();
            if ( ! bmt.metaSkipRightToItem(ip)) exc("end of metaTree: no RMPI");
            ip.suffixToCu(cuTemp);
        }
        // Adding the right bound with no Cell closes the child's key range, so later finds at that
        // level stop at it instead of running into the next Cell.
        if (! bmtChild.metaFind(cuTemp, ip))
            bmtChild.metaInsert(cuTemp, null);
        return clBLower;
    }
    
    
    /**
     * Stamping the current commit number lets freeCellBlock later see whether the block was
     * allocated since the last commit.
     */
    void allocCellBlock(Cell cl) throws IOException {
        cl.setBlockPointer(dbba.alloc(cl.lengthForWrite()));
        cl.setCommitNumber(commitNumber);
        ++nAllocs;
    }
    
    
    /**
     * Returns without effect when closed or read-only; indexUpdate runs with isExclusive true
     * because this method already holds the flag lock around it.
     */
    public synchronized void commit() throws IOException {
        if (isClosed || ! isWriteable)
            return;
        lock();
        // The order matters. Dirty cells are flushed and the free list is committed first. All
        // writes then finish and are synced, and only then is the header rewritten to point at
        // them. The header is synced last, so a header on disk only refers to blocks that are
        // already written; a failed sync ends the commit with its error.
        try { indexUpdate(false, true); }
        finally { unLock(); }
        // Commits the allocator's free list and returns the head offset that the new header must
        // record.
        long newFreeListHeadFileOff = dbba.commit();
        io.waitForAllWritesToFinish();
        raf.getFD().sync();
        writeFileHeader(raf,
                rootFileOff,
                newFreeListHeadFileOff,
                commitNumber,
                dbba.getEndFileOff());
        raf.getFD().sync();
        // From here on, blocks stamped with the old number count as protected when freed.
        ++commitNumber;
        cs.resetIsDBDirty();
    }


    /**
     * All consistency failures surface as RuntimeException; open and create turn one raised while
     * opening into FileCorruptedException.
     */
    private void exc(String s) {
        throw new RuntimeException("InfinityDB file:"+fileName+s+' ');

    }
    
    
    public int move(Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy) throws IOException {
        if (isForwards)
            return next(cu.cu, pl, isFirst);
        else
            return previous(cu.cu, pl, isFirst);
    }

    
    /**
     * Repeats next or previous up to |distance| times and stops at the first negative result; e.g.
     * distance 3 makes at most three calls, and distance 0 makes none and returns -1.
     */
    public int move(Cu cu, int pl, int distance, boolean isFirst, boolean isForwards, boolean isLazy) throws IOException {
        int rslt = -1;
        if (distance > 0) {
            while (distance-->0 && (rslt = next(cu.cu, pl, isFirst))>=0)
                ;
        }
        else if (distance < 0) {
            while (distance++<0 && (rslt = previous(cu.cu, pl, isFirst))>=0)
                ;
        }
        return rslt;
    }
    
    
    /**
     * Commits before dropping anything, so a close writes out pending changes; a second call
     * returns at once.
     */
    public synchronized void close() throws IOException {
        if (isClosed)
            return;
        commit();
        isClosed = true;
        
        io.stop();
        raf.close(); raf = null;
        cs = null;
        io = null;
        for (int i=0; i<bMetaTrees.length; ++i) bMetaTrees[i] = null;
        dbba = null;
        cuTemp = null;
    }
    
    long getAbsolutePosition(Cu cu) throws IOException {
        try {
            lock();
            return getAbsolutePositionLocked(cu);
        }
        finally { unLock(); }
    }
    
    
    /**
     * The lock isn't reentrant: a thread that already holds it and calls lock() again waits
     * forever. An interrupt is ignored and the wait retried.
     */
    synchronized void lock() {
        while (isLocked) {
            try { wait(); } catch (InterruptedException e) {}
        }
        isLocked = true;
    }
    
    
    /**
     * A Cell whose block offset is -1 has no block yet, so there is nothing to free. A block
     * passed as protected is one allocated under an earlier commit number.
     */
    void freeCellBlock(Cell cl) throws IOException {
        BlockPointer bp = cl.getBlockPointer();
        if (bp.getFileOff() == -1L) return;
        boolean isProtected = (cl.getCommitNumber() != commitNumber);
        dbba.free(bp, isProtected);
        ++nFrees;
    }
    
    
    /**
     * Estimates cu's ordinal position by descending levels from the leaf upward. Dirty Cells are
     * written out first so the tree reflects all changes. Writing A for Cell.AVERAGE_ITEMS_LENGTH,
     * a leaf offset 300 in a Cell ending at 600 gives A/2. At level 1, 10 preceding items of 100
     * add 10*A, and unless that Cell is the root the sum is scaled by 222/100 while scale becomes
     * 222*A.
     */
    private long getAbsolutePositionLocked(Cu cu) throws IOException {
        // The infinity cursor is placed after every key.
        if (cu.equals(Cu.cuInfinity)) {
            return Long.MAX_VALUE;
        }
        if (cs.getNDirtyCells() > 0) {
            indexUpdate(false, true);
        }
        ItemPointer ip = new ItemPointer();
        long pos = 0L;
        long scale = Cell.AVERAGE_ITEMS_LENGTH;
        for (int level=0; level<nBMetaTrees; ++level) {
            boolean exactMatch
                  = (find(cu.cu, ip, level, true) == cu.length());
            // A Cell holding both the zero and the infinity item spans the whole key range, so it
            // is the top and the estimate ends there.
            boolean isRoot = (ip.cl.hasZeroItem() && ip.cl.hasInfinityItem());
            if (level == 0) {
                pos = ip.off;
                if (isRoot)
                    return pos;
                pos = (pos * Cell.AVERAGE_ITEMS_LENGTH) / (ip.cl.getEnd());
            }
            else {
                int nPrevious = ip.cl.getItemIndex(ip.off);
                // Without an exact match the found offset is just past the item whose subtree
                // holds cu, so one is subtracted to count only items wholly before it.
                if ((nPrevious > 0) && ! exactMatch)
                    -- nPrevious;
                int nTotal = ip.cl.countItems();
                pos += nPrevious * scale;
                if (isRoot)
                    return pos;
                pos = (pos * AVERAGE_BRANCHING_FACTOR) / nTotal;
                scale *= AVERAGE_BRANCHING_FACTOR;
            }
        }
        return pos;
    }
    

    public String toString() {
        return "InfDB";
    }
    
    
    /**
     * Deletes an existing file only when overWrite is set, then builds an empty database: a header
     * with no root, one root block at offset 128, and a header rewritten to point at it, before
     * opening it through the constructor.
     */
    public static synchronized InfinityDB create(String fileName, boolean overWrite) throws IOException {
        File f = new File(fileName);
        if (f.exists()) {
            if ( ! f.canWrite() ) {
                throw new FileNotWriteableException("create: write not permitted.");
            }
            if ( ! overWrite ) {
                throw new FileNotWriteableException("create: file already exists but is not to be overwritten");
            }
            f.delete();
        }
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        // The file is closed again unless the database is made.
        boolean isCreated = false;
        try {
            // Writes the header first so the first 128 bytes are laid down; the allocator below
            // starts allocating at that end offset.
            writeFileHeader(raf, 0, 0, 0, FILE_HEADER_LENGTH_BYTES);
            
            // Allocate and write the required basic Cells.
            //
            Cell clRoot = new Cell(0, 0, 0);
            // A root holding only the zero and infinity items is the empty database.
            clRoot.setToZeroAndInfinityItems();
            DBBlockAllocator dbba = new DBBlockAllocator(raf, 0, FILE_HEADER_LENGTH_BYTES);
            clRoot.setBlockPointer(dbba.alloc(clRoot.lengthForWrite()));
            clRoot.write(raf);
            // Commit number 0 is stored, so the first session works with commit number 1.
            writeFileHeader(raf,
                    clRoot.getFileOff(), // rootFileOff
                    0, // freeListHeadFileOff
                    0, // commitNumber
                    dbba.getEndFileOff());

            try {
                InfinityDB db = new InfinityDB(fileName, raf, true);
                isCreated = true;
                return db;
            }
            catch (RuntimeException e) {
                throw new FileCorruptedException("Error creating InfinityDB file '"+fileName+"'"
                        + " (" + e.getMessage() + ")" );
            }
        }
        finally {
            // The flag closes the file on any failure, IOException included, while a successful
            // create leaves it open for the returned database.
            if ( ! isCreated )
                raf.close();
        }
    }

    
    /**
     * Two phases: mark the least recently used Cells for eviction, then walk each level's
     * BMetaTree from left to right, evicting, loading, merging and rewriting Cells. With
     * isExclusive true the caller already holds the flag lock, so neither phase takes it and
     * waitForIO doesn't drop it.
     */
    void indexUpdate(boolean verbose, boolean isExclusive) throws IOException {
        char[] cu = new char[Cell.CURSOR_LENGTH];
        char[] cuNext = new char[Cell.CURSOR_LENGTH];
        ItemPointer ipMeta = new ItemPointer();
        ItemPointer ipMetaNext = new ItemPointer();
        ItemPointer ipBNext = new ItemPointer();
        ItemPointer ipBNextParent = new ItemPointer();
        ItemPointer ipBParent = new ItemPointer();
        nAllocs = 0L;
        nFrees = 0L;
        
        // Mark the least recently used Cells as potential swap victims.
        //
        try {
            if ( ! isExclusive) lock();

            cs.validityTest(0, false);
            // E.g. 230 cached Cells give 30 to mark; fewer than MIN_ALLOCATED_CELLS give 0, which
            // clears the mark on every Cell visited.
            int nCellsToPreempt = cs.getNAllocatedCells() - MIN_ALLOCATED_CELLS;
            if (nCellsToPreempt < 0) nCellsToPreempt = 0;

            if (verbose)
                print("IndexUpdate: nCellsToPreempt="+nCellsToPreempt);

            Cell clFind = cs.getLeastRecentlyUsed();
            if (clFind != null) {
                Cell clMRU = cs.getMostRecentlyUsed();
                int nCellsMarked = 0;
                // Walks from the least recently used Cell towards the most recently used one,
                // marking the first nCellsToPreempt; Cells at the top level always stay unmarked
                // so the root remains cached, and the most recently used Cell itself isn't
                // visited.
                while (clFind != clMRU) {
                    clFind.isLRU = (nCellsMarked < nCellsToPreempt);
                    if (clFind.getLevel()+1 == nBMetaTrees)
                        clFind.isLRU = false;
                    clFind = (Cell)clFind.getPreviousRingLink();
                    ++nCellsMarked;
                }
            }
        }
        finally {
            if ( ! isExclusive) unLock();
        }
        
        
        // Split, merge, and flush Cells by tree level.
        //
        for (int level=0; level<nBMetaTrees; ++level) {
            
            if (verbose)
            print("******** IU bMetaTree loop level="+level+"********");

            Cu.copy(cu, Cu.zeroCursor);
            try {
                if ( ! isExclusive) lock();

                BMetaTree bmt = bMetaTrees[level];
                // Every level's BMetaTree must hold both end cursors, and the infinity entry must
                // carry no Cell.
                if ( ! bmt.metaFind(Cu.zeroCursor, ipMeta) ) exc("no zeroCursor");
                if ( ! bmt.metaFind(Cu.infinityCursor, ipMeta) ) exc("no infinityCursor");
                if ( ipMeta.getItemCellNum() != Cell.NULL_CELLNUM )
                        exc("infinityCursor without NULL_CELLNUM");
                
                // Deal with cases where this loop needs to create a tree level
                //
                if (level >= nBMetaTrees - 1) {
                    if (level > nBMetaTrees - 1) exc("multi-level root growth");
                    Cell clHigherLevel = cs.alloc(BINDEXCELL_DATALEN, level+1);
                    clHigherLevel.setToZeroAndInfinityItems();
                    BMetaTree mt = new BMetaTree(cs, clHigherLevel);
                    bMetaTrees[nBMetaTrees++] = mt;
                    
                    if (verbose)
                    print("Extended bMetaTrees[]. nBMetaTrees="+nBMetaTrees);
                
                }

                // Deal with the case where the tree needs to be shortened
                // (this level holds only a single Cell)
                //
                Cell clBRoot = bmt.getOnlyBMetaTreeBCell();
                if (clBRoot != null) {

                    // Drop the superfluous levels above this one
                    //
                    while ((level + 1 < nBMetaTrees - 1) && clBRoot.isDirty) {
                        bMetaTrees[nBMetaTrees - 1].dispose();
                        bMetaTrees[nBMetaTrees - 1] = null;

                        if (verbose)
                        print("LOWERING BROOT: level="+level+" new nBMetaTrees="+(nBMetaTrees-1));

                        --nBMetaTrees;
                    }
                    // The root is written to a new block and the write is awaited before
                    // rootFileOff changes; the header picks up the offset at the next commit.
                    if (clBRoot.isDirty) {
                        freeCellBlock(clBRoot);
                        allocCellBlock(clBRoot);
                        io.write(clBRoot);
                        io.waitForAllWritesToFinish();
                        rootFileOff = clBRoot.getFileOff();
                        if (verbose)
                        print("IU: rootFileOff="+rootFileOff);
                    }
                    // Nothing above the root level needs processing.
                    break; // Leave the outer 'for' loop here.
                }

                // Loop through the metaTree's items at this level
                //
                while (true) {
                    // cu holds the left key of the current meta item; when no exact match exists
                    // it is replaced by the key actually found.
                    boolean exactMatch = bmt.metaFind(cu, ipMeta);
                    if ( ! bmt.metaSkipRightToItem(ipMeta) ) exc("after InfItem");
                    if ( ! exactMatch )
                        ipMeta.reconstructItem(cu);
                    int cn = ipMeta.getItemCellNum();

                    // Find the next (right to this one) metaTree item
                    //
                    ipMetaNext.cl = ipMeta.cl; ipMetaNext.off = ipMeta.off;
                    ipMetaNext.nextItem();
                    if ( ! bmt.metaSkipRightToItem(ipMetaNext) ) break;
                    ipMetaNext.reconstructItem(cuNext);
                    int cnNext = ipMetaNext.getItemCellNum();

                    // Two neighbouring entries without Cells make the right one a redundant bound,
                    // unless it is infinity, so it is deleted and the same cu is examined again.
                    if (cn == Cell.NULL_CELLNUM && cnNext == Cell.NULL_CELLNUM) {
                        if (Cu.compare(cuNext, Cu.infinityCursor) != 0) {
                            bmt.metaDelete(cuNext);
                            continue;
                        }
                    }
                    // An entry with no loaded Cell has nothing to write, so the walk moves on to
                    // the next key.
                    if (cn == Cell.NULL_CELLNUM) {
                        Cu.copy(cu, cuNext);
                        continue;
                    }
                    Cell clB = cs.at(cn);
                    // A clean Cell marked in phase one is evicted, and its meta entry is set to
                    // NULL_CELLNUM so a later find reads it again.
                    if ( (! clB.isDirty)
                       && clB.isLRU
                       ) {

                        // Free up this clean, least recently used Cell
                        //
                        cs.free(clB);
                        ipMeta.setItemCellNum(Cell.NULL_CELLNUM);
                        continue;
                    }

                    // Conditionally merge clB with its right sibling
                    //
                    if ( (cnNext == Cell.NULL_CELLNUM)
                       && (! clB.hasZeroOrOneItem() || Cu.compare(cuNext, Cu.infinityCursor) == 0)
                       ) {}
                    else if (cnNext == Cell.NULL_CELLNUM) {
                        find(cuNext, ipBNext, level, isExclusive);
                        continue;
                    } 
                    else if (bMetaTrees[level+1].find(cuNext, ipBNextParent) < 0) {
                        find(cuNext, ipBNextParent, level+1, isExclusive);
                        continue;
                    }
                    else if ((ipBNextParent.off > 0) && isDirty()) {
                        Cell clBNext = cs.at(cnNext);
                        // After a merge the right key is removed from both the BMetaTree and the
                        // parent Cell, both Cells are marked dirty, and the absorbed Cell and its
                        // block are freed; continue re-examines clB against its new right
                        // neighbour.
                        if (clB.mergeWith(clBNext)) {
                            bmt.metaDelete(cuNext);
                            ipBNextParent.cl.delete(cuNext);
                            cs.setDirty(ipBNextParent.cl, true);
                            cs.setDirty(clB, true);
                            cs.free(clBNext);
                            freeCellBlock(clBNext);
                            continue;
                        }
                    }

                    // A clean Cell needs no writing; go on to the next item.
                    //
                    if (! clB.isDirty) {
                        Cu.copy(cu, cuNext);
                        continue;
                    }
                    // A dirty Cell is never written in place: its old block is freed, marked
                    // protected when it belongs to an earlier commit, and a new one allocated.
                    freeCellBlock(clB);
                    allocCellBlock(clB);


                    // Go back to the parent level to find and correct the
                    // corresponding pointer to 'clB'.
                    //
                    int prefixLen = find(cu, ipBParent, level+1, isExclusive);
                    if (ipBParent.cl.getLevel() != level+1) exc("bad BCell level");
                    bMetaTrees[level+1].insert(
                         cu,
                         clB.getFileOff(),
                         ipBParent,
                         prefixLen
                         );
                    // The write is queued only after the parent points at the new block.
                    io.write(clB);
                    Cu.copy(cu, cuNext);
                }
            }
            finally {
                if ( ! isExclusive) unLock();
            }
        }
        
    }
    
    
    /**
     * When not exclusive, the flag lock is released while the Cell's read is awaited and taken
     * again afterwards.
     */
    private synchronized void waitForIO(Cell cl, boolean isExclusive) {
        if ( ! isExclusive) unLock();
        io.waitForIO(cl);
        if ( ! isExclusive) lock();
    }
    
    
    /**
     * Does nothing for the empty cursor, the single '\0' zero cursor and the infinity cursor,
     * which are the tree's fixed bounds. The cursor keeps its length in cu[0] and its chars from
     * cu[1], and the array must be at least MAX_ITEM_LENGTH long.
     */
    public void insert(Cu cu) throws IOException {
        if (isClosed)
            throw new FileNotFoundException("is closed");
        if ( ! isWriteable )
            throw new IOException("not writeable");
        if (cu.cu.length < Cell.MAX_ITEM_LENGTH)
            exc("cu too short");
        int cuLen = cu.cu[0];
        if (cuLen <= 1) {
            if (cuLen == 0 || cu.cu[1] == '\0') return;
        }
        if (cu.cu[1] == '\uffff' && cu.compare(Cu.cuInfinity) == 0)
            return;
        
        // When too many Cells are cached or dirty, indexUpdate runs first under the lock, so the
        // cache is trimmed before this call adds more.
        if (cs.getNAllocatedCells() >= MAX_ALLOCATED_CELLS
          || cs.getNDirtyCells() >= MAX_DIRTY_CELLS
              ) {
            synchronized (this) {
                lock();
                try { indexUpdate(false, true); }
                finally { unLock(); }
            }
        }

        try {
            lock();
            int prefixLen = find(cu.cu, ipTemp, 0, false);
            if (prefixLen < 0) exc("bad find result");
            // Leaf items carry no child block, so the offset passed is 0.
            bMetaTrees[0].insert(cu.cu, 0L, ipTemp, prefixLen);
        }
        finally {
            unLock();
        }
    }
    
    
    public synchronized boolean isWriteable() {
        return this.isWriteable;
    }
    
    
    public long getMaxDiff(Cu cu1, Cu cu2) throws IOException {
        return getAbsolutePositionDifference(cu1, cu2);
    }
    
    
    public int first(Cu cu, int pl) throws IOException {
        return next(cu.cu, pl, true);
    }
    
    
    /**
     * Set in the CellSpace as Cells change and reset by commit once the header is written.
     */
    public synchronized boolean isDirty() {
        return cs.isDBDirty();
    }
    
    
    /**
     * Like next with isFirst set: a cursor that is itself present is returned unchanged.
     */
    public int first(char[] cu) throws IOException {
        return next(cu, 0, true);
    }
    
    
    /**
     * An empty cursor covers the whole database.
     */
    public long getAbsoluteSize() throws IOException {
        return getAbsoluteSize(new Cu());
    }
    
    
    /**
     * Only open and create construct instances, each after checking the file.
     */
    private InfinityDB(String fileName,
            RandomAccessFile raf,
            boolean isWriteable) throws IOException
    {
        this.fileName = fileName;
        this.raf = raf;
        this.isWriteable = isWriteable;
        initialize();
    }
    
    
    public long getAbsoluteSize(Cu cu) throws IOException {
        // Estimates the number of items whose cursors start with cu.
        Cu cuEnd = new Cu(cu).appendMaximumSuffix();
        // As in getProportion, Cu.cuInfinity lies outside the range of searching cursors. The
        // whole database runs from the zero cursor, as the empty cursor can't be searched for.
        if (cuEnd.equals(Cu.cuInfinity))
            cuEnd.setLength(cuEnd.length() - 1);
        return getAbsolutePositionDifference(cu.length() == 0 ? new Cu().append('\0') : cu, cuEnd);
    }
    
    
    private static void print(Object o) {
        System.out.println(o);
    }
    
    
    public int next(Cu cu, int pl) throws IOException {
        return next(cu.cu, pl, false);
    }
    
    
    public int next(char[] cu) throws IOException {
        return next(cu, 0, false);
    }
    
    
    /**
     * Moves cu to the next item that shares at least pl leading chars with it and returns that
     * shared length, or -1 leaving cu as it was; with isFirst set an exact match returns cu's own
     * length. When a Cell ends, the walk follows the leaf BMetaTree's bounds, stepping cu over
     * regions whose Cell isn't loaded or is empty and saving the original in cuSave.
     */
    private int next(char[] cu, int pl, boolean isFirst) throws IOException {
        if (isClosed)
            throw new FileNotFoundException("is closed");
        if (pl > cu[0])
            exc("pl>cu length, pl="+pl+" cu.length="+(int)cu[0]);
        int nextPL = -1;
        char rslt = 0;
        // The empty and single '\0' cursors both mean the zero cursor; it is normalized to length
        // 1 and isFirst cleared, so the first real item is returned.
        if (cu[0] <= 1) {
            if (cu[0] == 0 || cu[1] == '\0') {
                isFirst = false;
                cu[0] = 1;
                cu[1] = '\0';
            }
        }
        if (cu[1] == '\uffff' && Cu.compare(cu, Cu.infinityCursor) == 0)
            return -1; // There is no next cursor.
        Cu cuSave = null;
        if (cs.getNAllocatedCells() >= MAX_ALLOCATED_CELLS
            || cs.getNDirtyCells() >= MAX_DIRTY_CELLS
                ) {
            synchronized (this) {
                lock();
                try { indexUpdate(false, true); }
                finally { unLock(); }
            }
        }
        try {
            lock();
            for(;;) {
                if (find(cu, ipTemp, 0, false) == cu[0]) {
                    if (isFirst) {
                        rslt = cu[0];
                        nextPL = -1;
                        break;
                    }
                    // After a jump to the next cell's bound, an item equal to that bound has not
                    // been returned yet, so it is not skipped.
                    if (cuSave == null) ipTemp.nextItem();
                }
                // At the end of a Cell, the next bound in the leaf BMetaTree gives the key where
                // the following Cell starts.
                if (ipTemp.isAtEnd()) {
                    if (bMetaTrees[0].metaFind(cu, ipTemp) )
                        ipTemp.nextItem();
                    if ( ! bMetaTrees[0].metaSkipRightToItem(ipTemp) )
                        exc("end of metaTree: no RMPI");
                    int cn = ipTemp.getItemCellNum();
                    Cell clB;
                    // With no usable Cell for the next range, cu jumps to the bound and find runs
                    // again, which loads that range.
                    if (cn == Cell.NULL_CELLNUM || ! (clB = cs.at(cn)).isInMemory || clB.isEmpty()) {

                        // We are at the end of a prefix-region, so we
                        // cursor forwards by simply incrementing the
                        // cursor.
                        //
                        if (cuSave == null) cuSave = Cu.alloc().copyFrom(cu);
                        ipTemp.suffixToCu(cu);
                        continue;
                    }
                    ipTemp.off = 0;
                    ipTemp.cl = clB;
                }
                // The prefix length is measured against the cursor the call started with, not the
                // bound cu may have jumped to.
                nextPL = ipTemp.calculateNextPrefixLen((cuSave != null) ? cuSave.cu : cu);
                // E.g. pl 3 and a next item sharing only 2 chars: the original cursor is restored
                // and -1 returned.
                if (nextPL < pl) {
                    if (cuSave != null) Cu.copy(cu, cuSave.cu);
                    nextPL = -1;
                    rslt = 0;
                    break;
                }
                rslt = 0;
                ipTemp.suffixToCu(cu);
                break;
            }
        }
        finally {
            unLock();
            Cu.dispose(cuSave);
        }
        return (rslt != 0) ? rslt : nextPL;
    }
    
    
    public int previous(Cu cu, int pl) throws IOException {
        return previous(cu.cu, pl, false);
    }
    

    /**
     * Closing here commits pending changes if the object is collected while open.
     */
    protected void finalize() throws IOException {
        close();
    }
    
    
    public int previous(char[] cu) throws IOException {
        return previous(cu, 0, false);
    }
    
    
    /**
     * Writes every header field at its fixed offset and zero-fills up to 128 bytes under the raf
     * monitor, leaving the file pointer at offset 128.
     */
    static void writeFileHeader(RandomAccessFile raf,
            long rootFileOff,
            long freeListHeadFileOff,
            long commitNumber,
            long endFileOff) throws IOException
    {
        synchronized(raf) {
            raf.seek(0);
            raf.writeLong(MAGIC_NUMBER);
            raf.writeByte(FILE_FORMAT_MAJOR_VERSION_NUMBER);
            raf.writeByte(FILE_FORMAT_MINOR_VERSION_NUMBER);
            raf.writeByte(FILE_FORMAT_MICRO_VERSION_NUMBER);
            raf.writeByte(FILE_FORMAT_NANO_VERSION_NUMBER);
            raf.writeInt(0); // future use
            raf.seek(ROOT_FILE_OFF_FILE_OFF);
            raf.writeLong(rootFileOff);
            raf.seek(FREE_LIST_HEAD_FILE_OFF_FILE_OFF);
            raf.writeLong(freeListHeadFileOff);
            raf.seek(COMMIT_NUMBER_FILE_OFF);
            raf.writeLong(commitNumber);
            raf.seek(END_FILE_OFF_FILE_OFF);
            raf.writeLong(endFileOff);
            for (int i=DEFINED_FILE_HEADER_LENGTH_BYTES; i<FILE_HEADER_LENGTH_BYTES; ++i)
                raf.writeByte(0);
        }
    }
    
    
    /**
     * Moves cu to the previous item sharing at least pl chars with it, returning that length or
     * -1. Inside a Cell this is the item before the found offset; at a Cell's start the walk takes
     * the leaf BMetaTree's bound at or before the cursor, decrements it with
     * Cu.decrementInfinitesimal and searches again from there.
     */
    private int previous(char[] cu, int pl, boolean isLast) throws IOException {
        if (isClosed)
            throw new FileNotFoundException("is closed");
        if (pl > cu[0])
            exc("pl>cu length");
        int prevPL = -1;
        int rslt = 0;
        // The zero cursor is the smallest key, so nothing precedes it.
        if (cu[0] <= 1) {
           if (cu[0] == 0 || cu[1] == '\0')
              return -1; // There can be no previous to this cursor.
        }
        if (cu[1] == '\uffff' && Cu.compare(cu, Cu.infinityCursor) == 0) {
            cu[Cell.MAX_ITEM_LENGTH] = '\ufffe';
            isLast = true;
        }
        if (cs.getNAllocatedCells() >= MAX_ALLOCATED_CELLS
            || cs.getNDirtyCells() >= MAX_DIRTY_CELLS
                ) {
            synchronized (this) {
                lock();
                try { indexUpdate(false, true); }
                finally { unLock(); }
            }
        }
        Cu cuPrev = Cu.alloc();
        try {
            lock();
            for(boolean looped=false;;looped=true) {
                int findPL = find(looped ? cuPrev.cu : cu, ipTemp, 0, false);
                // With isLast set, a cursor found exactly on the first pass is itself the answer.
                if (findPL == cu[0] && isLast && ! looped) {
                    prevPL = findPL;
                    rslt = 0;
                    break;
                }
                if (ipTemp.off != 0) {
                    ipTemp.previousItem();
                    ipTemp.reconstructItem(cuPrev.cu);
                    prevPL = Cu.compareForPrefixLength(cuPrev.cu, cu);
                    // E.g. pl 2 and a previous item giving prevPL 1: the result is -1 and cu isn't
                    // changed.
                    if (prevPL < pl) {
                        prevPL = -1;
                        rslt = 0;
                        break;
                    }
                    Cu.copy(cu, cuPrev.cu);
                    rslt = 0;
                    break;
                }
                if ( ( ! bMetaTrees[0].metaFind(looped ? cuPrev.cu : cu, ipTemp) )
                     && ( ! bMetaTrees[0].metaPreviousItem(ipTemp) ))
                {
                    exc("no LeftMetaParentItem");
                }
                ipTemp.reconstructItem(cuPrev.cu);
                // When the bound can't be decremented within pl, no earlier item exists and -1 is
                // returned.
                if ( ! Cu.decrementInfinitesimal(cuPrev.cu, pl) )
                {
                    prevPL = -1;
                    rslt = -1;
                    break;
                }
            }
        }
        finally {
            Cu.dispose(cuPrev);
            unLock();
        }
        return (rslt != 0) ? rslt : prevPL;
    }
    
    
    /**
     * Drops every uncommitted change by stopping I/O and rebuilding state from the header on disk;
     * a closed database is left as it is.
     */
    public synchronized void discardChanges() throws IOException {
        boolean wasClosed = isClosed;
        // After close there is no I/O thread left to stop.
        if ( ! wasClosed )
            io.stop();
        if ( ! wasClosed )
            initialize();
    }
    

    /**
     * Calling it without the lock held throws; notifyAll wakes every thread waiting in lock().
     */
    synchronized void unLock() {
        if ( ! isLocked )
            exc("unLock() without lock()");
        isLocked = false;
        notifyAll();
    }
    
    
    /**
     * Same guards and bound cursors as insert; the key is removed from the leaf Cell that find
     * locates, and that Cell is marked dirty for indexUpdate.
     */
    public void delete(Cu cu) throws IOException {
        
        if (isClosed)
            throw new FileNotFoundException("is closed");
        if ( ! isWriteable )
            throw new IOException("not writeable");
        
        if (cu.cu.length < Cell.MAX_ITEM_LENGTH)
            exc("cu too short");
        int cuLen = cu.cu[0];
        if (cuLen <= 1) {
            if (cuLen == 0 || cu.cu[1] == '\0') return;
        }
        if (cu.cu[1] == '\uffff' && cu.compare(Cu.cuInfinity) == 0)
            return;
        
        if (cs.getNAllocatedCells() >= MAX_ALLOCATED_CELLS
            || cs.getNDirtyCells() >= MAX_DIRTY_CELLS
                ) {
            synchronized (this) {
                lock();
                try { indexUpdate(false, true); }
                finally { unLock(); }
            }
        }
        
        try {
            lock();
            find(cu.cu, ipTemp, 0, false);
            Cell cl = ipTemp.cl;
            cl.delete(cu.cu);
            cs.setDirty(cl, true);
        }
        finally {
            unLock();
        }
    }
    
    
    private int find(Cu cu, ItemPointer ip, int desiredLevel, boolean isExclusive) {
        return find(cu.cu, ip, desiredLevel, isExclusive);
    }
    
    
    /**
     * Leaves ipB in the Cell at desiredLevel that covers cu and returns the prefix length found
     * there. Each pass asks the levels from desiredLevel upward until one answers with -1 or more.
     * A result of 0 or more above desiredLevel loads the child below through makeChildPair; -1
     * means the found Cell isn't in memory yet, so it is read. Each pass ends after the wait and
     * the search restarts from desiredLevel.
     */
    int find(char[] cu, ItemPointer ipB, int desiredLevel, boolean isExclusive) {
        for (;;) {
            if (cu == null) exc("null cu");
            int level, rslt = 0;
            for (level=desiredLevel; level<nBMetaTrees; ++level) {
                BMetaTree bmTree = bMetaTrees[level];
                rslt = bmTree.find(cu, ipB);
                if (rslt >= -1) { break; }
            }
            if (level >= nBMetaTrees) exc("no root found");
            Cell clB = ipB.cl;
            if (clB == null) exc("null Cell found");
            if (clB.getLevel() != level) exc("clB.getLevel()!=level");
            if (rslt >=0) {
                if (level == desiredLevel) return rslt;
                if (level < desiredLevel) exc("level<desiredLevel");
                // On an exact match ipB steps past the item, since makeChildPair steps back one
                // item before following it.
                if (rslt == cu[0]) ipB.nextItem();

                // Create or locate the child Cell one level lower,
                // then wait for it to be read in.
                //
                Cell clBLower = makeChildPair(ipB, level);
                io.read(clBLower);
                waitForIO(clBLower, isExclusive);
            }
            else {
                // Register or locate the I/O block, then wait for it to arrive.
                io.read(clB);
                waitForIO(clB, isExclusive);
            }
        }
    }
    
    
    /**
     * Both ends are estimated under one hold of the lock, so the difference comes from a single
     * tree state.
     */
    public long getAbsolutePositionDifference(Cu cuStart, Cu cuEnd) throws IOException {
        try {
            lock();
            return getAbsolutePositionLocked(cuEnd) - getAbsolutePositionLocked(cuStart);
        }
        finally {
            unLock();
        }
    }
    
    
    /**
     * Static counters shared by all instances: makeChildPair counts its calls, and allocCellBlock
     * and freeCellBlock count blocks, reset at the start of each indexUpdate.
     */
    static int nMakeChildPairs;
    static long nAllocs;
    static long nFrees;
    static int iuCounter;

    
    static final boolean BACKGROUND_INDEX_UPDATER = false;
    
    
}
