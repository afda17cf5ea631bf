/*
 * Lays out child components in a row or a column inside a panel with no layout manager, separated
 * by divider strips GAP pixels wide that can be dragged. dims holds each pane's extent along the
 * split axis, and every pane but the last gives up the trailing GAP of that extent to its divider.
 * A mouse press inside a strip starts a drag, the release changes one dims entry, and the validate
 * that follows runs doLayout. There the stretchy pane takes up whatever space the other panes
 * leave, so together the panes fill the panel. paint draws a ridge in each strip, and the mouse
 * handlers switch the cursor over the strips.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class Splitter
    extends Panel
    implements MouseListener, MouseMotionListener
{
    public void mouseClicked(MouseEvent me)
    {
    }

    /**
     * Direction values the constructor accepts; it throws on any other value.
     */
    static final int SIDE_BY_SIDE = 0;
    static final int ONE_OVER_THE_OTHER = 1;

    /**
     * Width in pixels of a divider strip, which is the open interval of GAP pixels just before a
     * pane's trailing edge.
     */
    static final int GAP = 10;

    boolean isSideBySide;

    Component[] components = {};

    /**
     * Extent of each pane along the split axis, divider included; running sums from zero give each
     * pane's trailing edge.
     */
    int[] dims = {};

    /**
     * Index of the pane whose divider is being dragged, or -1 when no drag is in progress;
     * dragOrigin is the press position along the split axis.
     */
    int dragPane = -1;
    int dragOrigin = 0;

    /**
     * Pane that doLayout resizes to fill the leftover space; an index outside the components array
     * turns stretching off.
     */
    int stretchyPane;

    public void mousePressed(MouseEvent me)
    {
        Object src = me.getSource();
        int x = me.getX();
        int y = me.getY();

        if (src != this) return;

        int pos = isSideBySide ? x : y;

        int edge = 0;

        for (int i = 0; i < components.length; i++)
        {
            edge += dims[i];

            // Example with GAP 10 and dims[0] of 100: the first edge is 100, so a press at 91
            // through 99 grabs pane 0's divider, while 90 or 100 does not.
            if (edge - GAP < pos && pos < edge)
            {
                dragPane = i;
                dragOrigin = pos;
                return;
            }
        }

        // A press outside every strip clears any earlier drag, so the next release does nothing.
        dragPane = -1;
        dragOrigin = 0;
    }

    public void mouseDragged(MouseEvent me)
    {
        // Dragging only shows the resize cursor; sizes change once, on release.
        if (dragPane >= 0)
            setCursor
                (Cursor.getPredefinedCursor
                 (isSideBySide ?
                  Cursor.W_RESIZE_CURSOR :
                  Cursor.N_RESIZE_CURSOR
                 )
                );
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer
            (
             "Splitter " +
             "dragPane=" + dragPane + " " +
             "stretchyPane=" + stretchyPane
            );

        for (int i = 0; i < components.length; i++)
            sb.append
                (
                 "\r\n" +
                 "\t" + "dims[" + i + "]=" + dims[i]
                );

        return sb.toString();
    }

    public void paint(Graphics g)
    {
        final int w = getSize().width;
        final int h = getSize().height;

        int edge = 0;

        for (int i = 0; i < components.length - 1; i++)
        {
            edge += dims[i];

            // For an edge at 100 the four lines fall at 92 and 93 (shadow, then highlight) and at
            // 97 and 98 (shadow, then dark shadow), all inside the strip from 91 to 99.
            g.setColor(SystemColor.controlShadow);
            if (isSideBySide)
            {
                g.drawLine(edge - GAP + 2, 0, edge - GAP + 2, h);
            }
            else
            {
                g.drawLine(0, edge - GAP + 2, w, edge - GAP + 2);
            }

            g.setColor(SystemColor.controlLtHighlight);
            if (isSideBySide)
            {
                g.drawLine(edge - GAP + 3, 0, edge - GAP + 3, h);
            }
            else
            {
                g.drawLine(0, edge - GAP + 3, w, edge - GAP + 3);
            }

            g.setColor(SystemColor.controlShadow);
            if (isSideBySide)
            {
                g.drawLine(edge - 3, 0, edge - 3, h);
            }
            else
            {
                g.drawLine(0, edge - 3, w, edge - 3);
            }

            g.setColor(SystemColor.controlDkShadow);
            if (isSideBySide)
            {
                g.drawLine(edge - 2, 0, edge - 2, h);
            }
            else
            {
                g.drawLine(0, edge - 2, w, edge - 2);
            }
        }
    }

    public void mouseReleased(MouseEvent me)
    {
        int x = me.getX();
        int y = me.getY();

        if (dragPane < 0) return;

        int pos = isSideBySide ? x : y;

        int dragDelta = pos - dragOrigin;

        // Panes before the stretchy pane grow by the drag distance; from the stretchy pane onward,
        // the pane after the divider shrinks instead. Either way doLayout then takes the
        // difference out of the stretchy pane. Example: stretchy pane 1, press at 95, release at
        // 135, delta 40, so dims[0] goes from 100 to 140 and pane 1 loses 40. Results never drop
        // below 50.
        if (dragPane < stretchyPane)
            dims[dragPane] = Math.max(dims[dragPane] + dragDelta, 50);
        else if (dragPane + 1 < dims.length)
            dims[dragPane + 1] = Math.max(dims[dragPane + 1] - dragDelta, 50);

        dragPane = -1;
        dragOrigin = 0;

        // invalidate plus validate runs doLayout with the new dims, and repaint redraws the ridges
        // in their new places.
        invalidate();
        validate();
        repaint();

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void mouseMoved(MouseEvent me)
    {
        int x = me.getX();
        int y = me.getY();

        int pos = isSideBySide ? x : y;

        int edge = 0;

        for (int i = 0; i < components.length; i++)
        {
            edge += dims[i];

            if (edge - GAP < pos && pos < edge)
            {
                setCursor
                    (Cursor.getPredefinedCursor
                     (isSideBySide ?
                      Cursor.W_RESIZE_CURSOR :
                      Cursor.N_RESIZE_CURSOR
                     )
                    );
                return;
            }
        }
    }

    public void mouseEntered(MouseEvent me)
    {
    }

    public void mouseExited(MouseEvent me)
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    private static final void printObject(Object o)
    {
        System.out.println(o);
    }

    /**
     * @param direction
     *     SIDE_BY_SIDE or ONE_OVER_THE_OTHER.
     *
     * @param stretchyPane
     *     The pane that will expand or shrink to fill the available space.
     */
    Splitter
        (
            Component[] components,
            int[] dims,
            int direction,
            int stretchyPane
        )
    {
        this.dims = dims;

        if (direction == SIDE_BY_SIDE)
        {
            this.isSideBySide = true;
        }
        else if (direction == ONE_OVER_THE_OTHER)
        {
            this.isSideBySide = false;
        }
        else
        {
            throw new RuntimeException();
        }

        this.stretchyPane = stretchyPane;

        setLayout(null);

        setComponents(components);

        addMouseListener(this);
        addMouseMotionListener(this);
    }

    void setComponents(Component[] newComponents)
    {
        for (int i = 0; i < components.length; i++)
            remove(components[i]);

        for (int i = 0; i < newComponents.length; i++)
            add(newComponents[i]);

        components = newComponents;

        // A dims array that is long enough is kept as it is; a shorter one is padded with
        // zero-sized panes.
        if (dims.length < newComponents.length)
        {
            int[] newDims = new int[newComponents.length];
            System.arraycopy(dims, 0, newDims, 0, dims.length);
            dims = newDims;
        }

        invalidate();
        validate();
    }

    public synchronized void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, y, w, h);
        repaint();
    }

    public void doLayout()
    {
        // Let the stretchy pane absorb the difference from the available space.

        if (0 <= stretchyPane && stretchyPane < components.length)
        {
            int totalPaneSize = 0;

            for (int i = 0; i < components.length; i++)
                totalPaneSize += dims[i];

            int parentSize =
                isSideBySide
                    ? getSize().width
                    : getSize().height;

            // Example: width 400, dims {100, 0, 100}, stretchy pane 1: the total is 200, so
            // dims[1] becomes 0 + 400 - 200 = 200.
            int stretched =
                dims[stretchyPane]
                    + parentSize - totalPaneSize;

            // The stretchy pane never goes below GAP, so when the other panes already exceed the
            // panel, the total runs past the panel's edge.
            if (stretched < GAP)
                stretched = GAP;

            dims[stretchyPane] = stretched;
        }

        // Do the layout.

        int edge = 0;
        for (int i = 0; i < components.length; i++)
        {
            // Every pane but the last stops GAP short of its dims entry, which leaves its divider
            // strip bare; dims {100, 200, 100} gives widths 90, 190 and 100 at 0, 100 and 300.
            int gap =
                i == components.length - 1
                    ? 0
                    : GAP;

            if (isSideBySide)
                components[i].setBounds
                    (
                        edge,
                        0,
                        dims[i] - gap,
                        getSize().height
                    );
            else
                components[i].setBounds
                    (
                        0,
                        edge,
                        getSize().width,
                        dims[i] - gap
                    );

            edge += dims[i];
        }
    }

    /**
     * Keeps the panel out of keyboard focus traversal.
     */
    public boolean isFocusTraversable()
    {
        return false;
    }
}
