import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Hashtable;

/**
GridLayout whose columns and rows can expand.
To add a component to a FlexibleGridLayout, use one of the following:
add("StretchX", comp); // Expands the column that the comp is in to fill the frame horizontally.
add("StretchY", comp); // Expands the row that the comp is in to fill the frame vertically.
add("FillX", comp);    //    Expands the component horizontally in its cell.
add("FillY", comp);    //    Expands the component vertically in its cell.
Of course it still is grid-based so only one component can be in any one row and column.
*/
class FlexibleGridLayoutOld implements LayoutManager {
    /**
     * The row count, sizes and stretch indices are rebuilt by each layoutSize call and read by
     * layoutContainer.
     */
    int        nColumns, nRows;
    int        hGap, vGap;
    int        heights[];
    int        widths[];
    int        stretchRow, stretchColumn;
    /**
     * Maps each component to its add() string; the keywords match as substrings, so one string may
     * combine them.
     */
    Hashtable    hash = new Hashtable(10);
    public Dimension minimumLayoutSize(Container cont){
        return layoutSize(cont, false);
        }
    public FlexibleGridLayoutOld(int nColumns,int hGap,int vGap){
        this.nColumns = nColumns;
        this.hGap = hGap;
        this.vGap = vGap;
        }
    public synchronized void removeLayoutComponent(Component comp){
        hash.remove(comp);
        }
    private final static void p(Object o){
        System.out.println(o);
        }
    public Dimension preferredLayoutSize(Container cont) {
        return layoutSize(cont, true);
        }
    private synchronized Dimension layoutSize(Container cont,boolean isPreferred){
    // countComponents, size, preferredSize and reshape are the deprecated AWT forms of the usual
    // Container and Component calls.
    int nComponents = cont.countComponents();
    // Ceiling division, e.g. 7 components in 3 columns gives 3 rows; nColumns must not be zero.
    nRows = (nComponents+nColumns-1)/nColumns;
        heights = new int[nRows];
        widths = new int[nColumns];
            // If several components name StretchX or StretchY, the last one wins.
            stretchRow = stretchColumn = -1;
        for (int i=0;i<nComponents;i++){
            int row = i/nColumns;
            int column = i%nColumns;
            Component comp = cont.getComponent(i);
            String name = (String)hash.get(comp);
            if (name != null){
                if (name.indexOf("StretchY") != -1)
                    stretchRow = row;
                if (name.indexOf("StretchX") != -1)
                    stretchColumn = column;
                }
            Dimension d = isPreferred ? comp.preferredSize() : comp.minimumSize();
                if (d.width > widths[column])
                    widths[column] = d.width;
            if (d.height > heights[row])
                heights[row] = d.height;
                }
            // Gaps lie only between cells; the product goes negative with no columns or rows, so
            // it is clamped to 0.
            int width = (nColumns-1) * hGap;    //    totals
            if (width < 0) width = 0; for (int i=0;i<nColumns;i++)
            width += widths[i];
            int height = (nRows-1) * vGap;
            if (height < 0) height = 0;
        for (int i=0;i<nRows;i++)
            height += heights[i];
            return new Dimension(width,height);
        }
    public synchronized void layoutContainer(Container cont){
    // Must come first so the sizes and stretch indices reflect the current components.
    Dimension preferredSize = layoutSize(cont,true);
    Dimension contSize = cont.size();
    int nComponents = cont.countComponents();
        // The stretched column or row takes the spare space, at least 5 pixels even when the
        // container is smaller.
        if (stretchColumn != -1) widths[stretchColumn] += Math.max(5,contSize.width - preferredSize.width);
        if (stretchRow != -1) heights[stretchRow] += Math.max(5,contSize.height - preferredSize.height);
        int x = 0, y = 0;
        for (int i=0;i<nComponents;i++){
            int row = i/nColumns;
            int column = i%nColumns;
            Component comp = cont.getComponent(i);
            Dimension d = comp.preferredSize();
            // The preferred size is used unless FillX or FillY widens it to the cell.
            int width = d.width, height = d.height;
            String name = (String)hash.get(comp);
            if (name != null){
                if (name.indexOf("FillX") != -1) width = widths[column];
                if (name.indexOf("FillY") != -1) height = heights[row];
                }
            comp.reshape(x,y,width,height);
            x += widths[column] + hGap;
            // After the last column, return to x 0 and move down one row.
            if (column == nColumns - 1) {
                x = 0; y += heights[row] + vGap;
                }
            }
        }
    public synchronized void addLayoutComponent(String name,Component comp){
        if (comp == null || name == null)
            return;
        hash.put(comp,name);
        }
    }
