import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InfinityDBTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static Cu key(int i) {
        return new Cu().append("k").append((long)i);
    }

    static int count(InfinityDB db) throws IOException {
        Cu cu = new Cu();
        Cu previous = new Cu();
        int n = 0;
        while (db.next(cu, 0) != -1) {
            if (cu.compare(Cu.cuInfinity) == 0) break;
            if (n > 0) assertTrue("ascending", cu.compare(previous) > 0);
            previous.copyFrom(cu);
            n++;
        }
        return n;
    }

    @Test public void createInsertCommitReopenReadsBackInOrder() throws IOException {
        String path = tmp.newFile("a.bbay").getPath();
        InfinityDB db = InfinityDB.create(path, true);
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
            if (round % 10 == 9) { db.close(); db = InfinityDB.open(path, true); }
            for (int i = 0; i < 3000; i++) db.insert(key(round * 3000 + i));
            for (int i = 0; i < 3000; i++) db.delete(key(round * 3000 + i));
            for (int i = 0; i < 200; i++) db.insert(key(i));
            db.commit();
            if (round == 15) sizeAfterWarmUp = new File(path).length();
        }
        db.close();
        long size = new File(path).length();
        assertTrue("file grew from " + sizeAfterWarmUp + " to " + size, size <= sizeAfterWarmUp + Cell.MAX_STORAGE_BYTES);
        DBValidityTest.validityTest(0, false, path);
        db = InfinityDB.open(path, false);
        assertEquals(200, count(db));
        db.close();
    }

    @Test public void corruptFilesAreRefused() throws IOException {
        File f = tmp.newFile("e.bbay");
        java.nio.file.Files.write(f.toPath(), new byte[200]);
        try { InfinityDB.open(f.getPath(), false); fail(); } catch (FileTypeException expected) {}
        try { InfinityDB.open(f.getPath() + ".none", false); fail(); } catch (java.io.FileNotFoundException expected) {}
    }

    @Test public void bulkBuiltFileEnumeratesEveryItem() throws IOException {
        String path = tmp.newFile("f.bbay").getPath();
        NewInfinityDBItemOutput out = new NewInfinityDBItemOutput(path);
        for (int i = 0; i < 20000; i++) out.writeItem(key(i));
        out.close();
        InfinityDB db = InfinityDB.open(path, false);
        assertEquals(20000, count(db));
        db.close();
        DBValidityTest.validityTest(0, false, path);
    }
}
