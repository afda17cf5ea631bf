/*
 * A toggle button that paints one or two filled triangles pointing up or down, with an optional
 * bar on the tip edge, all sized from the button width.
 */
import java.awt.Graphics;
import java.awt.SystemColor;

class ArrowButton extends ToggleButton {
    int w,h;
    boolean up;
    boolean twin;
    boolean bar;
    ArrowButton(int w, int h, boolean up, boolean twin, boolean bar, String name) {
        super("", w, h);
        this.w=w; this.h=h;
        this.up=up;
        this.twin=twin;
        this.bar=bar;
        setName(name);
    }


    public void paint(Graphics g) {
        super.paint(g);
        g.setColor(SystemColor.controlText);
        // u is the drawing unit: w=16 gives u=2, so a single triangle is 8 wide and 4 high at x=2,
        // y=7, and a twin pair sits at y=6 and y=10.
        int u=(w+3)/8;
        if(!twin) drawTriangle(g, u,u*3+1, u*4, u*2, up, bar);
        else {
            // The bar goes only on the outer triangle: the top one when pointing up, the bottom
            // one when pointing down.
            drawTriangle(g, u,u*3, u*4, u*2, up, bar&up);
            drawTriangle(g, u,u*5, u*4, u*2, up, bar&!up);
        }


    }

    void drawTriangle(Graphics g, int x, int y, int w, int h, boolean up, boolean b) {
        // With w=8, u=4 and x moves from 2 to 5; an up triangle then spans x 4 to 14 with its apex
        // at 9.
        int u=(w+1)/2;
        x+=3;
        if(up) {
            y--;
            int xPoints[]={x-1, x+u, x+2*u+1};
            int yPoints[]={y+h+1, y, y+h+1};
            g.fillPolygon(xPoints,yPoints,xPoints.length);
        } else {
            int xPoints[]={x, x+u, x+2*u};
            int yPoints[]={y, y+h, y};
            g.fillPolygon(xPoints,yPoints,xPoints.length);
        }

        // The bar is drawn along the tip row: y for an up triangle, y+h for a down one.
        if(b) {
            if(up) g.drawLine(x,y,x+2*u,y);
            else g.drawLine(x,y+h,x+2*u,y+h);
        }
    }

    public boolean isFocusTraversable() {
        return false;
    }
}
