/*
 * Drives the main window's upkeep features and then checks the database keys each one leaves:
 * batch-index setup and runs, stopping a batch, the indexing log dialog, unindexing a mail file,
 * and moving mail files. setUp writes a second mail file, Other, holding a single message from
 * erin, and indexes it. Every test therefore starts with that message indexed, on top of the
 * window and database the base class provides. Each assertion checks one key through DB.exists,
 * and each key is built as a one-character prefix followed by values.
 */
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Batch index, the indexing log, unindex and move mail files, from the main window. */
public class MailFileUpkeepTest extends IndexedWindowTest {

    /**
     * Full paths of the two mail files in the temporary folder. inbox is only computed here; this
     * class never writes the Inbox file.
     */
    String inbox, other;

    /**
     * One Netscape-style message whose Date and From give exactly the ERINS key below.
     */
    static final String OTHER =
        "From - Sat Mar  8 10:00:00 2003\nFrom: erin@example.com\nTo: alice@example.com\n"
        + "Subject: Other\nDate: 8 Mar 2003 10:00 GMT\n\nfrom the other file\n";

    @Before public void setUp() throws Exception {
        inbox = new File(tmp.getRoot(), "Inbox").getPath();
        other = Gui.writeMailFile(tmp.getRoot(), "Other", OTHER);
        // The status is cleared first, so waitForStatus sees this run's "Indexed" and not text
        // left from before.
        bb.tfStatus.setText("");
        bb.indexMailFile(other);
        Gui.waitForStatus(bb, "Indexed");
    }

    static final Cu ERINS = new Cu().append(MailFileParserTest.utc(2003, 3, 8, 10, 0, 0)).append("erin@example.com");

    boolean isIndexed(Cu message, String path) throws Exception {
        // The key links a message to the mail file at path: '\016', then the path, then '\001',
        // then the message.
        return DB.exists(bb.db, new Cu().append('\016').append(path).append('\001').append(message));
    }

    boolean hasMessage(Cu message) throws Exception {
        return DB.exists(bb.db, new Cu().append('#').append(message));
    }

    @Test public void setupBatchIndexThenBatchIndex() throws Exception {
        Gui.menu(bb, "File", "Setup Batch Index...");
        SetupBatchIndexDialog d = (SetupBatchIndexDialog)Gui.waitForDialog("Batch Mail File Indexing Setup");
        // Adding a file in the dialog inserts a key of ' ' followed by its path. Removing Other
        // deletes that key, so only the Inbox stays in the batch.
        for (String path : new String[] { inbox, other }) {
            d.tblFiles.setSelectedEntity(new Cu().append(path));
            Gui.press(d, "Add");
            assertTrue(DB.exists(bb.db, new Cu().append(' ').append(path)));
        }
        d.tblBatch.setSelectedEntity(new Cu().append(other));
        Gui.press(d, "Remove");
        assertFalse(DB.exists(bb.db, new Cu().append(' ').append(other)));
        Gui.press(d, "Close");

        // Alice's message leaves the Inbox and a new one arrives; the Other file is not in the batch.
        String more = "From - Sun Mar  9 10:00:00 2003\nFrom: frank@example.com\nDate: 9 Mar 2003 10:00 GMT\n\nnew\n";
        // The Inbox is rewritten from its second message on, which drops Alice's message, and a
        // message from frank is appended.
        Gui.writeMailFile(tmp.getRoot(), "Inbox", Gui.MAIL_FILE.substring(Gui.MAIL_FILE.indexOf("From - Wed")) + more);
        // Other is emptied, but since it is not in the batch, Erin's message must survive the run.
        Gui.writeMailFile(tmp.getRoot(), "Other", "");
        bb.tfStatus.setText("");
        Gui.menu(bb, "File", "Batch Index");
        Gui.waitForStatus(bb, "Indexed");
        assertFalse(hasMessage(Gui.ALICES));
        assertTrue(hasMessage(new Cu().append(MailFileParserTest.utc(2003, 3, 9, 10, 0, 0)).append("frank@example.com")));
        assertTrue(hasMessage(ERINS));
    }

    @Test public void stopStopsTheBatch() throws Exception {
        // 30000 messages keep the batch busy long enough for Stop to land mid-run.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 30000; i++)
            sb.append("From - Sat Mar  8 10:00:00 2003\nFrom: m" + i + "@example.com\nDate: 8 Mar 2003 10:00 GMT\n\nbody\n");
        String big = Gui.writeMailFile(tmp.getRoot(), "Big", sb.toString());
        // Both files are put in the batch by inserting their ' ' keys directly, without the setup
        // dialog.
        bb.db.insert(new Cu().append(' ').append(big));
        bb.db.insert(new Cu().append(' ').append(other));
        Gui.writeMailFile(tmp.getRoot(), "Other", "");
        bb.tfStatus.setText("");
        Gui.menu(bb, "File", "Batch Index");
        // Waits until the status starts with "Indexing", so Stop is pressed while the run is
        // going.
        Gui.waitFor("indexing", () -> bb.tfStatus.getText().startsWith("Indexing"));
        Gui.press(bb, "Stop");
        Gui.waitForStatus(bb, "Stopped.");
        // Other was emptied before the run, so Erin's message still being indexed shows that Other
        // was not reindexed once stopped.
        assertTrue(hasMessage(ERINS));
    }

    @Test public void indexingLogDescriptionAndClear() throws Exception {
        Gui.menu(bb, "File", "Indexing Log...");
        IndexingLogDialog d = (IndexingLogDialog)Gui.waitForDialog("Indexing Log");
        // Two runs, the last selected: the Other file's.
        Cu entry = d.tbl.getSelectedEntity();
        // A log entry's attributes sit under '\026' followed by the entry that the table selects.
        Cu cu = new Cu().append('\026').append(entry);
        assertEquals(other, DB.readStringAttribute(bb.db, cu, MailFileIndexer.LOG_PATH, ""));
        assertEquals(1, DB.readLongAttribute(bb.db, cu, MailFileIndexer.LOG_MESSAGES, -1));
        assertEquals(1, DB.readLongAttribute(bb.db, cu, MailFileIndexer.LOG_NEW_MESSAGES, -1));
        // The earlier run is the one with one unindexable message. doDown then goes back to
        // Other's run, so the description lands on that entry.
        d.tbl.doUp();
        Cu first = new Cu().append('\026').append(d.tbl.getSelectedEntity());
        assertEquals(1, DB.readLongAttribute(bb.db, first, MailFileIndexer.LOG_UNINDEXABLE_MESSAGES, -1));
        d.tbl.doDown();

        d.tfDescription.dispatchEvent(new KeyEvent(d.tfDescription, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_W, 'w'));
        Gui.type(d.tfDescription, "weekly");
        // The typed description is stored on the entry as attribute '\023'.
        assertEquals("weekly", DB.readStringAttribute(bb.db, cu, '\023', ""));

        Gui.press(d, "Clear");
        Gui.press(Gui.waitForDialog("Clear Indexing Log"), "OK");
        // After the confirmation, no key starting with '\026' is left, because first returns -1.
        Gui.waitFor("log cleared", () -> bb.db.first(new Cu().append('\026'), 1) == -1);
        Gui.press(d, "OK");
        Gui.waitFor("log closed", () -> Gui.findDialog("Indexing Log") == null);

        String path = bb.infDBFilePath;
        bb.closeInfinityDB();
        // Reopened with the same arguments that, in MainWindowTest, leave no writeable file open,
        // so Clear now leads to the "File not Writeable" dialog.
        bb.openInfinityDB(path, false, false);
        Gui.menu(bb, "File", "Indexing Log...");
        d = (IndexingLogDialog)Gui.waitForDialog("Indexing Log");
        Gui.press(d, "Clear");
        Gui.press(Gui.waitForDialog("File not Writeable"), "OK");
    }

    @Test public void unindexMailFile() throws Exception {
        // Both messages are put in Work, so the test can show that unindexing removes only the
        // Inbox message's category entry.
        BBase.categorize(bb.db, Gui.ALICES, "Work", true, false);
        BBase.categorize(bb.db, ERINS, "Work", true, false);
        Gui.menu(bb, "File", "Unindex Mail File...");
        UnindexDialog d = (UnindexDialog)Gui.waitForDialog("Unindex Mail File");
        d.tblFiles.setSelectedEntity(new Cu().append(inbox));
        Gui.press(d, "Unindex");
        // Unindexing the Inbox removes its messages, their categories, and the address keys that
        // point to them.
        assertFalse(hasMessage(Gui.ALICES));
        assertFalse(hasMessage(Gui.BOBS));
        assertFalse(Gui.isInCategory(bb, Gui.ALICES, "Work"));
        assertFalse(DB.exists(bb.db, new Cu().append('\004').append("alice@example.com").append('\001').append(Gui.ALICES)));
        assertFalse(DB.exists(bb.db, new Cu().append('\007').append("dave@example.com").append('\001').append(Gui.ALICES)));
        // Erin's message from Other keeps everything, including the '\007' key for alice that
        // points to it.
        assertTrue(hasMessage(ERINS));
        assertTrue(Gui.isInCategory(bb, ERINS, "Work"));
        assertTrue(DB.exists(bb.db, new Cu().append('\007').append("alice@example.com").append('\001').append(ERINS)));
        Gui.press(d, "Close");
    }

    @Test public void moveMailFiles() throws Exception {
        File moved = tmp.newFolder("moved");
        Gui.menu(bb, "File", "Move Mail Files...");
        MoveMailFilesDialog d = (MoveMailFilesDialog)Gui.waitForDialog("Move Mail Files");
        String newInbox = new File(moved, "Inbox").getPath();
        // The file is moved on disk first. Change then rewrites the index keys from the old path
        // to the new one.
        new File(inbox).renameTo(new File(newInbox));
        Gui.type(d.tbl, inbox);
        Gui.type(d.tfTo, newInbox);
        Gui.press(d, "Change");
        assertTrue(isIndexed(Gui.BOBS, newInbox));
        assertFalse(isIndexed(Gui.BOBS, inbox));

        // A prefix changed for several files.
        String root = tmp.getRoot().getPath() + File.separator;
        String archive = root + "archive" + File.separator;
        new File(archive + "moved").mkdirs();
        new File(newInbox).renameTo(new File(archive + "moved", "Inbox"));
        new File(other).renameTo(new File(archive, "Other"));
        Gui.type(d.tbl, root);
        Gui.type(d.tfTo, archive);
        Gui.press(d, "Change Prefixes");
        assertTrue(isIndexed(ERINS, archive + "Other"));
        assertTrue(isIndexed(Gui.BOBS, archive + "moved" + File.separator + "Inbox"));
        assertFalse(isIndexed(ERINS, other));
        Gui.press(d, "Close");

        // Messages are read from the new place.
        Gui.click(bb.view[3].button);
        bb.view[3].leftTable.setSelectedEntity(new Cu().append(archive + "moved" + File.separator + "Inbox"));
        Gui.click(bb.arrowButtons.btnEnd);
        Gui.waitFor("read from the new place", () -> bb.messageDisplay.ta.getText().contains("noon works"));
    }
}
