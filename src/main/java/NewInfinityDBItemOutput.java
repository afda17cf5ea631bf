/*
 * Writes a sorted stream of items into a new file as a multi-level tree of cells. Each level holds
 * a cell being filled and one pending item. Each write inserts the previous pending item into the
 * level's cell. When a cell is full, indexAndFlush allocates file space, sends the cell's first
 * item and its file offset up one level as an index entry, writes the cell and empties it. close
 * works up the levels, padding each with the infinity item, until it writes a cell as the root and
 * records its offset in the file header.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class NewInfinityDBItemOutput implements ItemOutput {

    static final int MAX_LEVELS = 100;
    RandomAccessFile raf;
    Cell cells[] = new Cell[MAX_LEVELS];
    Cu cuLasts[] = new Cu[MAX_LEVELS];
    long fileOffLasts[] = new long[MAX_LEVELS];
    DBBlockAllocator dbba;
    long nItems;

    /**
     * At each level, close flushes a cell that holds more than one item and writes two infinity
     * items. It then either writes the cell as the root, with the header, and closes the file, or
     * flushes the cell into the next level and repeats there.
     */
    public void close() throws IOException {
        int level = 0;
        while (true) {
            Cell cl = cells[level];
            if (!cl.hasZeroOrOneItem()) {
                indexAndFlush(cl, level);
            }
            writeItem(Cu.cuInfinity, level, 0L);
            writeItem(Cu.cuInfinity, level, 0L);
            if (cl.hasZeroItem()) {
                cl.setBlockPointer(dbba.alloc(cl.lengthForWrite()));
                cl.write(raf);
                InfinityDB.writeFileHeader(raf, cl.getFileOff(), 0L, 1L, dbba.getEndFileOff());
                raf.close();
                return;
            }
            indexAndFlush(cl, level);
            level++;
        }
    }

    /**
     * Deletes any file of that name, writes a header to reserve its space, starts block allocation
     * right after the header, and writes the zero item first.
     */
    NewInfinityDBItemOutput(String fileName) throws IOException {
        File file = new File(fileName);
        file.delete();
        raf = new RandomAccessFile(file, "rw");
        InfinityDB.writeFileHeader(raf, 0L, 0L, 0L, InfinityDB.FILE_HEADER_LENGTH_BYTES);
        dbba = new DBBlockAllocator(raf, 0L, InfinityDB.FILE_HEADER_LENGTH_BYTES);
        writeItem(Cu.cuZero);
    }

    private void initStackLevelIfNecessary(int level) {
        if (cells[level] != null)
            return;
        // Index levels carry a 4-byte block pointer per item.
        int dataLen = level != 0 ? Cell.BITEM_DATA_LENGTH : 0;
        cells[level] = new Cell(dataLen, level, 0);
        cells[level].setCommitNumber(1L);
        cuLasts[level] = new Cu();
    }

    /**
     * The cell must get its file offset before the index entry is made, because the next level up
     * records that offset alongside the cell's first item.
     */
    private void indexAndFlush(Cell cl, int level)
      throws IOException {
        cl.setBlockPointer(dbba.alloc(cl.lengthForWrite()));
        Cu cuFirstItem = new Cu();
        cl.getFirstItem(cuFirstItem);
        writeItem(cuFirstItem, level + 1, cl.getFileOff());
        cl.write(raf);
        cl.setEmpty();
    }

    /**
     * Every call is counted, even the empty and infinity items, which are dropped without being
     * written.
     */
    public void writeItem(Cu cu) throws IOException {
        nItems++;
        if (cu.length() == 0 || cu.compare(Cu.cuInfinity) == 0)
            return;
        else {
            writeItem(cu, 0, 0L);
            return;
        }
    }

    /**
     * The new item only becomes the level's pending item; the one it replaces is inserted now, so
     * a level's last item stays pending until the next write or close. If the cell is full, it is
     * flushed and the insert is tried once more, and a second failure throws.
     */
    private void writeItem(Cu cu, int level, long fileOff)
      throws IOException {
        if (cu.length() == 0)
            return;
        initStackLevelIfNecessary(level);
        Cell cl = cells[level];
        if (cuLasts[level].length() != 0) {
            Cu cuLast = cuLasts[level];
            long fileOffLast = fileOffLasts[level];
            if (!cl.insert(cuLast, null, fileOffLast)) {
                indexAndFlush(cl, level);
                if (!cl.insert(cuLast, null, fileOffLast))
                    exc("cl.insert() failed after indexAndFlush(cl)");
            }
        }
        cuLasts[level].copyFrom(cu);
        fileOffLasts[level] = fileOff;
    }

    long getNItems() {
        return nItems;
    }

    void exc(String s) {
        throw new RuntimeException(s);
    }

}
