import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
    Singleton class to display a throwable (Exception or Error).
 */

class ThrowableFrame extends Frame
                    	implements WindowListener {

// singleton implementation:
static ThrowableFrame throwableFrame;

// for out of memory error:

static final int RESERVE_BUF_LEN = 2000;
/**
 * Allocated in advance so that dropping it in display frees memory for building the window after
 * an OutOfMemoryError.
 */
static byte[] reserveBuf = new byte[RESERVE_BUF_LEN];

Label label;
TextArea ta;
boolean isFatal;


/**
	Displays the throwable; closing the display exits the app
 */
static void displayFatal (Throwable t) {
	// The stack trace is always printed to standard error before the window is shown.
	t.printStackTrace();
	// Released before the window is built, which may need that memory.
	reserveBuf = null;
	if (throwableFrame == null)
		throwableFrame = new ThrowableFrame();
	throwableFrame.display(t, true, "");
	}


static void display (Throwable t) {
	t.printStackTrace();
	// Released before the window is built, which may need that memory.
	reserveBuf = null;
	if (throwableFrame == null)
		throwableFrame = new ThrowableFrame();
	throwableFrame.display(t, false, "");
	}

static void display (Throwable t, String during) {
	t.printStackTrace();
	// Released before the window is built, which may need that memory.
	reserveBuf = null;
	if (throwableFrame == null)
		throwableFrame = new ThrowableFrame();
	throwableFrame.display(t, false, during);
	}


/**
	Displays, terminates the app if this display is closed and isFatal.
	This method releases the reserve buffer.
*/
private void display (Throwable t, boolean isFatal, String during) {
	this.isFatal = isFatal;
	reserveBuf = null;
	label.setText(during);

	// Rethrowing lets the catch clauses pick the message by type. FileNotFoundException must come
	// before IOException, its superclass.
	try 		{throw t;}
	catch (OutOfMemoryError e) {
		ta.setText(
			"Out of Memory\n"+
			"There is not enough memory for BoilerBase.\n"+
			"Try closing some other applications and\n"+
			"running BoilerBase again");
		}
	catch (FileNotFoundException e) {
		ta.setText("File Not Open\n"+e.getMessage());
		}
	catch (IOException e) {
		ta.setText("Input/Output Error:\n"+e.getMessage());
		}
	catch (Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		ta.setText("Internal Error:\n"+sw.toString());
		}
	setVisible(true);
	toFront();
	}

public void windowOpened (WindowEvent evt) {}
public void windowDeiconified (WindowEvent evt) {
	}
public void windowIconified	 (WindowEvent evt) {
	}
public void windowClosed (WindowEvent evt) {
	}
public void windowDeactivated (WindowEvent evt) {
	}

/**
	Hides the frame, exits the app if the error was fatal, and allocates
	the reserve buffer again.
 */
public void windowClosing (WindowEvent evt) {
	if (isFatal)
		System.exit(1);
	setVisible(false);
	addNotify();
	// Reallocated on close so the next out-of-memory display has memory to release.
	reserveBuf = new byte[RESERVE_BUF_LEN];

	}

public void windowActivated 	(WindowEvent evt) {
	}


private static void p (Object o) {System.out.println(o); };

private ThrowableFrame() {
	super("BoilerBase Error Display Window");


	setLayout(new ColumnLayout(4));
	add(label = new Label());

	add("StretchyAndSquishy", ta = new TextArea(6, 70));
	ta.setEditable(false);


	setBackground(SystemColor.control);
	addWindowListener(this);
	pack();
	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension size = getSize();
	// Centers the packed window on the screen.
	setLocation((d.width-size.width)/2, (d.height-size.height)/2);

	}

}
