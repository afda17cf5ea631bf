import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
* Class to catch standard output and display it in a window.
*/
public class Out extends OutputStream {

    private static Frame f;
    private static TextArea ta;
    private static FileOutputStream fos;
    private static PrintStream oldSystemOut;

    public void close() throws IOException {
        fos.close();
    }

    /**
    * Call setup method with the first statement in main() to start
    * catching output.
    */
    static void setup() {
        try {
            f = new Frame("Debug Log Output");
            ta = new TextArea(80, 1000000);
            f.add("Center", ta);
            f.setSize(500, 400);
            f.setLocation(600, 0);
            f.setFont(new Font("Courier", Font.PLAIN, 12));
            f.setVisible(true);
            fos = new FileOutputStream("c:\\temp\\InfinityDB Debug Log.txt");
            PrintStream ps  = new PrintStream(new Out());
            oldSystemOut = System.out;
            System.setOut(ps);
            System.setErr(ps);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void write(int c) throws IOException {
        oldSystemOut.write(c);
        fos.write(c);
        if (c != 0) {
            ta.append(""+(char)c);
        }
    }

    public void write(byte[] buf, int off, int count) throws IOException {
        oldSystemOut.write(buf, off, count);
        fos.write(buf, off, count);
        String s = new String(buf, off, count).replace('\u0000', ' ');
        ta.append(s);
    }

    public void write(byte[] buf) throws IOException {
        write(buf, 0, buf.length);
    }

    static void main(String[] args) {
        setup();
        int i = 0;
        int count = 0;
        while (true) {
            String s = ""+ ++count;
            int len = s.length();
            for (int j = 0; j < 9 - len; j++)
                s = "0"+s;
            p(s);
            i++;
        }
    }

    /**
    * Method for printing out line with indent.
    */
    public synchronized static void p(int indention, Object o) {
        StringBuffer sb = new StringBuffer();
        for (int i = indention; i > 0; i--) {
            sb.append("    ");
        }
        p(""+sb.toString()+o);
    }

    /**
    * Shorter method for printing debug line.
    */
    public synchronized static void p(Object o) {
        System.out.println(o);
    }

    /**
    * Print message and wait for key pressed.
    */
    public static void waitForEnter() {
        p("press Enter");
        try {
            System.in.read();
        } catch (IOException e) {
            e.printStackTrace();
        }
        p("Enter pressed.");
    }

    public void flush() throws IOException {
        fos.flush();
    }

}
