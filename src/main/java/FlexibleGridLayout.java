import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Hashtable;

/**
 *	GridLayout whose columns and rows can expand.
 *	To add a component to a FlexibleGridLayout, use one of the following:
 *	add("StretchX", comp);		//	Expands the column that the comp is in to fill the frame horizontally.
 *	add("StretchY", comp);		//	Expands the row that the comp is in to fill the frame vertically.
 *	add("FillX", comp);			//	Expands the component horizontally in its cell.
 *	add("FillY", comp);			//	Expands the component vertically in its cell.
 *	Of course it still is grid-based so only one component can be in any one row and column.
 */
class FlexibleGridLayout implements LayoutManager {
	/**
	 * Every layoutSize call rebuilds the row count, sizes and stretch indices, and layoutContainer
	 * reads them afterwards.
	 */
	int			nColumns, nRows;
	int			hGap, vGap;
	int			heights[];
	int			widths[];
	int			stretchRow, stretchColumn;
	/**
	 * Maps each component to its add() string; keywords match as substrings, so one string may
	 * hold several.
	 */
	Hashtable	hash = new Hashtable(10);
	public Dimension minimumLayoutSize(Container cont){
		 return layoutSize(cont, false);
		}
	FlexibleGridLayout(int nColumns, int hGap, int vGap) {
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
	private synchronized Dimension layoutSize(Container cont, boolean isPreferred) {
		final int nComponents = cont.getComponentCount();
		// Ceiling division, e.g. 7 components in 3 columns gives 3 rows; nColumns must not be
		// zero.
		nRows = (nComponents + nColumns - 1) / nColumns;
		heights = new int[nRows];
		widths = new int[nColumns];
		// If several components name StretchX or StretchY, the last one wins.
		stretchRow = stretchColumn = -1;
		for (int i=0;i<nComponents; i++){
			final int row = i / nColumns;
			final int column = i % nColumns;
			final Component comp = cont.getComponent(i);
			final String name = (String)hash.get(comp);
			if (name != null){
				if (name.indexOf("StretchY") != -1)
					stretchRow = row;
				if (name.indexOf("StretchX") != -1)
					stretchColumn = column;
			}
			final Dimension d = isPreferred ? comp.preferredSize() : comp.minimumSize();
			if (d.width > widths[column])
				widths[column] = d.width;
			if (d.height > heights[row])
				heights[row] = d.height;
			}
		// Gaps lie only between cells; with no rows or columns the product is negative, so it is
		// clamped to 0.
		int width = (nColumns - 1) * hGap;	//	totals
		if (width < 0)
		 	width = 0;
		for (int i=0;i<nColumns;i++)
			width += widths[i];
		int height = (nRows - 1) * vGap;
		if (height < 0) height = 0;
			for (int i=0;i<nRows;i++)
				height += heights[i];
		return new Dimension(width, height);
		}
	public synchronized void layoutContainer(Container cont){
	// Runs first so widths, heights and the stretch indices match the current components.
	Dimension preferredSize = layoutSize(cont, true);
	Dimension contSize = cont.getSize();
	int nComponents = cont.getComponentCount();
        if (stretchColumn != -1)
			widths[stretchColumn] += Math.max(5, contSize.width - preferredSize.width);
		if (stretchRow != -1)
			heights[stretchRow] += Math.max(5, contSize.height - preferredSize.height);
        int x = 0, y = 0;
		for (int i=0;i<nComponents;i++){
			final int row = i/nColumns;
			final int column = i%nColumns;
			final Component comp = cont.getComponent(i);
			// Each cell starts at its preferred size; FillX and FillY widen it to the column or
			// row.
			final Dimension d = comp.getPreferredSize();
	        int width = d.width, height = d.height;
			final String name = (String)hash.get(comp);
			if (name != null){
	      		if (name.indexOf("FillX") != -1)
					width = widths[column];
				if (name.indexOf("FillY") != -1)
					height = heights[row];
			}
			comp.setBounds(x, y, width, height);
			x += widths[column] + hGap;
			// After the last column, return to x 0 and move down one row.
			if (column == nColumns - 1) {
				y += heights[row] + vGap;
				x = 0;
			}
		}
	}
	public synchronized void addLayoutComponent(String name, Component comp){
		if (comp == null || name == null)
			return;
		hash.put(comp, name);
	}
}
