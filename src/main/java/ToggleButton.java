/*
 * A button drawn by hand on a Canvas, which listens to its own mouse events. Pressing a plain
 * button sets isEngaged only while it is held, and pressing a toggle button flips state. Releasing
 * clears isEngaged and sends an ActionEvent to the listeners. paint draws a two-ring bevel that
 * looks sunken while the button is engaged or latched, then the optional image and the label. The
 * local isEnabled flag is changed only by setEnabled, and it makes both mouse handlers do nothing.
 */
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class ToggleButton extends Canvas implements MouseListener {
  String label;
  int width;
  int height;
  boolean isToggle;
  Image image;
  boolean isEngaged;
  boolean isEnabled = true;	// not related to Button.isEnabled
  /**
   * The latched value of a toggle button, changed only by setState and by a press on a toggle
   * button.
   */
  boolean state;
  ActionListener actionListener;
 
  public void setState(boolean state) {
  	this.state = state;
  	repaint();
  }
  public void mouseClicked(MouseEvent evt) {	}
	public void mousePressed(MouseEvent evt) {
		if (!isEnabled)		return;
		// A plain button is drawn pressed only between press and release, while a toggle changes
		// its look on press and keeps it.
		if (!isToggle)		isEngaged = true;
		else							state = !state;
	  repaint();
	}
	public boolean getState() {
  	return(state);
  }
  public void mouseDragged(MouseEvent evt) { }
  public void paint(Graphics g) {
  	int width	= getSize().width;
  	int height	= getSize().height;
		g.setColor(SystemColor.control);
		g.clearRect(0, 0, width, height);
  	Color ltHighlight = SystemColor.controlLtHighlight;
  	Color highlight 	= SystemColor.controlHighlight;
  	Color shadow 			= SystemColor.controlShadow;
  	Color dkShadow 		= SystemColor.controlDkShadow;
  	// The button is drawn sunken if it is held down or latched on.
  	boolean in = isEngaged | state;
  	
  	// The outer ring is dark at top-left and light at bottom-right when sunken, and the reverse
  	// when raised; the inner ring uses the softer pair of colours.
  	my3DRect(g, 0, 0, width, height, in ? dkShadow 	: ltHighlight, 
  																	 in ? ltHighlight : dkShadow );
  	my3DRect(g, 1, 1, width - 2, height - 2, in ? shadow 			: highlight, 
  																					 in ? highlight 	: shadow);
  	boolean isImage = image != null;
  	if (isImage)				g.drawImage(image, 2, 2, width - 4, height - 4, this);
		// With an image, a 9-point caption sits at the bottom (y = height - 3); otherwise 13-point
		// text is centred, so with height 30 and ascent 12, y = 20.
		g.setFont(new Font("Helvetica", Font.PLAIN, isImage ? 9 : 13));
		FontMetrics fm = g.getFontMetrics();
		int h = fm.getAscent();
		int w = fm.stringWidth(label);
		// The text is centred across the inner width, so a width of 80 and text 40 wide give x =
		// 19.
		int x = (width - 1 - w) / 2;
		int y = isImage ? height - 3 : (height + h) / 2 - 1;
		if (isEnabled) {
			g.setColor(SystemColor.controlText);
			g.drawString(label, x, y);
		} else {
			// A disabled label is embossed: a highlight copy one pixel down and right, with the
			// inactive-colour text over it.
			g.setColor(ltHighlight);
			g.drawString(label, x + 1, y + 1);
			g.setColor(SystemColor.textInactiveText);
			g.drawString(label, x, y);
		}
  }
  /**
   * Every enabled release fires an event, toggles included, and the label is the action command.
   */
  public void mouseReleased(MouseEvent evt) {
		if (!isEnabled)		return;
		isEngaged = false;
		repaint();
		if (actionListener != null) {
			ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, label);
			actionListener.actionPerformed(e);
		}
  }
  /**
   * update is overridden to skip the default background clear, because paint clears the area
   * itself.
   */
  public void update(Graphics g) {
  	paint(g);
  }
  public void mouseEntered(MouseEvent evt) {  	}
  public void mouseExited(MouseEvent evt) { }
  ToggleButton(String label, int width, int height) {
  	this(label, width, height, false, null);
  }
  ToggleButton(String label, int width, int height, boolean isToggle) {
  	this(label, width, height, isToggle, null);
  }
  ToggleButton(String label, int width, int height, boolean isToggle, Image image) {
    this.label = label;
    this.width = width;
    this.height = height;
    this.isToggle = isToggle;
    this.image = image;
    // A null label becomes an empty string, so setName, stringWidth and drawString always receive
    // a string.
    if (label == null)   this.label = label = "";
    setName(label);
    setSize(width, height);
    addMouseListener(this);
  }
  public void setEnabled(boolean b) { 
  	isEnabled = b;
  	repaint();
  }
  /**
   * Draws a one-pixel outline w by h: the top and left edges in ul, the right and bottom edges in
   * br, with the far edges at x+w-1 and y+h-1.
   */
  private void my3DRect(Graphics g, int x, int y, int w, int h, Color ul, Color br) {
		g.setColor(ul);
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y, x, y + h - 1);
		g.setColor(br);
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
  }                                            
	
	private static void p(Object o) {
		System.out.println(o);
	}
	public void addActionListener(ActionListener l) {
		// The multicaster chains the listeners so that every added listener receives each event.
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}
	
}
