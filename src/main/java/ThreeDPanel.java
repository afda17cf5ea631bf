/*
 * Paints a two-pixel sunken bezel, then calls Panel's paint.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.SystemColor;

/**
 * A Panel with a sunken 3-D bezel two pixels wide around its edge.
 */
class ThreeDPanel extends Panel {

  public void paint(Graphics g) {
    Dimension d = getSize();
    drawBezelEdge(g, 0, d, SystemColor.controlShadow, SystemColor.controlLtHighlight);
    drawBezelEdge(g, 1, d, SystemColor.controlDkShadow, SystemColor.controlHighlight);
    super.paint(g);
  }

  private static void drawBezelEdge(Graphics g, int i, Dimension d, Color topLeft, Color bottomRight) {
    // i is the inset: ring 0 is the outer edge and ring 1 lies inside it. For a width of 100 and i
    // = 1, right is 98.
    int right = d.width - 1 - i;
    int bottom = d.height - 1 - i;
    g.setColor(topLeft);
    g.drawLine(i, i, right, i);
    g.drawLine(i, i, i, bottom);
    g.setColor(bottomRight);
    g.drawLine(i, bottom, right, bottom);
    g.drawLine(right, i, right, bottom);
  }
}
