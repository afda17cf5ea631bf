/*
 * Starts the whole program on a temporary folder and drives it through menus and dialogs. It
 * covers the agreement dialogs and quitting, File New, Save, Close, Open and Exit with the save
 * prompts, indexing a mail file and browsing it by name and by file, and refusing a non-mail file
 * and reindexing a changed one. Exits are caught by ExitCatcher, which stores the status in
 * exitStatus and throws, and tests wait for that status to become 0. tearDown removes the catcher,
 * restores user.dir and closes every window, so one test's state does not reach the next. Every
 * test is skipped when there is no display.
 */
import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.security.Permission;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The start, the File menu, indexing a mail file, browsing and Help, from the main window. */
public class MainWindowTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The field is volatile because it is set on whichever thread calls exit and polled by waitFor
     * on the test thread. -1 means no exit has happened yet.
     */
    static volatile int exitStatus = -1;
    /**
     * Captured when the test object is built, so tearDown can put it back.
     */
    String userDir = System.getProperty("user.dir");

    /** Turns System.exit into an exception, so that a test can see that the program exits. */
    static class ExitCatcher extends SecurityManager {
        /**
         * Allows every other permission, so only exiting is changed.
         */
        public void checkPermission(Permission p) {}
        public void checkExit(int status) {
            // The status is stored before the throw, so the exit is blocked but still visible to
            // the test.
            exitStatus = status;
            throw new SecurityException("exit " + status);
        }
    }

    @Before public void setUp() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        exitStatus = -1;
    }

    @After public void tearDown() {
        System.setSecurityManager(null);
        System.setProperty("user.dir", userDir);
        Gui.closeAll();
    }

    /** Whether any key starts with cu. */
    static boolean exists(BBase bb, Cu cu) throws Exception {
        return bb.db.first(new Cu(cu), cu.length()) != -1;
    }

    @SuppressWarnings("removal")
    @Test public void startShowsTheAgreementAndQuitExits() throws Exception {
        BBase bb = Gui.start(tmp.getRoot());
        assertEquals("BoilerBase", bb.getTitle());
        // The catcher is installed only after start, so only later exits are caught.
        System.setSecurityManager(new ExitCatcher());
        Gui.menu(bb, "Help", "About BoilerBase...");
        Gui.press(Gui.waitForDialog("About BoilerBase"), "Read Agreement");
        Gui.press(Gui.waitForDialog("BoilerBase End-User License Agreement"), "OK");
        Gui.press(Gui.waitForDialog("About BoilerBase"), "OK");
        Gui.menu(bb, "Help", "Read Agreement...");
        Gui.press(Gui.waitForDialog("BoilerBase End-User License Agreement"), "OK");
        // A second start, answered with Quit.
        new Thread() { public void run() { new BBase(new String[0]); } }.start();
        Gui.press(Gui.waitForDialog("Trial Period Agreement"), "Quit");
        Gui.waitFor("exit", () -> exitStatus == 0);
    }

    @SuppressWarnings("removal")
    @Test public void fileNewSaveCloseOpenAndExit() throws Exception {
        String path = new File(tmp.getRoot(), "a.bbay").getPath();
        BBase bb = Gui.start(tmp.getRoot());
        // Opened this way, the file is created on disk and is writeable.
        bb.openInfinityDB(path, true, true);
        assertTrue(new File(path).exists());
        assertTrue(bb.isAWriteableFileOpen());
        Cu cu = new Cu().append('\r').append("saved");
        bb.db.insert(cu);
        Gui.menu(bb, "File", "Save");
        // Save runs asynchronously, so the test waits until no dirty file is open.
        Gui.waitFor("save", () -> !bb.isADirtyFileOpen());
        bb.db.insert(new Cu().append('\r').append("unsaved"));
        Gui.menu(bb, "File", "Close");
        // Discard closes without saving, so "unsaved" must be missing on the next open.
        Gui.press(Gui.waitForDialog("Save Changes?"), "Discard");
        Gui.waitFor("close", () -> bb.idb == null);

        bb.openInfinityDB(path, false, false);
        // Opened this way, the file is not writeable.
        assertFalse(bb.isAWriteableFileOpen());
        assertTrue(exists(bb, cu));
        assertFalse(exists(bb, new Cu().append('\r').append("unsaved")));
        Gui.menu(bb, "File", "Close");
        Gui.waitFor("close", () -> bb.idb == null);

        bb.openInfinityDB(path, true, false);
        bb.db.insert(new Cu().append('\r').append("kept"));
        Gui.menu(bb, "File", "Close");
        // Cancel leaves the file open, with "kept" still unsaved.
        Gui.press(Gui.waitForDialog("Save Changes?"), "Cancel");
        assertNotNull(bb.idb);
        System.setSecurityManager(new ExitCatcher());
        Gui.menu(bb, "File", "Exit");
        // Saving at Exit writes "kept" before the exit, and the direct InfinityDB.open below
        // confirms it.
        Gui.press(Gui.waitForDialog("Save Changes?"), "Save");
        Gui.waitFor("exit", () -> exitStatus == 0);
        assertNull(bb.idb);
        InfinityDB db = InfinityDB.open(path, false);
        assertTrue(DB.exists(db, new Cu().append('\r').append("kept")));
        db.close();

        Properties settings = new Properties();
        // The settings file in the temporary root names the last index file opened.
        settings.load(new FileInputStream(new File(tmp.getRoot(), BBase.PROPERTIES_FILE_NAME)));
        assertEquals(path, settings.getProperty(BBase.LAST_INDEX_FILE_PROPERTY));

        exitStatus = -1;
        bb.openInfinityDB(path, true, false);
        // The close event is sent on the event thread, as a real close-box click would be, and it
        // must exit too.
        Gui.onEventThread(() -> bb.dispatchEvent(new WindowEvent(bb, WindowEvent.WINDOW_CLOSING)));
        Gui.waitFor("exit by the close box", () -> exitStatus == 0);
    }

    @Test public void indexMailFileThenBrowseAndRead() throws Exception {
        String mailFile = Gui.writeMailFile(tmp.getRoot(), "Inbox", Gui.MAIL_FILE);
        String path = new File(tmp.getRoot(), "b.bbay").getPath();
        // The database is created beforehand, so start can open it writeable.
        InfinityDB.create(path, true).close();
        BBase bb = Gui.start(tmp.getRoot(), path);
        assertTrue(bb.isAWriteableFileOpen());
        bb.indexMailFile(mailFile);
        Gui.waitForStatus(bb, "Indexed");
        // Gui.MAIL_FILE holds two indexable messages and one that cannot be indexed.
        assertTrue(bb.tfStatus.getText(), bb.tfStatus.getText().contains("2 messages, 2 new, 0 removed, 0 deleted, 1 unindexable"));

        // From: the senders; To: To and Cc recipients; Mail Files: the file.
        Gui.click(bb.view[1].button);
        assertEquals(1, bb.currentView);
        assertEquals("alice@example.com", bb.view[1].leftTable.getSelectedEntity().stringAt(0));
        // bob has a '\004' key but carol has none; carol appears only under '\007' with the other
        // recipients.
        assertTrue(exists(bb, new Cu().append('\004').append("bob@example.org")));
        assertFalse(exists(bb, new Cu().append('\004').append("carol@example.net")));
        for (String to : new String[] { "bob@example.org", "carol@example.net", "dave@example.com", "alice@example.com" })
            assertTrue(to, exists(bb, new Cu().append('\007').append(to)));
        assertTrue(exists(bb, new Cu().append('\016').append(mailFile)));

        // Selecting a name, then its message.
        bb.view[1].leftTable.setSelectedEntity(new Cu().append("bob@example.org"));
        // The message read is waited for first, so the caret check sees the finished text.
        bb.messageDisplay.ta.waitForReadToFinish();
        Gui.waitFor("message text", () -> bb.messageDisplay.ta.getText().contains("Yes, noon works."));
        // A one-element array lets the lambda on the event thread pass the caret back.
        final int[] caret = { -1 };
        EventQueue.invokeAndWait(() -> caret[0] = bb.messageDisplay.ta.getCaretPosition());
        assertEquals("the text shows from its start", 0, caret[0]);
        assertTrue(Gui.fieldTexts(bb.messageDisplay).containsAll(java.util.Arrays.asList(
                "bob@example.org", "Alice Smith <alice@example.com>", "Re: Lunch on Friday", mailFile)));
        // Header fields are shown in their own fields, so the text has no "Subject:" line until
        // the header is turned on.
        assertFalse(bb.messageDisplay.ta.getText().contains("Subject:"));
        bb.view[1].leftTable.setSelectedEntity(new Cu().append("alice@example.com"));
        Gui.waitFor("Cc in To", () -> Gui.fieldTexts(bb.messageDisplay).contains(
                "Bob <bob@example.org>, carol@example.net (Cc: dave@example.com)"));

        // The arrow buttons move through the Mail Files view's messages.
        Gui.click(bb.view[3].button);
        Gui.click(bb.arrowButtons.btnEnd);
        Gui.waitFor("last message", () -> bb.messageDisplay.ta.getText().contains("noon works"));
        Gui.click(bb.arrowButtons.btnUp);
        Gui.waitFor("first message", () -> bb.messageDisplay.ta.getText().contains("Shall we have lunch"));
        Gui.click(bb.arrowButtons.btnDown);
        Gui.waitFor("second message", () -> bb.messageDisplay.ta.getText().contains("noon works"));

        bb.cbShowHeader.setState(true);
        // In AWT, setState does not notify listeners, so the item event is dispatched by hand.
        bb.cbShowHeader.dispatchEvent(new ItemEvent(bb.cbShowHeader, ItemEvent.ITEM_STATE_CHANGED, "", ItemEvent.SELECTED));
        Gui.waitFor("the header", () -> bb.messageDisplay.ta.getText().contains("Subject: Re: Lunch on Friday"));
    }

    @Test public void indexMailFileRefusesOtherFormatsAndReindexesChanges() throws Exception {
        BBase bb = Gui.start(tmp.getRoot());
        bb.openInfinityDB(new File(tmp.getRoot(), "c.bbay").getPath(), true, true);
        // The contents match the Inbox and only the name differs, so the refusal comes from the
        // file and not from its messages.
        bb.indexMailFile(Gui.writeMailFile(tmp.getRoot(), "notes.txt", Gui.MAIL_FILE));
        Gui.press(Gui.waitForDialog("Cannot Index"), "OK");
        Gui.waitForStatus(bb, "Not indexed.");

        String mailFile = Gui.writeMailFile(tmp.getRoot(), "Inbox", Gui.MAIL_FILE);
        bb.indexMailFile(mailFile);
        Gui.waitForStatus(bb, "Indexed");
        // The first message removed and a deleted one added: the index follows the file.
        String changed = Gui.MAIL_FILE.substring(Gui.MAIL_FILE.indexOf("From - Wed"))
            + "From - Fri Mar  7 11:00:00 2003\nFrom: erin@example.com\nDate: 7 Mar 2003 11:00 GMT\n"
            + "X-Mozilla-Status: 0009\n\ngone\n";
        Gui.writeMailFile(tmp.getRoot(), "Inbox", changed);
        bb.tfStatus.setText("");
        bb.indexMailFile(mailFile);
        Gui.waitForStatus(bb, "Indexed");
        assertTrue(bb.tfStatus.getText(), bb.tfStatus.getText().contains("1 messages, 0 new, 1 removed, 1 deleted, 1 unindexable"));
        // Alice's message is gone, and with it the '\007' key for dave from its Cc; erin is not
        // indexed at all.
        assertFalse(exists(bb, new Cu().append('\004').append("alice@example.com")));
        assertFalse(exists(bb, new Cu().append('\004').append("erin@example.com")));
        assertTrue(exists(bb, new Cu().append('\004').append("bob@example.org")));
        assertFalse(exists(bb, new Cu().append('\007').append("dave@example.com")));
    }
}
