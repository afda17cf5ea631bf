import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Exports items stored in a StaticInfinityDB file.
 */
class StaticInfinityDBToItemOutput
{
    /**
     * Deepest tree this exporter can walk, since levels index the per-level arrays.
     */
    static final int MAX_LEVELS = 100;

    RandomAccessFile raf;

    ItemOutput out;

    Cell[] cls;

    Cu[] cus;

    long nItems;

    /**
     * opens the file and export contents with the specified output.
     */
    StaticInfinityDBToItemOutput
        (
            String fileName,
            ItemOutput out
        ) throws IOException
    {
        raf = new RandomAccessFile(fileName, "r");

        this.out = out;

        // One reusable Cell and Cu per tree level.

        cls = new Cell[MAX_LEVELS];
        cus = new Cu[MAX_LEVELS];

        int i = 0;
        do
        {
            cls[i] = new Cell(0, 0, 0);
            cus[i] = new Cu();
        }
        while (++i < MAX_LEVELS);

        // --------------------------------------------------
        // Enum all the items and feed them to the supplied output.
        // --------------------------------------------------

        try
        {
            synchronized (raf)
            {
                // root cell file offset is stored at offset 16

                raf.seek(InfinityDB.ROOT_FILE_OFF_FILE_OFF);
                // Read as a big-endian long, as RandomAccessFile.readLong does.
                long rootFileOff = raf.readLong();

                Cell clRoot = new Cell(0, 0, 0);
                clRoot.setFileOff(rootFileOff);
                clRoot.read(raf);

                int rootLevel = clRoot.getLevel();

                // The whole export runs inside the constructor, and the file and out are closed
                // once every item is written, or on an error.
                enumCell(rootFileOff, rootLevel);
            }

        }
        finally
        {
            raf.close();
            out.close();
        }
    }

    void enumCell(long fileOff, int level) throws IOException
    {
        // Each depth uses its own level's Cell, so reading a child never overwrites the parent
        // cell still being scanned.
        Cell cl = cls[level];
        Cu cu = cus[level];

        cl.setFileOff(fileOff);
        cl.read(raf);

        int off = 0;
        while (off < cl.getEnd())
        {
            // Level 0 cells hold the items and higher levels hold child cell offsets. A zero
            // offset ends the scan of that cell.
            if (level == 0)
            {
                cl.suffixToCu(cu, off);
                out.writeItem(cu);
                nItems++;
            }
            else
            {
                long fo = cl.getBItemFileOff(off);
                if (fo == 0) break;
                enumCell(fo, level - 1);
            }

            off = cl.nextItem(off);
        }
    }

    long getNItems()
    {
        return nItems;
    }
}
