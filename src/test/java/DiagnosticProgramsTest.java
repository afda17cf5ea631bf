/*
 * Launches several of the program's main classes, each in a separate JVM that uses the test's own
 * class path, and checks the captured console output for an expected closing line and for the
 * absence of exception or error text. Each run writes three newlines to the program's standard
 * input and kills the process if it outlives a time limit. For InfDBDump and DBEnumeratorTester,
 * index files are first built through InfinityDB so those programs have items to read.
 */
import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs each diagnostic program the way the README does, in a JVM of its own. */
public class DiagnosticProgramsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fills the five fixed slots first (java binary, headless flag, -cp, the current class path,
     * the program), so the extra args are copied in from index 5. Standard output and standard
     * error share one file named after the program in dir, and dir is also the working directory.
     */
    String run(File dir, boolean headless, int seconds, String program, String... args) throws Exception {
        String[] command = new String[5 + args.length];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-Djava.awt.headless=" + headless;
        command[2] = "-cp";
        command[3] = System.getProperty("java.class.path");
        command[4] = program;
        System.arraycopy(args, 0, command, 5, args.length);
        File output = new File(dir, program + ".out");
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(output).start();
        // Programs that pause for Enter get their newlines here. Closing the stream afterwards
        // makes any further read see end of input instead of blocking.
        p.getOutputStream().write("\n\n\n".getBytes());
        p.getOutputStream().close();
        // On timeout the process is killed, and the partial output is returned with a marker, so a
        // failed assertion shows how far the program got.
        if (!p.waitFor(seconds, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            return new String(Files.readAllBytes(output.toPath())) + "\n(still running)";
        }
        return new String(Files.readAllBytes(output.toPath()));
    }

    static void makeIndexFile(String path, int nItems) throws IOException {
        InfinityDB db = InfinityDB.create(path, true);
        for (int i = 0; i < nItems; i++)
            db.insert(new Cu().append("item").append((long)i));
        db.close();
    }

    @Test public void selfTestsRunToTheirEnd() throws Exception {
        File dir = tmp.getRoot();
        String[][] programs = {
            { "Cell", "Enter pressed." }, { "CellSpace", "Enter pressed." },
            { "MetaTree", "Enter pressed." }, { "BMetaTree", "Enter pressed." },
            { "FastRandom", "FastRandom done." }, { "FasterRandom", "FasterRandom done." },
            { "VirtualItemSpaceTester", "Enter pressed." },
            { "BBaseSchema", "main done." }, { "BBaseSchema1", "main done." },
        };
        for (String[] program : programs) {
            String out = run(dir, true, 120, program[0]);
            assertTrue(program[0] + ":\n" + out, out.contains(program[1]));
            // HeadlessException text is removed first because these runs are headless. Any other
            // "Exception" or "Error" anywhere fails the test, and (?s) lets .* cross newlines.
            assertFalse(program[0] + ":\n" + out,
                    out.replace("java.awt.HeadlessException", "").matches("(?s).*(Exception|Error).*"));
        }
    }

    @Test public void infDBDumpListsTheItemsOfAFile() throws Exception {
        File f = tmp.newFile("dump.bbay");
        makeIndexFile(f.getPath(), 3);
        String out = run(tmp.getRoot(), true, 120, "InfDBDump", f.getPath());
        for (int i = 0; i < 3; i++)
            assertTrue(out, out.contains(new Cu().append("item").append((long)i).toString()));
    }

    @Test public void dbEnumeratorTesterCopiesAndValidates() throws Exception {
        makeIndexFile(new File(tmp.getRoot(), DBEnumeratorTester.IDB_PATH).getPath(), 30000);
        String out = run(tmp.getRoot(), true, 120, "DBEnumeratorTester");
        assertTrue(out, out.contains("DBEnumerator main done."));
        // Counts occurrences of the line: a split with limit -1 keeps trailing empty pieces, so
        // the number of pieces minus one is the number of matches. Exactly 3 are required.
        assertEquals(out, 3, out.split("DBValidityTest passed: 30001 items", -1).length - 1);
        assertFalse(out, out.replace("java.awt.HeadlessException", "").contains("Exception"));
    }

    @Test public void myReadOnlyTextAreaShowsItsWindow() throws Exception {
        // This run is not headless and gets only 5 seconds, so the test is skipped when there is
        // no display.
        assumeFalse(GraphicsEnvironment.isHeadless());
        String out = run(tmp.getRoot(), false, 5, "MyReadOnlyTextArea");
        assertTrue(out, out.contains("MyReadOnlyTextArea done"));
        assertFalse(out, out.contains("Exception"));
    }
}
