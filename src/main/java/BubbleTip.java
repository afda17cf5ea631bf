/*
 * Shows a small tooltip window under a component. Entering the component starts a thread that
 * waits one second, then sizes and places the window, shows it for five seconds and disposes it.
 * Leaving the component interrupts that thread and disposes the window. The th field is shared by
 * the event thread and the tip thread.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class BubbleTip extends Window implements Runnable, MouseListener {

  String text;

  Component parent;

  Frame parentFrame;

  Thread th;

  int textX, textY;

  public void mouseClicked(MouseEvent evt) {}

  public void mousePressed(MouseEvent evt) {}

  public void mouseDragged(MouseEvent evt) {}

  public void paint(Graphics g) {
    g.setColor(SystemColor.infoText);
    Dimension size = getSize();
    g.drawRect(0, 0, size.width-1, size.height-1);
    g.drawString(text, textX,  textY);
  }

  public void mouseReleased(MouseEvent evt) {}

  BubbleTip(Component parent, String text) {
    super(getParentFrame(parent));
    this.parent = parent;
    // no bubble tips on Mac
    if (System.getProperty("os.name", "").toLowerCase().
      indexOf("mac") != -1) {
      dispose();
      return;
    }
    parent.addMouseListener(this);
    parentFrame = getParentFrame(parent);
    this.text = text;
    setBackground(SystemColor.info);
  }

  public void mouseEntered(MouseEvent evt) {
    if (th == null) {
      th = new Thread(this);
      th.start();
    }
  }

  public void mouseExited(MouseEvent evt) {
    // Interrupting cuts short whichever sleep run is in; the window is disposed here as well, in
    // case it is already showing.
    if (th != null) {
      th.interrupt();
      dispose();
    }
    th = null;
  }

  private static void p(Object o) {System.out.println(o);}

  private static Frame getParentFrame(Component c) {
    while (true) {
      if (c == null)
        break;
      else if (c instanceof Frame)
        break;
      c = c.getParent();
    }
    return (Frame)c;
  }

  // Shows the tip below the parent after a delay, then hides it again.
  public void run() {
    try {
      Thread.sleep(1000);
    } catch (InterruptedException ie){
      // The mouse left before the tip was shown.
      return;
    }
    // addNotify creates the native peer, so font metrics and sizing work before the window is
    // shown.
    addNotify();
    FontMetrics fm = getFontMetrics(getFont());
    int stringWidth = fm.stringWidth(text);
    int fh = fm.getHeight();
    int leading = fm.getLeading();
    int ascent = fm.getAscent();
    Point parentLocation = parent.getLocationOnScreen();
    setLocation(parentLocation.x,
      parentLocation.y + parent.getSize().height + 4);
    // The text sits a quarter font height from the left, with the same gap on the right: font
    // height 16 and text width 100 give a 109 by 17 window with the text at x 4.
    int w = fh/2+stringWidth;
    setSize(w+1, fh+1);
    textX = fh/4;
    textY = leading + ascent;
    show();
    try {
      // The tip stays up for five seconds; an interrupt ends the wait early and the window is
      // still disposed.
      Thread.sleep(5000);
    } catch (InterruptedException ie) {}
    dispose();
    th = null;
  }

}
