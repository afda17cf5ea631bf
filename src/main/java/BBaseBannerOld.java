import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Borderless window shown over a disabled parent frame. The parent is re-enabled whenever the
 * banner is disposed, and quitting exits with status 1.
 */
class BBaseBannerOld
  extends Window
  implements ActionListener, KeyListener, MouseListener {

  Button btnIAgree, btnQuit, btnReadEULA, btnOK;

  boolean checksForAgreement;

  public void mouseClicked(MouseEvent evt) {}

  /**
   * Shows the credits dialog when the banner image is pressed.
   * 
   * @param evt
   *            the evt
   */
  public void mousePressed(MouseEvent evt) {
    String s = "W";
    s += x(60);
    s += x(39);
    s += x(58);
    s += x(58);
    s += x(43);
    s += x(32);
    s += x(110);
    s += x(44);
    s += x(55);
    s += x(110);
    s += x(28);
    s += x(33);
    s += x(41);
    s += x(43);
    s += x(60);
    s += x(110);
    s += x(2);
    s += x(96);
    s += x(110);
    s += x(10);
    s += x(43);
    s += x(60);
    s += x(47);
    s += x(32);
    s += x(96);
    s += x(68);
    s += x(68);
    // The dialog text is the string built above followed by fixed lines, each ending in CRLF.
    new OKDialog(this, "", s + "Infinite thanks to my wife\r\n" + "Jane Q. Sample and\r\n"
        + "to my son John Example\r\n");
  }

  /**
   * Draws a raised 3D border around the window.
   * 
   * @param g
   *            the graphics context
   */
  public void paint(Graphics g) {
    int w = getSize().width;
    int h = getSize().height;
    // The outer edge is drawn in the light colours on top and left, and in the shadow colours on
    // bottom and right. The inner ring is one pixel in. Bottom and right are drawn last, so they
    // own the corners.
    g.setColor(SystemColor.controlLtHighlight);
    g.drawLine(0, 0, w, 0);
    g.drawLine(0, 0, 0, h);
    g.setColor(SystemColor.controlHighlight);
    g.drawLine(1, 1, w - 1, 1);
    g.drawLine(1, 1, 1, h - 1);
    g.setColor(SystemColor.controlShadow);
    g.drawLine(w - 1, 0, w - 1, h);
    g.drawLine(0, h - 1, w, h - 1);
    g.setColor(SystemColor.controlDkShadow);
    g.drawLine(w - 2, 1, w - 2, h - 2);
    g.drawLine(1, h - 2, w - 1, h - 2);
  }

  public void keyTyped(KeyEvent evt) {}

  /**
   * Escape quits when agreement is required; any other key closes the banner.
   * 
   * @param evt
   *            the evt
   */
  public void keyPressed(KeyEvent evt) {
    // Only the agreement variant can quit from the keyboard. Without agreement, Escape just closes
    // like any other key.
    if ((evt.getKeyCode() == KeyEvent.VK_ESCAPE) && checksForAgreement) {
      dispose();
      System.exit(1);
    }
    dispose();
  }

  public void mouseReleased(MouseEvent evt) {}

  public void actionPerformed(ActionEvent evt) {
    try {
      Object src = evt.getSource();
      // The parent is re-enabled here and again in dispose(). Bringing its frame to front happens
      // before this window goes away.
      if (src == btnIAgree || src == btnOK) {
        getParent().setEnabled(true);
        getParentFrame(this).toFront();
        dispose();
      } else if (src == btnQuit) {
        dispose();
        System.exit(1);
      } else if (src == btnReadEULA) {
        new EULADialog(this);
      }
    } catch (Throwable e) {
      ThrowableFrame.display(e);
    }
  }

  public void keyReleased(KeyEvent evt) {}

  public void mouseEntered(MouseEvent evt) {}

  public void mouseExited(MouseEvent evt) {}

  /**
   * Decodes one obfuscated character.
   * 
   * @param c
   *            the encoded character
   * @return the decoded character
   */
  char x(int c) {
    // XOR with a fixed mask, so applying x twice returns the original value.
    return (char) (c ^ 0x4e);
  }

  /**
   * Gets the enclosing frame of a component.
   * 
   * @param c
   *            the component
   * @return the parent frame, or null if there is none
   */
  private static Frame getParentFrame(Component c) {
    // Starts with c itself, so a Frame argument is returned unchanged.
    while (c != null) {
      if (c instanceof Frame)
        break;
      c = c.getParent();
    }
    return (Frame) c;
  }

  /**
   * Re-enables the parent before closing.
   */
  public void dispose() {
    // This keeps the parent from staying disabled, whichever path closes the banner.
    getParent().setEnabled(true);
    super.dispose();
  }

  public void mouseDrag(MouseEvent evt) {}

  /**
   * Instantiates a new b base banner.
   * 
   * @param parent
   *            the parent
   * @param checksForAgreement
   *            the checks for agreement
   * @param hasOKButton
   *            the has ok button
   * @param registree
   *            the registree
   */
  BBaseBannerOld(Frame parent, boolean checksForAgreement, boolean hasOKButton, String registree) {
    super(parent);
    this.checksForAgreement = checksForAgreement;
    // The parent stays disabled until dispose(), so the banner acts modally.
    parent.setEnabled(false);
    setBackground(SystemColor.control);
    try {
      MultiLineLabel mll;
      setLayout(new ColumnLayout(20));
      mll = new MultiLineLabel(BBase.ABOUT_STRING, 0);
      this.add(mll);
      mll = new MultiLineLabel(registree, 0);
      mll.setFont(new Font("Arial", Font.BOLD, 12));
      mll.setForeground(Color.red.darker());
      add(mll);
      ImageCanvas img = new ImageCanvas("BBase480x240.gif", 200, 100);
      ThreeDPanel threeD = new ThreeDPanel();
      threeD.add(img);
      add(threeD);
      // Pressing the image triggers mousePressed.
      img.addMouseListener(this);
      if (checksForAgreement) {
        add(new MultiLineLabel("I have read and agree to the \r\n"
            + "BoilerBase end-user license agreement.", 0));
      }
      Panel p = new Panel();
      p.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
      if (checksForAgreement) {
        p.add(btnIAgree = new DefaultButton("I Agree"));
        btnIAgree.requestFocus();
        btnIAgree.addActionListener(this);
        p.add(btnQuit = new Button("Quit"));
        btnQuit.addActionListener(this);
      } else {
        p.add(btnOK = new DefaultButton("OK"));
        btnOK.addActionListener(this);
        btnOK.requestFocus();
      }
      p.add(btnReadEULA = new Button("Read Agreement"));
      btnReadEULA.addActionListener(this);
      add(p);
      pack();
      Dimension d = getToolkit().getScreenSize();
      // Centres on screen, e.g. a 1024-wide screen and a 400-wide window give x = 312.
      setLocation((d.width-getSize().width)/2,(d.height-getSize().height)/2);
      setVisible(true);
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  }

}
