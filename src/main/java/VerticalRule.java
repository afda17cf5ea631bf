/*
 * A Panel that paints an etched vertical line, a shadow column at x=2 beside a highlight at x=3,
 * and reports a width of five pixels.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.SystemColor;

class VerticalRule extends Panel {
	public void paint(Graphics g) {
		g.setColor(SystemColor.controlShadow);
		g.drawLine(2, 2, 2, getSize().height - 2);
		g.setColor(SystemColor.controlLtHighlight);
		g.drawLine(3, 2, 3, getSize().height - 2);
	}
	public Dimension getPreferredSize() {
		return(new Dimension(5, getSize().height));
	}
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
}
