/*
 * Shows status text in a read-only text area inside a 410 by 200 window centred on the screen.
 * print and println bring the window up and append to the text, and closing the window disposes
 * it.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class StatusFrame
    extends Frame
    implements WindowListener
{
    public void windowDeactivated(WindowEvent we)
    {
    }

    public void windowClosing(WindowEvent we)
    {
        this.dispose();
    }

    static final int W = 410;
    static final int H = 200;

    TextArea ta = new TextArea();

    StatusFrame(String title)
    {
        super(title);
        add("Center", ta);
        ta.setEditable(false);

        new ClipboardManager(ta);

        Dimension d = getToolkit().getScreenSize();
        // On a 1920 by 1080 screen, for example, the top-left corner lands at 755, 440.
        setLocation((d.width - W) / 2, (d.height - H) / 2);
        setSize(W, H);

        addWindowListener(this);
    }

    public void windowOpened(WindowEvent we)
    {
    }

    public void windowClosed(WindowEvent we)
    {
    }

    public void windowDeiconified(WindowEvent we)
    {
    }

    public void windowActivated(WindowEvent we)
    {
    }

    void print(Object o)
    {
        show();
        ta.append(o.toString());
    }

    public void windowIconified(WindowEvent we)
    {
    }

    /**
     * Appends a CRLF after the text, so each call ends its own line.
     */
    void println(Object o)
    {
        show();
        ta.append(o.toString() + "\r\n");
    }
}
