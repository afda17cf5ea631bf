import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Allocates the variable-length blocks of an InfinityDB file. Space comes from the free extents
 * first, otherwise from the end of the file, which is extended at once. A block freed while the
 * header on disk may still point at it (isProtected) is not reused until a later commit. At commit
 * the free extents are written as one record, byte type 2, int record length, int n, then n times
 * (long fileOff, int length), in space that the old header does not reference; its offset goes
 * into the header.
 */
class DBBlockAllocator {

    static final byte FREE_LIST_RECORD_TYPE = 2;
    static final int FREE_LIST_RECORD_HEADER_BYTES = 9;
    static final int FREE_LIST_ENTRY_BYTES = 12;

    private RandomAccessFile raf;
    private long endFileOff;
    // Reusable extents, file offset to length, coalesced.
    private TreeMap<Long, Integer> freeExtents = new TreeMap<Long, Integer>();
    // Freed since the last commit while the header on disk may still reference them.
    private ArrayList<BlockPointer> protectedFrees = new ArrayList<BlockPointer>();
    // Freed before the last commit; reusable from the next commit on.
    private ArrayList<BlockPointer> heldFrees = new ArrayList<BlockPointer>();
    private long freeListHeadFileOff;
    private int freeListRecordLength;
    private boolean isChanged;

    DBBlockAllocator(RandomAccessFile raf, long freeListHeadFileOff, long endFileOff)
        throws IOException
    {
        this.raf = raf;
        this.endFileOff = endFileOff;
        this.freeListHeadFileOff = freeListHeadFileOff;
        if (freeListHeadFileOff == 0)
            return;
        synchronized (raf) {
            raf.seek(freeListHeadFileOff);
            if (raf.readByte() != FREE_LIST_RECORD_TYPE)
                throw new FileCorruptedException("bad free list record type");
            freeListRecordLength = raf.readInt();
            int n = raf.readInt();
            if (n < 0 || freeListRecordLength < FREE_LIST_RECORD_HEADER_BYTES + n * FREE_LIST_ENTRY_BYTES)
                throw new FileCorruptedException("bad free list record length");
            for (int i = 0; i < n; i++) {
                long off = raf.readLong();
                int len = raf.readInt();
                if (off < InfinityDB.FILE_HEADER_LENGTH_BYTES || len <= 0 || off + len > endFileOff)
                    throw new FileCorruptedException("free list extent outside the file: " + off + "," + len);
                addFreeExtent(off, len);
            }
        }
        if (freeListHeadFileOff < InfinityDB.FILE_HEADER_LENGTH_BYTES
                || freeListHeadFileOff + freeListRecordLength > endFileOff)
            throw new FileCorruptedException("free list record outside the file");
    }

    synchronized BlockPointer alloc(int length) throws IOException {
        isChanged = true;
        for (Map.Entry<Long, Integer> e : freeExtents.entrySet()) {
            int extentLength = e.getValue();
            if (extentLength < length)
                continue;
            long off = e.getKey();
            freeExtents.remove(off);
            if (extentLength > length)
                freeExtents.put(off + length, extentLength - length);
            return new BlockPointer(off, length);
        }
        long off = endFileOff;
        endFileOff += length;
        synchronized (raf) {
            // Blocks may be written shorter than allocated, so the file is extended here to make
            // endFileOff in the header always lie within it.
            if (raf.length() < endFileOff)
                raf.setLength(endFileOff);
        }
        return new BlockPointer(off, length);
    }

    synchronized void free(BlockPointer bp, boolean isProtected) throws IOException {
        int length = bp.getLength();
        if (length < 0)
            length = allocatedLength(bp.getFileOff());
        isChanged = true;
        if (isProtected)
            protectedFrees.add(new BlockPointer(bp.getFileOff(), length));
        else
            addFreeExtent(bp.getFileOff(), length);
    }

    /**
     * Writes the free list for the header about to be written and returns its file offset, or 0
     * when there is none.
     */
    synchronized long commit() throws IOException {
        if (!isChanged)
            return freeListHeadFileOff;
        // Blocks held since the commit before are unreferenced on disk now. Those freed since are
        // held one commit more, but the new header no longer references them, so they are listed
        // as free in the record written here.
        for (BlockPointer bp : heldFrees)
            addFreeExtent(bp.getFileOff(), bp.getLength());
        heldFrees = protectedFrees;
        protectedFrees = new ArrayList<BlockPointer>();
        if (freeListHeadFileOff != 0)
            heldFrees.add(new BlockPointer(freeListHeadFileOff, freeListRecordLength));
        int n = freeExtents.size() + heldFrees.size();
        if (n == 0) {
            freeListHeadFileOff = 0;
            freeListRecordLength = 0;
        } else {
            BlockPointer record = alloc(FREE_LIST_RECORD_HEADER_BYTES + n * FREE_LIST_ENTRY_BYTES);
            freeListHeadFileOff = record.getFileOff();
            freeListRecordLength = record.getLength();
            writeFreeList();
        }
        isChanged = false;
        return freeListHeadFileOff;
    }

    synchronized long getEndFileOff() {
        return endFileOff;
    }

    /**
     * A cell read from disk does not know its block length. It was allocated for the encoded
     * length of its chars, which counts a 0 char as two bytes where one is written, so the
     * block's chars are decoded and counted again.
     */
    private int allocatedLength(long fileOff) throws IOException {
        synchronized (raf) {
            int length = Cell.lengthAsWritten(raf, fileOff);
            byte[] bytes = new byte[length - Cell.HEADER_STORAGE_BYTES];
            raf.seek(fileOff + Cell.HEADER_STORAGE_BYTES);
            raf.readFully(bytes);
            char[] chars = new char[bytes.length];
            int n = UTF.decode(chars, bytes, 0, bytes.length);
            return Cell.HEADER_STORAGE_BYTES + UTF.compressedLength(chars, 0, n);
        }
    }

    private void writeFreeList() throws IOException {
        ArrayList<BlockPointer> all = new ArrayList<BlockPointer>(heldFrees);
        for (Map.Entry<Long, Integer> e : freeExtents.entrySet())
            all.add(new BlockPointer(e.getKey(), e.getValue()));
        synchronized (raf) {
            raf.seek(freeListHeadFileOff);
            raf.writeByte(FREE_LIST_RECORD_TYPE);
            raf.writeInt(freeListRecordLength);
            raf.writeInt(all.size());
            for (Iterator<BlockPointer> i = all.iterator(); i.hasNext(); ) {
                BlockPointer bp = i.next();
                raf.writeLong(bp.getFileOff());
                raf.writeInt(bp.getLength());
            }
        }
    }

    private void addFreeExtent(long off, int length) {
        Map.Entry<Long, Integer> before = freeExtents.floorEntry(off);
        if (before != null && before.getKey() + before.getValue() == off) {
            off = before.getKey();
            length += before.getValue();
            freeExtents.remove(off);
        }
        Integer afterLength = freeExtents.get(off + length);
        if (afterLength != null) {
            freeExtents.remove(off + length);
            length += afterLength;
        }
        freeExtents.put(off, length);
    }

}
