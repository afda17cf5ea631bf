/*
 * Drives the main window through its menus and dialogs against the indexed mail of
 * IndexedWindowTest, then checks the database directly. editDialog, newName, define and execute
 * wrap the common steps: open the Edit dialog, create a name, add definition lines, and run an
 * inquiry selected in the Inquiries view. Results that arrive later, such as a rename on its own
 * thread, are awaited through Gui on dialogs, status text or a condition.
 */
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

import org.junit.Test;

/** Edit Categories, Edit Inquiries and their definitions, and Execute, from the main window. */
public class CategoriesAndInquiriesTest extends IndexedWindowTest {

    /**
     * Both menu items open a dialog with the same title.
     */
    EditCategoriesOrInquiriesDialog editDialog(boolean isCat) throws Exception {
        Gui.menu(bb, "Edit", isCat ? "Categories..." : "Inquiries...");
        return (EditCategoriesOrInquiriesDialog)Gui.waitForDialog("Edit Categories and Inquiries");
    }

    void newName(EditCategoriesOrInquiriesDialog d, String name) throws Exception {
        Gui.type(d.tbl, name);
        // Typing an unknown name must report it as undefined before New is pressed.
        assertEquals("'" + name + "' is undefined.", d.status.getText());
        Gui.press(d, "New");
    }

    void waitForDialogToClose(final Dialog d) throws Exception {
        Gui.waitFor("dialog closed", () -> !d.isShowing());
    }

    @Test public void editCategoriesNewDescribeRenameClearDelete() throws Exception {
        EditCategoriesOrInquiriesDialog d = editDialog(true);
        newName(d, "Work");
        assertEquals("'Work' is an existing category", d.status.getText());
        // The description edits in place as it is typed.
        d.tfDescription.dispatchEvent(new KeyEvent(d.tfDescription, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_O, 'O'));
        Gui.type(d.tfDescription, "Office");
        // Read from the database rather than the field, so this checks the description was stored
        // while it was typed.
        assertEquals("Office", DB.readStringAttribute(bb.db, new Cu().append('\r').append("Work"), '\023', ""));
        // Puts Alice's message in the category so the rename can be shown to carry it.
        BBase.categorize(bb.db, Gui.ALICES, "Work", true, false);

        Gui.press(d, "Rename");
        RenameCategoryOrInquiryDialog r = (RenameCategoryOrInquiryDialog)Gui.waitForDialog("Rename Category");
        // Typing the current name makes doOK use code 1, so the default "Cannot Rename" message
        // appears and the dialog stays open for the second name.
        Gui.type(r.tfNewName, "Work");
        Gui.press(r, "OK");
        Gui.press(Gui.waitForDialog("Cannot Rename"), "OK");
        Gui.type(r.tfNewName, "Job");
        Gui.press(r, "OK");
        // The rename runs on its own thread and disposes the dialog when it ends, so the asserts
        // below must wait for that.
        waitForDialogToClose(r);
        assertTrue(Inquiry.isACategory(bb.db, "Job"));
        assertFalse(Inquiry.isACategory(bb.db, "Work"));
        assertTrue(Gui.isInCategory(bb, Gui.ALICES, "Job"));
        assertEquals("Office", DB.readStringAttribute(bb.db, new Cu().append('\r').append("Job"), '\023', ""));

        // Each row holds the typed text and the status it must produce; New must be disabled for
        // every row.
        String[][] checks = {
            { "", "" },
            { "a@b", "'@' reserved for mailbox names." },
            { "x/y", "Characters \" / * [ and ] are reserved for future use." },
            { "Job", "'Job' is an existing category" },
        };
        for (String[] check : checks) {
            Gui.type(d.tbl, check[0]);
            // check[0] is the assertion message, so a failure names the row.
            assertEquals(check[0], check[1], d.status.getText());
            assertFalse(check[0], d.btnNew.isEnabled());
        }

        Gui.press(d, "Clear");
        Gui.press(Gui.waitForDialog("Clear Category"), "OK");
        // The clear finishes after the press returns, so the test waits for it.
        Gui.waitFor("cleared", () -> !Gui.isInCategory(bb, Gui.ALICES, "Job"));
        // Clearing removes the category's messages but keeps the category.
        assertTrue(Inquiry.isACategory(bb.db, "Job"));
        Gui.press(d, "Delete");
        Gui.press(Gui.waitForDialog("Delete Category"), "OK");
        Gui.waitFor("deleted", () -> !Inquiry.isACategory(bb.db, "Job"));
    }

    void define(String inq, String... matches) throws Exception {
        EditCategoriesOrInquiriesDialog d = editDialog(false);
        newName(d, inq);
        assertEquals("'" + inq + "' is an existing inquiry", d.status.getText());
        // A new inquiry starts cleared.
        assertTrue(Inquiry.isCleared(bb.db, inq));
        Gui.press(d, "Edit");
        EditInquiryDefinitionDialog e = (EditInquiryDefinitionDialog)Gui.waitForDialog("Edit Inquiry Definition for '" + inq + "'");
        for (String match : matches) {
            Gui.type(e.tblDefinition, match);
            Gui.press(e, "Add");
        }
        Gui.press(e, "Close");
        Gui.press(d, "Close");
    }

    void execute(String inq) throws Exception {
        Gui.click(bb.view[BBase.INQUIRIES_VIEW].button);
        bb.view[BBase.INQUIRIES_VIEW].leftTable.setSelectedEntity(new Cu().append(inq));
        bb.tfStatus.setText("");
        Gui.menu(bb, "Inquiry", "Execute");
    }

    @Test public void inquiriesDefinedAndExecuted() throws Exception {
        // A string term made in the definition dialog's String mode.
        EditCategoriesOrInquiriesDialog d = editDialog(false);
        newName(d, "Lunch");
        Gui.press(d, "Edit");
        EditInquiryDefinitionDialog e = (EditInquiryDefinitionDialog)Gui.waitForDialog("Edit Inquiry Definition for 'Lunch'");
        e.rbString.setState(true);
        // Checkbox.setState fires no ItemEvent, so the test calls itemStateChanged itself to
        // switch the dialog to String mode.
        e.itemStateChanged(new ItemEvent(e.rbString, ItemEvent.ITEM_STATE_CHANGED, e.rbString, ItemEvent.SELECTED));
        Gui.type(e.tfText, "lunch");
        // In String mode the typed text builds a definition line in the table.
        assertEquals("|\"lunch\" (subj)", e.tblDefinition.getText());
        Gui.press(e, "Add");
        Gui.type(e.tblDefinition, "~bob@example.org (from)");
        Gui.press(e, "Add");
        Gui.press(e, "Close");
        Gui.press(d, "Close");
        // Each added definition line is stored as a key under the inquiry.
        assertTrue(DB.exists(bb.db, new Cu().append('\024').append("Lunch").append('\025').append("|\"lunch\" (subj)")));
        assertTrue(DB.exists(bb.db, new Cu().append('\024').append("Lunch").append('\025').append("~bob@example.org (from)")));

        execute("Lunch");
        // Only Alice's message matches, so one message is added.
        Gui.waitForStatus(bb, "Added 1. Complete.");
        assertTrue(Gui.isInCategory(bb, Gui.ALICES, "Lunch"));
        assertFalse(Gui.isInCategory(bb, Gui.BOBS, "Lunch"));
        assertFalse(Inquiry.isCleared(bb.db, "Lunch"));
        assertEquals(0, bb.view[BBase.INQUIRIES_VIEW].rightTable.getSelectedEntity().compare(Gui.ALICES));

        // An inquiry on another inquiry and a recipient, combined with AND.
        define("ToAlice", "&Lunch", "&alice@example.com (to)", "|carol@example.net (to)");
        // Naming Lunch in ToAlice's definition stores a link from Lunch to ToAlice.
        assertTrue(DB.exists(bb.db, new Cu().append('%').append("Lunch").append('\035').append("ToAlice")));
        execute("ToAlice");
        Gui.waitForStatus(bb, "Added 0. Complete.");
        define("Either", "|Lunch", "|alice@example.com (to)");
        execute("Either");
        Gui.waitForStatus(bb, "Added 2. Complete.");

        // Check All reports every inquiry well defined; a wrong one says why.
        d = editDialog(false);
        Gui.press(d, "Check All");
        Gui.press(Gui.waitForDialog("No Errors"), "OK");
        Gui.press(d, "Cancel");
        // The bad line is accepted on Add; the error appears only on Execute.
        define("Broken", "|nosuch");
        execute("Broken");
        Gui.press(Gui.waitForDialog("Error in Inquiry Definition"), "OK");
    }

    @Test public void newMessagesRunTheInquiriesThatDependOnEachOther() throws Exception {
        define("Bobs", "|bob@example.org (from)");
        define("BobsToAlice", "|Bobs", "&alice@example.com (to)");
        execute("Bobs");
        Gui.waitForStatus(bb, "Added 1. Complete.");
        execute("BobsToAlice");
        Gui.waitForStatus(bb, "Added 1. Complete.");
        // A delimiter line, headers, a blank line and a body, in the form indexAMailFile splits
        // on.
        String more = "From - Sat Mar  8 10:00:00 2003\nFrom: bob@example.org\nTo: alice@example.com\n"
            + "Subject: More\nDate: 8 Mar 2003 10:00 GMT\n\nmore\n";
        Gui.writeMailFile(tmp.getRoot(), "Inbox", Gui.MAIL_FILE + more);
        // The status then starts with "Indexed '", as indexAMailFile sets it.
        bb.indexMailFile(new java.io.File(tmp.getRoot(), "Inbox").getPath());
        Gui.waitForStatus(bb, "Indexed");
        // Built as indexAMailFile builds a message key: the Date in UTC milliseconds, then the
        // From address.
        Cu newMessage = new Cu().append(MailFileParserTest.utc(2003, 3, 8, 10, 0, 0)).append("bob@example.org");
        assertTrue(Gui.isInCategory(bb, newMessage, "Bobs"));
        assertTrue(Gui.isInCategory(bb, newMessage, "BobsToAlice"));
        // BobsToAlice, reached as an inquiry and as a dependent of Bobs, is run once.
        assertEquals("InqDepGraph[Bobs,BobsToAlice]", new InquiryDependencyGraph(bb.db).addAll(false).toString());
    }
}
