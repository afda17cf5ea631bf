import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Provides some conveniences for Dialogs:
 * <ol>
 * <li> Keeps dialogs from being resizeable.
 * <li> Centers them on the screen.
 * <li> Does a dispose() on windowClosing or "Cancel" button.
 * </ol>
 *
 */
class ConvenientDialog extends Dialog
 implements WindowListener, ActionListener, KeyListener {

  ConvenientDialog(Component parent, String title) {
    // Modal. The owner is the nearest enclosing Frame, or null when there is none.
    super(getParentFrame(parent), title, true);
    addKeyListener(this);
    addWindowListener(this);
    setResizable(false);
    setFont(new Font("Helvetica", Font.PLAIN, 12));
    setBackground(SystemColor.control);
  }

  public void windowDeactivated(WindowEvent evt) {}

  /**
   * KeyTyped.
   * @param evt - the KeyEvent, not subject to be consumed.
   */
  public void keyTyped(KeyEvent evt) {}

  /**
   * KeyPressed.
   * @param evt - the KeyEvent, not subject to be consumed.
   */
  public void keyPressed(KeyEvent evt) {
    // Escape and Enter reach here only through the listener on the dialog itself.
    if(evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
      doCancel();
    }
    else if(evt.getKeyCode() == KeyEvent.VK_ENTER) {
      doOK();
    }
  }

  public void windowClosing(WindowEvent evt) {
    doCancel();
  }

  /**
   * doOK and doCancel only dispose here. They are the single points that the keys, the close box
   * and the buttons route through.
   */
  void doOK() {
    dispose();
  }

  public void windowOpened(WindowEvent evt) {}

  public void windowClosed(WindowEvent evt) {}

  public void windowDeiconified(WindowEvent evt) {}

  public void windowActivated(WindowEvent evt) {}

  public void actionPerformed(ActionEvent evt) {
    try {
      Object src = evt.getSource();
      String command = evt.getActionCommand();
      // Only Buttons react, matched by action command, so labels must be exactly "OK", "Cancel",
      // "Close" or "Quit".
      if(src instanceof Button) {
        if(
         ("Cancel".equals(command))
         || ("Close".equals(command))
         || ("Quit".equals(command))
        ) {
          doCancel();
        }
        else if("OK".equals(command)) {
          doOK();
        }
      }
    }
    catch(Throwable e) {
      ThrowableFrame.display(e);
    }
  }

  /**
   * KeyReleased.
   * @param evt - the KeyEvent, not subject to being consumed.
   */
  public void keyReleased(KeyEvent evt) {}

  static void p(Object o) {
    System.out.println(o);
  }

  private static Frame getParentFrame(Component c) {
    while(c != null) {
      if(c instanceof Frame) {
        break;
      }
      c = c.getParent();
    }
    return (Frame)c;  // null if no parent Frame
  }

  /**
   * Centers dialogs on the screen.
   */
  public void doLayout() {
    // Centring uses the size after layout. It runs on every layout, so the dialog recentres each
    // time it is laid out.
    super.doLayout();
    Dimension screenSize = getToolkit().getScreenSize();
    setLocation(
     (screenSize.width - getSize().width) / 2,
     (screenSize.height - getSize().height) / 2
    );
  }

  public void windowIconified(WindowEvent evt) {}

  void doCancel() {
    dispose();
  }

}
