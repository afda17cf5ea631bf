/*
 * Base for the window tests: before each one it starts the program on a newly indexed copy of
 * Gui.MAIL_FILE in a temporary folder, skipping when there is no display. Afterwards it clears the
 * dialog answer, restores user.dir and disposes every window.
 */
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Tests that start the program on an index file made from Gui.MAIL_FILE. */
public abstract class IndexedWindowTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    String userDir = System.getProperty("user.dir");
    BBase bb;

    @Before public void startIndexed() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        bb = Gui.startIndexed(tmp.getRoot());
    }

    @After public void closeWindows() {
        Gui.fileDialogAnswer = null;
        System.setProperty("user.dir", userDir);
        Gui.closeAll();
    }
}
