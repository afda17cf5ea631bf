/*
 * Drives the main window's find field, its find-option checkboxes, Find Next, Find Previous, Stop
 * and the Categorize menu over the indexed messages, and checks the right table's selection and
 * the status line. The find tests rely on Home selecting the first message of the Mail Files view.
 * The categorize tests check each menu action by reading the category keys through
 * Gui.isInCategory.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.Before;
import org.junit.Test;

/** Find Next, Find Previous and Categorize on the current right table, from the main window. */
public class FindAndCategorizeTest extends IndexedWindowTest {


    @Before public void setUp() throws Exception {
        // The Mail Files view lists both messages, Alice's first.
        Gui.click(bb.view[3].button);
        Gui.click(bb.arrowButtons.btnHome);
    }

    Cu selected() {
        // The selected entity of the current view's right table. Comparing it with ALICES or BOBS
        // gives 0 when they are equal.
        return bb.view[bb.currentView].rightTable.getSelectedEntity();
    }

    void find(String what, boolean isNext, String status) throws Exception {
        Gui.type(bb.tfFind, what);
        // Cleared so that waitForStatus sees the status of this search only.
        bb.tfStatus.setText("");
        Gui.press(bb, isNext ? "Find Next" : "Find Previous");
        Gui.waitForStatus(bb, status);
    }

    void options(boolean words, boolean matchCase, boolean from, boolean to, boolean subject, boolean text) {
        bb.FIND_WORDS.setState(words);
        bb.FIND_MATCH_CASE.setState(matchCase);
        bb.FIND_IN_FROM.setState(from);
        bb.FIND_IN_TO.setState(to);
        bb.FIND_IN_SUBJECT.setState(subject);
        bb.FIND_IN_TEXT.setState(text);
    }

    @Test public void findNextAndPreviousWithEachOption() throws Exception {
        // Forward from ALICES, "noon" is found in BOBS, and once the message display has finished
        // reading, its text area holds the match as the selection. A second forward search then
        // reports Not found, and a backward search for "lunch" selects ALICES again.
        find("noon", true, "Found");
        assertEquals(0, selected().compare(Gui.BOBS));
        bb.messageDisplay.ta.waitForReadToFinish();
        assertEquals("noon", bb.messageDisplay.ta.getSelectedText());
        find("noon", true, "Not found");
        find("lunch", false, "Found");
        assertEquals(0, selected().compare(Gui.ALICES));

        // The first call of each pair sets the flags in the order words, match case, from, to,
        // subject, text. The expected statuses pin down what each flag allows.
        options(false, true, false, false, false, true);
        find("Shall", false, "Not found");
        find("shall", true, "Not found");
        options(true, false, false, false, false, true);
        find("noo", true, "Not found");
        find("noon", true, "Found");
        options(false, false, true, false, false, false);
        find("alice", false, "Found");
        assertEquals(0, selected().compare(Gui.ALICES));
        options(false, false, false, true, false, false);
        // With only the To field searched, the forward search lands on BOBS, whose To header holds
        // the ALICES sender's address.
        find("alice@", true, "Found");
        assertEquals(0, selected().compare(Gui.BOBS));
        options(false, false, false, false, true, false);
        find("Re:", false, "Not found");
        // An empty find field matches nothing.
        options(false, false, true, true, true, true);
        find("", false, "Not found");
    }

    @Test public void stopStopsALongFind() throws Exception {
        StringBuilder sb = new StringBuilder();
        // A string of 2000 'x' characters, made by replacing the NULs of a new char array.
        String body = new String(new char[2000]).replace('\0', 'x');
        // 4000 messages with bodies of about 2 KB each, so the find below runs long enough to be
        // stopped.
        for (int i = 0; i < 4000; i++)
            sb.append("From - Sat Mar  8 10:00:00 2003\nFrom: m" + i + "@example.com\nDate: 8 Mar 2003 10:00 GMT\n\n" + body + "\n");
        String big = Gui.writeMailFile(tmp.getRoot(), "Big", sb.toString());
        bb.tfStatus.setText("");
        bb.indexMailFile(big);
        Gui.waitForStatus(bb, "Indexed");
        // Selecting the new file in the left table makes the right table list its messages.
        bb.view[3].leftTable.setSelectedEntity(new Cu().append(big));
        Gui.click(bb.arrowButtons.btnHome);
        // The selection is a message of Big once its string after the leading long component
        // starts with "m0@".
        Gui.waitFor("a message of the file", () -> selected().length() > 0
                && selected().stringAt(DB.skipComponent(selected(), 0, DB.LONG)).startsWith("m0@"));
        Gui.type(bb.tfFind, "nowhere");
        Gui.press(bb, "Find Next");
        // The status may start with either form while the search is still running.
        Gui.waitFor("finding", () -> bb.tfStatus.getText().startsWith("Finding") || bb.tfStatus.getText().startsWith(" (searched"));
        Gui.press(bb, "Stop");
        Gui.waitForStatus(bb, "Stopped.");
    }

    MassCategorizer categorize(String item) throws Exception {
        Gui.menu(bb, "Categorize", item);
        return (MassCategorizer)Gui.waitForDialog("Categorize");
    }

    /** Answers the prompt by clicking OK. */
    void doCategorize(String item, int nAlices, int nBobs) throws Exception {
        final MassCategorizer m = categorize(item);
        bb.tfStatus.setText("");
        Gui.press(m, "OK");
        // Waits first for the dialog to close, then for both memberships in "Work" to match the
        // expected counts, where 1 means in the category and 0 means not.
        Gui.waitFor(item, () -> !m.isShowing());
        Gui.waitFor(item + " done", () -> Gui.isInCategory(bb, Gui.ALICES, "Work") == (nAlices == 1)
                && Gui.isInCategory(bb, Gui.BOBS, "Work") == (nBobs == 1));
        Gui.waitForStatus(bb, "");
    }

    @Test public void categorizeTheseFoundAndAll() throws Exception {
        // Two categories are inserted straight into the database. AtWork is given the inquiry term
        // "|Work" and marked not cleared, and the assertions below show BOBS joining and leaving
        // AtWork along with Work.
        DB.insert(bb.db, BBase.prefix(), '\r', new Cu().append("Work"), '\023', "", true);
        DB.insert(bb.db, BBase.prefix(), '\r', new Cu().append("AtWork"), '\023', "", true);
        Inquiry.addOrRemoveMatch(bb.db, "AtWork", "|Work", true);
        Inquiry.setInquiryCleared(bb.db, "AtWork", false);
        bb.readTablesAfterDatabaseContentChanged();
        // The Categorize actions work on this selected category.
        bb.allCategoriesTable.setSelectedEntity(new Cu().append("Work"));

        // In the Mail Files view, "These" covers both messages, because both counts become 1.
        doCategorize("Add These", 1, 1);
        assertTrue(Gui.isInCategory(bb, Gui.BOBS, "AtWork"));
        doCategorize("Remove These", 0, 0);
        assertFalse(Gui.isInCategory(bb, Gui.BOBS, "AtWork"));
        doCategorize("Complement These", 1, 1);
        doCategorize("Complement These", 0, 0);
        // Only BOBS contains "noon", so the Found actions touch BOBS and the Not Found actions
        // touch ALICES.
        Gui.type(bb.tfFind, "noon");
        doCategorize("Add Found", 0, 1);
        doCategorize("Add Not Found", 1, 1);
        doCategorize("Remove Found", 1, 0);
        doCategorize("Remove Not Found", 0, 0);
        // "These" in the From view with Alice selected: her message only.
        Gui.click(bb.view[1].button);
        doCategorize("Add Not These", 0, 1);
        doCategorize("Add These", 1, 1);
        doCategorize("Remove Not These", 1, 0);
        doCategorize("Remove All", 0, 0);

        // With AtWork selected, the dialog opens but the OK, sent here as an Enter key press on
        // its button, is refused with a "Cannot Categorize" message.
        bb.allCategoriesTable.setSelectedEntity(new Cu().append("AtWork"));
        Gui.menu(bb, "Categorize", "Add These");
        Dialog refused = Gui.waitForDialog("Categorize");
        final Button ok = ((MassCategorizer)refused).btnOK;
        Gui.onEventThread(() -> ok.dispatchEvent(new KeyEvent(ok, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
        Gui.press(Gui.waitForDialog("Cannot Categorize"), "OK");
    }
}
