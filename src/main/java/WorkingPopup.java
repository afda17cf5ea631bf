/*
 * A borderless window 150 by 60 pixels, centred on the screen, showing a centred "Working.."
 * message inside a raised one-pixel bevel. Its owner is the nearest Frame found by walking up from
 * the given component, and the constructor shows it and brings it to the front.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.Window;

class WorkingPopup extends Window {
	static final int HEIGHT = 60;
	static final int WIDTH = 150;
	static final String MSG = "Working..";
	
	WorkingPopup(Component parent) {
		super(getParentFrame(parent));
		setBackground(SystemColor.control);
		// addNotify is called before the screen is measured and the bounds are set.
		addNotify();
		Dimension d = getToolkit().getScreenSize();
		setBounds((d.width - WIDTH) / 2, (d.height - HEIGHT) / 2, WIDTH, HEIGHT);
		setVisible(true);
		toFront();
	}
	public void paint(Graphics g) {
		try {
			FontMetrics fm = g.getFontMetrics();
			// The baseline is (height - fontHeight)/2 + ascent, which centres the text box; height
			// 60, font height 15 and ascent 12 give y = 34.
			g.drawString(MSG, 
									 (getSize().width - fm.stringWidth(MSG)) / 2,
									 (getSize().height - fm.getHeight()) / 2 + fm.getAscent());
			g.setColor(SystemColor.controlLtHighlight);
			// The bevel uses the fixed WIDTH and HEIGHT constants, not the current size of the
			// window.
			g.drawLine(0, 0, WIDTH - 1, 0);
			g.drawLine(0, 0, 0, HEIGHT - 1);
			g.setColor(SystemColor.controlShadow);
			g.drawLine(0, HEIGHT - 1, WIDTH - 1, HEIGHT - 1);
			g.drawLine(WIDTH - 1, 0, WIDTH - 1, HEIGHT - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static void p(Object o) {
		System.out.println(o);
	}
	private static Frame getParentFrame(Component c) {
		// Walks up the parents until it finds a Frame, and returns null if there is none.
		while (c != null && !(c instanceof Frame))
			c = c.getParent();
		return (Frame) c;
	}
}
