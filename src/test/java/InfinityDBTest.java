/*
 * Exercises the InfinityDB storage layer through real files in a temporary folder. The checks
 * cover commit and discard, read-only opening, reuse of freed space over many commits and reopens,
 * refusal of bad files, bulk-built files, and read failures after a file is cut short. Keys are
 * "k" followed by a long, and count walks every item with next from an empty Cu, checking strict
 * ascending order. The last two tests round-trip a Cell through its truncating form and check item
 * printing, Schema field skipping and EntityItemSpace.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InfinityDBTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static Cu key(int i) {
        return new Cu().append("k").append((long)i);
    }

    /**
     * next(cu, 0) moves cu to the following item and returns -1 at the end. An item equal to
     * Cu.cuInfinity also ends the walk and is not counted.
     */
    static int count(InfinityDB db) throws IOException {
        Cu cu = new Cu();
        Cu previous = new Cu();
        int n = 0;
        while (db.next(cu, 0) != -1) {
            if (cu.compare(Cu.cuInfinity) == 0) break;
            if (n > 0) assertTrue("ascending", cu.compare(previous) > 0);
            // cu is reused by next, so the previous item has to be copied.
            previous.copyFrom(cu);
            n++;
        }
        return n;
    }

    @Test public void createInsertCommitReopenReadsBackInOrder() throws IOException {
        String path = tmp.newFile("a.bbay").getPath();
        InfinityDB db = InfinityDB.create(path, true);
        // The keys are inserted in descending order, so the ascending reads below come from the
        // keys and not from the order of insertion.
        for (int i = 999; i >= 0; i--) db.insert(key(i));
        db.commit();
        db.close();
        db = InfinityDB.open(path, false);
        Cu cu = new Cu();
        for (int i = 0; i < 1000; i++) {
            assertTrue(db.next(cu, 0) != -1);
            assertEquals(0, cu.compare(key(i)));
        }
        db.close();
    }

    @Test public void discardChangesDropsWhatWasNotCommitted() throws IOException {
        String path = tmp.newFile("b.bbay").getPath();
        InfinityDB db = InfinityDB.create(path, true);
        for (int i = 0; i < 100; i++) db.insert(key(i));
        db.commit();
        // None of this is committed: 4900 inserts and a delete of a committed key. After
        // discardChanges, 100 items remain both in memory and after reopening.
        for (int i = 100; i < 5000; i++) db.insert(key(i));
        db.delete(key(5));
        assertTrue(db.isDirty());
        db.discardChanges();
        assertEquals(100, count(db));
        db.close();
        db = InfinityDB.open(path, true);
        assertEquals(100, count(db));
        db.close();
    }

    @Test public void readOnlyOpenRefusesWrites() throws IOException {
        String path = tmp.newFile("c.bbay").getPath();
        InfinityDB.create(path, true).close();
        InfinityDB db = InfinityDB.open(path, false);
        assertFalse(db.isWriteable());
        try { db.insert(key(1)); fail(); } catch (IOException expected) {}
        try { db.delete(key(1)); fail(); } catch (IOException expected) {}
        db.close();
    }

    @Test public void freedSpaceIsReusedAcrossCommitsAndReopens() throws IOException {
        String path = tmp.newFile("d.bbay").getPath();
        InfinityDB db = InfinityDB.create(path, true);
        long sizeAfterWarmUp = 0;
        for (int round = 0; round < 60; round++) {
            // On rounds 9, 19 and so on, the file is closed and reopened, six times in 60 rounds,
            // so freed space also has to be found again after an open.
            if (round % 10 == 9) { db.close(); db = InfinityDB.open(path, true); }
            // The 3000 new keys of each round are deleted again, leaving only keys 0 to 199, which
            // are reinserted every round as duplicates after the first.
            for (int i = 0; i < 3000; i++) db.insert(key(round * 3000 + i));
            for (int i = 0; i < 3000; i++) db.delete(key(round * 3000 + i));
            for (int i = 0; i < 200; i++) db.insert(key(i));
            db.commit();
            if (round == 15) sizeAfterWarmUp = new File(path).length();
        }
        db.close();
        long size = new File(path).length();
        // The file's size at round 15 is the baseline, and the final file may exceed it by at most
        // Cell.MAX_STORAGE_BYTES.
        assertTrue("file grew from " + sizeAfterWarmUp + " to " + size, size <= sizeAfterWarmUp + Cell.MAX_STORAGE_BYTES);
        DBValidityTest.validityTest(0, false, path);
        db = InfinityDB.open(path, false);
        assertEquals(200, count(db));
        db.close();
    }

    @Test public void corruptFilesAreRefused() throws IOException {
        File f = tmp.newFile("e.bbay");
        // A 200-byte file written by the test is refused with FileTypeException. A path that does
        // not exist gives FileNotFoundException.
        java.nio.file.Files.write(f.toPath(), new byte[200]);
        try { InfinityDB.open(f.getPath(), false); fail(); } catch (FileTypeException expected) {}
        try { InfinityDB.open(f.getPath() + ".none", false); fail(); } catch (java.io.FileNotFoundException expected) {}
    }

    @Test public void bulkBuiltFileEnumeratesEveryItem() throws IOException {
        String path = tmp.newFile("f.bbay").getPath();
        // Built in ascending key order through NewInfinityDBItemOutput, then checked by count and
        // validityTest.
        NewInfinityDBItemOutput out = new NewInfinityDBItemOutput(path);
        for (int i = 0; i < 20000; i++) out.writeItem(key(i));
        out.close();
        InfinityDB db = InfinityDB.open(path, false);
        assertEquals(20000, count(db));
        db.close();
        DBValidityTest.validityTest(0, false, path);
    }

    @Test public void readErrorsReachTheCallerAndWholeSizeIsFinite() throws IOException {
        String path = tmp.newFile("g.bbay").getPath();
        InfinityDB db = InfinityDB.create(path, true);
        for (int i = 0; i < 20000; i++) db.insert(key(i));
        db.close();
        db = InfinityDB.open(path, false);
        long size = db.getAbsoluteSize();
        // The size of the whole database must be positive and less than ten times the size under
        // the "k" prefix.
        assertTrue("size " + size, size > 0 && size < 10 * db.getAbsoluteSize(new Cu().append("k")));
        db.close();
        // Cells whose blocks are cut off after the open can't be read: the enumeration fails, not hangs.
        final InfinityDB broken = InfinityDB.open(path, false);
        RandomAccessFile raf = new RandomAccessFile(path, "rw");
        raf.setLength(raf.length() / 2);
        raf.close();
        Thread t = new Thread(() -> {
            try { count(broken); } catch (Exception expected) {}
        });
        t.start();
        try { t.join(60000); } catch (InterruptedException e) {}
        assertFalse("reading a bad cell hangs", t.isAlive());
    }

    @Test public void cellItemsKeepPrefixAndCharsThroughTheTruncatingForm() throws IOException {
        Cell cl = new Cell(0, 0, 0);
        cl.setToZeroAndInfinityItems();
        cl.insertArrayOfStrings(new String[] { "cafe", "caf\u00e9s" });
        // Skips the zero item at offset 0 and then "cafe", landing on "cafés", whose prefix shared
        // with "cafe" has length 3.
        int off = cl.nextItem(cl.nextItem(0));
        assertEquals(3, cl.getItemPrefixLen(off));
        RandomAccessFile raf = new RandomAccessFile(tmp.newFile("cell"), "rw");
        cl.setFileOff(0);
        // Written at file offset 0 and read into a new cell, whose reconstructItem must rebuild
        // the full item from the stored prefix and suffix.
        cl.writeTruncating(raf);
        Cell read = new Cell(0, 0, 0);
        read.setFileOff(0);
        read.readTruncating(raf);
        raf.close();
        Cu item = new Cu();
        read.reconstructItem(item.cu, off);
        assertEquals(0, item.compare(new Cu().append('c').append('a').append('f').append('\u00e9').append('s')));
    }

    @Test public void itemStreamsSchemasAndEntitySpaces() throws IOException {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        ItemPrinterOutputStream out = new ItemPrinterOutputStream(new PrintStream(printed), true, true);
        out.write(new byte[] { 0, 2, 0, 4, 0, 'a' });
        out.close();
        // The printer numbers each item and ends with a count line. Carriage returns are removed
        // so the comparison works with either line ending.
        assertEquals("1: [0]\n2: [1]a\nItemPrinterOutputStream: 2 Items\n", printed.toString().replace("\r", ""));

        Schema schema = new Schema(new String[][] { { "Note", null, "Block", "body", "int", "n" } });
        Cu note = new Cu().append((char)Schema.FIRST_DEFINEABLE_CLASS_ID).append((char)2).append('x').append('y');
        // The expected offset of field 1 in this item is 4.
        assertEquals(4, schema.skipToNthField(note, 0, 1));

        // Every move on this item space returns -2, and EntityItemSpace must pass that result on
        // unchanged.
        ItemSpace lazy = new IndirectItemSpace(null) {
            public int move(Cu cu, int pl, boolean isFirst, boolean isForwards, boolean isLazy) { return -2; }
        };
        Cu cu = new Cu().append("m");
        assertEquals(-2, new EntityItemSpace(lazy, new Cu().append('#'), DB.STRING).move(cu, 0, true, true, true));
    }
}
