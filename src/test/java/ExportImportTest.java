/*
 * Exercises the main window's menus and dialogs: exporting the indexed mail in two formats,
 * writing snapshot files, and exporting and then importing a category file. Every file dialog is
 * answered by setting Gui.fileDialogAnswer before the menu choice that opens it. Files are read
 * back byte for byte as ISO-8859-1 and checked for headers and body lines. Two of the tests then
 * open a new index file to show that the exported data rebuilds the same messages or categories.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/** Export Mail File, snapshots, and category files exported and imported, from the main window. */
public class ExportImportTest extends IndexedWindowTest {


    @Before public void setUp() throws Exception {
        // The Mail Files view lists both messages.
        Gui.click(bb.view[3].button);
    }

    /** Chooses the format in the export dialog, then OK, and answers the note on a new file. */
    void chooseFormat(String title, String format) throws Exception {
        // The export and snapshot commands both show an ExportMailFileDialog, found here by its
        // title. setState alone notifies no listeners, so itemStateChanged is called directly with
        // a SELECTED event, which lets the dialog react as it would to a click.
        ExportMailFileDialog d = (ExportMailFileDialog)Gui.waitForDialog(title);
        for (Checkbox cb : Gui.find(d, Checkbox.class))
            if (cb.getLabel().equals(format)) {
                cb.setState(true);
                d.itemStateChanged(new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, cb, ItemEvent.SELECTED));
            }
        Gui.press(d, "OK");
    }

    String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1");
    }

    @Test public void exportMailFileInEachFormatAndIndexItAgain() throws Exception {
        // Each row holds the format label in the dialog, the output file name, and the title of
        // the note shown because that file does not exist yet.
        String[][] formats = { { "Netscape", "Exported", "Note: Netscape File Does not Exist" },
                               { "Eudora", "Exported.mbx", "Note: Eudora file Does not Exist" } };
        for (String[] format : formats) {
            String path = new File(tmp.getRoot(), format[1]).getPath();
            // Must be set before the menu choice, because the overridden doFileDialog returns this
            // field.
            Gui.fileDialogAnswer = path;
            // The status is cleared so that waitForStatus matches this export's message and not
            // one left over from the previous loop.
            bb.tfStatus.setText("");
            Gui.menu(bb, "File", "Export Mail File...");
            chooseFormat("Export Mail File", format[0]);
            Gui.press(Gui.waitForDialog(format[2]), "OK");
            Gui.waitForStatus(bb, "Done: 2 exported 0 unreadable");
            assertEquals(format[0], bb.getProperty("current.export.mail.file.format", ""));
            assertEquals(path, bb.getProperty("current.export.mail.file.path", ""));
            String text = read(path);
            assertTrue(text, text.startsWith("From x@x "));
            // Lines end in CRLF because writeMailFile converted the source file's newlines. The
            // tab and the accented letters must survive the export unchanged.
            assertTrue(text, text.contains("Subject: Lunch on Friday\r\n") && text.contains("Yes, noon works.\tMerci, \u00e0 bient\u00f4t.\r\n"));
        }

        // Indexed again into another index file, it gives the same messages.
        bb.closeInfinityDB();
        // A new index file, so the existence checks below can only pass through messages indexed
        // from the two exported files.
        bb.openInfinityDB(new File(tmp.getRoot(), "again.bbay").getPath(), true, true);
        for (String name : new String[] { "Exported", "Exported.mbx" }) {
            bb.tfStatus.setText("");
            bb.indexMailFile(new File(tmp.getRoot(), name).getPath());
            Gui.waitForStatus(bb, "Indexed");
            assertTrue(bb.tfStatus.getText(), bb.tfStatus.getText().contains("2 messages"));
        }
        // Both message keys, each behind a '#' component, must exist after indexing the exports.
        for (Cu message : new Cu[] { Gui.ALICES, Gui.BOBS })
            assertTrue(DB.exists(bb.db, new Cu().append('#').append(message)));
    }

    @Test public void snapshotFileSetOnceThenRewritten() throws Exception {
        // Choosing Snapshot before any snapshot file is set brings up a dialog titled "Snapshot",
        // which is dismissed here.
        Gui.menu(bb, "File", "Snapshot");
        Gui.press(Gui.waitForDialog("Snapshot"), "OK");
        String path = new File(tmp.getRoot(), "Snap").getPath();
        Gui.fileDialogAnswer = path;
        Gui.menu(bb, "File", "Set Snapshot File...");
        chooseFormat("Message Snapshot", "Netscape");
        Gui.waitFor("the setting", () -> path.equals(bb.getProperty("current.snapshot.mail.file.path", "")));
        // Reset so that any later file dialog in this test receives null.
        Gui.fileDialogAnswer = null;

        Gui.click(bb.arrowButtons.btnHome);
        Gui.menu(bb, "File", "Snapshot");
        // The first snapshot goes to a file that does not exist yet, so the program shows the same
        // note as the Netscape export.
        Gui.press(Gui.waitForDialog("Note: Netscape File Does not Exist"), "OK");
        Gui.waitForStatus(bb, "Snap:");
        assertTrue(read(path).contains("Shall we have lunch"));
        Gui.click(bb.arrowButtons.btnEnd);
        bb.tfStatus.setText("");
        Gui.menu(bb, "File", "Snapshot");
        Gui.waitForStatus(bb, "Snap:");
        // The second snapshot, taken with the last message selected, replaces the file's contents
        // rather than appending to them, since the first message's text is gone.
        String text = read(path);
        assertTrue(text, text.contains("noon works") && !text.contains("Shall we have lunch"));
    }

    @Test public void categoryFileExportedAndImported() throws Exception {
        BBase.categorize(bb.db, Gui.ALICES, "Work", true, false);
        // The category name holds a comma and quotes, so it has to survive the category file's
        // text format on the way out and back in.
        BBase.categorize(bb.db, Gui.ALICES, "Friends, \"close\"", true, false);
        BBase.categorize(bb.db, Gui.BOBS, "Work", true, false);
        Inquiry.addOrRemoveMatch(bb.db, "Lunches", "|\"lunch\" (subj)", true);
        Inquiry.addOrRemoveMatch(bb.db, "Lunches", "&Work", true);
        Inquiry.setInquiryCleared(bb.db, "Lunches", false);
        BBase.categorize(bb.db, Gui.BOBS, "Lunches", true, false);
        // The tables are reloaded after these direct writes to bb.db.
        bb.readTablesAfterDatabaseContentChanged();

        String path = new File(tmp.getRoot(), "cats.bbc").getPath();
        Gui.fileDialogAnswer = path;
        bb.tfStatus.setText("");
        Gui.menu(bb, "File", "Export Category File...");
        // The status counts the two messages that carry categories.
        Gui.waitForStatus(bb, "Done: 2 exported");
        String text = read(path);
        assertTrue(text, text.startsWith(Exporter.CATEGORY_FILE_MAGIC_NUMBER_STRING));
        assertTrue(text, text.contains("Inquiry: Lunches\r\n"));

        // Another index made from the same mail file gets the same categories and inquiries.
        bb.closeInfinityDB();
        bb.openInfinityDB(new File(tmp.getRoot(), "other.bbay").getPath(), true, true);
        bb.tfStatus.setText("");
        // Indexing the same Inbox again produces the same message keys, so the import can match
        // its entries to messages.
        bb.indexMailFile(new File(tmp.getRoot(), "Inbox").getPath());
        Gui.waitForStatus(bb, "Indexed");
        bb.tfStatus.setText("");
        // fileDialogAnswer still holds the exported path, so the import reads the file written
        // above.
        Gui.menu(bb, "File", "Import Category File...");
        Gui.waitForStatus(bb, "Done: 2 messages 3 categories (skipped: 0 msgs 0 cats 0 inqs)");
        assertTrue(Gui.isInCategory(bb, Gui.ALICES, "Work"));
        assertTrue(Gui.isInCategory(bb, Gui.ALICES, "Friends, \"close\""));
        assertTrue(Gui.isInCategory(bb, Gui.BOBS, "Work"));
        assertTrue(Inquiry.isAnInquiry(bb.db, "Lunches"));
        // The inquiry's "&Work" term must come back under the key built here.
        assertTrue(DB.exists(bb.db, new Cu().append('\024').append("Lunches").append('\025').append("&Work")));
        assertEquals(path, bb.getProperty(BBase.LAST_IMPORTED_CATEGORY_FILE_PROPERTY, ""));

        // A file that is not a category file is refused.
        Gui.fileDialogAnswer = new File(tmp.getRoot(), "Inbox").getPath();
        Gui.menu(bb, "File", "Import Category File...");
        Gui.press(Gui.waitForDialog("File Format Error"), "OK");
    }

    @Test public void setupCategoryExportShowsItsTables() throws Exception {
        Gui.menu(bb, "File", "Setup Category Export...");
        SetupCategoryExportImportDialog d =
            (SetupCategoryExportImportDialog)Gui.waitForDialog("Setup Category and Inquiry Export");
        // The dialog holds three DatabaseTable components, found at any depth.
        assertEquals(3, Gui.find(d, DatabaseTable.class).size());
        Gui.press(d, "Cancel");
    }
}
