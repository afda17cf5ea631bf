/*
 * Test helper that starts the program with its file dialogs answered from a static field, then
 * drives its AWT windows with synthetic action, mouse and text events while polling for dialogs
 * and status text. Most helpers run their work on the event thread with invokeAndWait, then follow
 * with an empty invokeAndWait so the events that work queued are handled before the test goes on.
 * Actions that may open a modal dialog are posted with invokeLater instead. It also holds a
 * three-message mail file and the keys of its two indexed messages, and checks category membership
 * by looking up keys in both directions.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Drives the program's windows from the tests the way a user does. */
class Gui {

    /**
     * The third message has no Date header. The counts asserted elsewhere are two messages.
     */
    static final String MAIL_FILE =
        "From - Tue Mar  4 09:05:07 2003\n"
        + "From: \"Alice Smith\" <Alice@Example.com>\n"
        + "To: Bob <bob@example.org>, carol@example.net\n"
        + "Cc: dave@example.com\n"
        + "Subject: Lunch on Friday\n"
        + "Date: Tue, 4 Mar 2003 09:05:07 -0500\n"
        + "\n"
        + "Shall we have lunch on Friday?\n"
        + "\n"
        + "From - Wed Mar  5 10:00:00 2003\n"
        + "From: bob@example.org\n"
        + "To: Alice Smith <alice@example.com>\n"
        + "Subject: Re: Lunch on Friday\n"
        + "Date: Wed, 5 Mar 2003 10:00:00 -0500\n"
        + "\n"
        + "Yes, noon works.\tMerci, \u00e0 bient\u00f4t.\n"
        + "\n"
        + "From - Thu Mar  6 11:00:00 2003\n"
        + "From: carol@example.net\n"
        + "Subject: No date here\n"
        + "\n"
        + "This message has no Date header.\n"
        + "\n";

    /** The two indexable messages of MAIL_FILE. */
    static final Cu ALICES = new Cu().append(MailFileParserTest.utc(2003, 3, 4, 14, 5, 7)).append("alice@example.com");
    /**
     * Each key is the UTC time followed by the sender's address in lower case, even where the
     * header uses capitals. The -0500 offset adds five hours, so hour 9 becomes 14.
     */
    static final Cu BOBS = new Cu().append(MailFileParserTest.utc(2003, 3, 5, 15, 0, 0)).append("bob@example.org");

    static boolean isInCategory(BBase bb, Cu message, String category) throws Exception {
        // A message counts as in a category only if both keys exist: category then message, and
        // message then category.
        return DB.exists(bb.db, new Cu().append('\r').append(category).append('\001').append(message))
            && DB.exists(bb.db, new Cu().append('\001').append(message).append('\r').append(category));
    }

    static String writeMailFile(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        // LF becomes CRLF, and ISO-8859-1 writes each char below 256 as a single byte.
        Files.write(f.toPath(), text.replace("\n", "\r\n").getBytes("ISO-8859-1"));
        return f.getPath();
    }

    /** The path that the user chooses in every file dialog. */
    static volatile String fileDialogAnswer;

    /** Starts the program in dir as its install directory and answers the agreement with I Agree. */
    static BBase start(File dir, final String... args) throws Exception {
        // The program sees dir as its directory. IndexedWindowTest restores the old value
        // afterwards.
        System.setProperty("user.dir", dir.getPath());
        final BBase[] bb = new BBase[1];
        // The constructor runs on a separate thread, so the test thread stays free to answer the
        // agreement dialog it shows. The one-element array hands the instance back, and the
        // subclass answers every file dialog with fileDialogAnswer.
        Thread t = new Thread() {
            public void run() {
                bb[0] = new BBase(args) {
                    String doFileDialog(String title, String defaultPath, String ext, boolean isSave) {
                        return fileDialogAnswer;
                    }
                };
            }
        };
        t.start();
        press(waitForDialog("Trial Period Agreement"), "I Agree");
        // Waits at most 20 seconds. If the constructor has not finished by then, bb[0] is still
        // null and the assertion fails.
        t.join(20000);
        assertNotNull("the main window after I Agree", bb[0]);
        assertTrue(bb[0].isShowing());
        return bb[0];
    }

    /** Starts the program with a new index file made from MAIL_FILE. */
    static BBase startIndexed(File dir) throws Exception {
        BBase bb = start(dir);
        bb.openInfinityDB(new File(dir, "test.bbay").getPath(), true, true);
        bb.indexMailFile(writeMailFile(dir, "Inbox", MAIL_FILE));
        waitForStatus(bb, "Indexed");
        return bb;
    }

    /** Types text into a table's field, or into a text field, and lets its events run. */
    static void type(final Object field, final String text) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                if (field instanceof DatabaseTable)
                    ((DatabaseTable)field).setText(text);
                else
                    ((TextField)field).setText(text);
            }
        });
        // This empty task returns only after the events posted by setText have been handled.
        EventQueue.invokeAndWait(new Runnable() { public void run() {} });
    }

    static void closeAll() {
        for (Window w : Window.getWindows())
            w.dispose();
    }

    static Dialog findDialog(String title) {
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle()))
                return (Dialog)w;
        return null;
    }

    static Dialog waitForDialog(String title) throws Exception {
        // Polls 200 times at 50 ms, about 10 seconds.
        for (int i = 0; i < 200; i++) {
            Dialog d = findDialog(title);
            if (d != null) {
                // Lets pending events finish before returning, so the dialog's components are laid
                // out and usable.
                EventQueue.invokeAndWait(new Runnable() { public void run() {} });
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog '" + title + "'");
    }

    /**
     * Depth first: each match is added before the matches among its children, and nested
     * containers are searched too.
     */
    static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(find((Container)child, type));
        }
        return found;
    }

    static void press(Container c, String label) throws Exception {
        // Only the first button whose label matches exactly is pressed.
        for (final Button b : find(c, Button.class))
            if (b.getLabel().equals(label)) {
                onEventThread(new Runnable() {
                    public void run() {
                        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
                    }
                });
                return;
            }
        throw new AssertionError("no button '" + label + "'");
    }

    static void click(final Component c) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
            }
        });
    }

    /** Chooses a menu item; the event is handled on another thread, since it may open a dialog. */
    static void menu(Frame f, String menu, String item) throws Exception {
        MenuBar mb = f.getMenuBar();
        // Runs one step past the menu count, so the last step checks the help menu.
        for (int i = 0; i < mb.getMenuCount() + 1; i++) {
            Menu m = i < mb.getMenuCount() ? mb.getMenu(i) : mb.getHelpMenu();
            if (!m.getLabel().equals(menu))
                continue;
            for (int j = 0; j < m.getItemCount(); j++) {
                final MenuItem mi = m.getItem(j);
                if (mi.getLabel().equals(item)) {
                    onEventThread(new Runnable() {
                        public void run() {
                            mi.dispatchEvent(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getActionCommand()));
                        }
                    });
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + menu + "/" + item);
    }

    /** Runs r on the event thread without waiting, as a modal dialog it opens would block. */
    static void onEventThread(Runnable r) throws Exception {
        EventQueue.invokeLater(r);
        // The sleep gives r time to start. The empty invokeAndWait then returns once events queued
        // ahead of it have been dispatched.
        Thread.sleep(100);
        EventQueue.invokeAndWait(new Runnable() { public void run() {} });
    }

    static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls 400 times at 50 ms, about 20 seconds.
        for (int i = 0; i < 400; i++) {
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the status line, then for the background job to end. */
    static void waitForStatus(final BBase bb, final String start) throws Exception {
        // Polls the status for up to about 20 seconds, then asserts on its final text.
        for (int i = 0; i < 400 && !bb.tfStatus.getText().startsWith(start); i++)
            Thread.sleep(50);
        assertTrue("status '" + bb.tfStatus.getText() + "', not '" + start + "'", bb.tfStatus.getText().startsWith(start));
        // Each poll tries to claim the background thread under the name "Test". A true result is
        // released at once with endBackgroundThread, so the program's next job is not blocked.
        waitFor("the background job's end", () -> {
            if (!bb.beginBackgroundThread("Test"))
                return false;
            bb.endBackgroundThread();
            return true;
        });
    }

    /**
     * Texts of every TextField at any depth, in the order that find returns them.
     */
    static List<String> fieldTexts(Container c) {
        List<String> texts = new ArrayList<String>();
        for (TextField tf : find(c, TextField.class))
            texts.add(tf.getText());
        return texts;
    }
}
