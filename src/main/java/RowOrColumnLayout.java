import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Vector;

/**
* RowOrColumnLayout implements common features of RowLayout and ColumnLayout
* (which are possible subclasses).
*
* Details:
*
* <TABLE><TR><TH>Justification factor</TH><TH>Component mode</TH></TR>
* <TR><TD>1 component</TD>
* <TD><TT>Squishy</TT> component whose height is created.</TD></TR>
* <TR><TD>0 or 1 component</TD>
* <TD><TT>Stretchy</TT> component whose width is stretched.</TD></TR>
* <TR><TD colspan=1></TD><TD><p>(Component can have two modes.)
*                                                </TD></TR>
* <TR><TD>before 1st component</TD>
* <TD>In preferred size, the width used before 1st component.</TD></TR>
* <TR><TD>gap between components</TD>
* <TD>In preferred size, width or height between components.</TD></TR>
* <TR><TD>margin around whole set of components</TD>
* <TD>In preferred size, width or height around whole set of components.</TD></TR>
* <TR><TD colspan=1></TD><TD><p>(All components and gaps must be within margins.)
*                                                </TD></TR>
* </TABLE>
*/
abstract class RowOrColumnLayout implements LayoutManager {

//--------------
// Fields:
//

	/** Amount of space between components.
	*   Component's preferred/minimum height/width + other component's preferred/minimum
	*   height/width + gap on one side = component's allocated rectangle.
	*/
	int gap;

	/** Amount of extra space to left/right/top/bottom of components group.
	*   Gap + component's preferred/minimum height + margin on one side
	*      = allocated rectangle of whole group.
	*   Left/right/top/bottom margins do not have to be same, thus creating
	*   margins on one side or others or making margins asymmetrical left-to-right and
	*   top-to-bottom.
	*/
	int left, right, top, bottom;

	/** Squish/stretch component whose contribution to preferredSize and to placement are
	*   contributions for row: width and x-position; for column: height and y-position.
	*   Only one horizontal squish/stretch component per row layout.
	*/
	Component stretchy;

	/** Squash/stretch components whose contributions to preferredSize and to placement are
	*   expand to fill rows (columns).
	*   This is because squish/stretchy components expand and contract their length (width)
	*   when rows are lengthened or shortened.  Unlike ratios, an arbitrarily large number
	*   of components can be squish/stretchy.  If all components contain shorter components,
	*   and should all be equally long, add all components as squish/stretchy.
	*/
	Vector squishy = new Vector (10);		// elements are components

//--------------
// Implementation:
//
	/** Return preferred layout size of this laid-out Container.
	*/
	public Dimension preferredLayoutSize (Container cont)
	{
		// The preferred size sums preferred sizes and the minimum size sums minimum sizes. Both
		// use the same formula in the subclass.
		return layoutSize (cont, true);
	}

	/** Return minimum layout size of this laid-out Container.
	*/
	public Dimension minimumLayoutSize (Container cont)
	{
		return layoutSize (cont, false);
	}

	/** Return preferred or minumum layout size of this laid-out Container.
	*/
	protected abstract Dimension layoutSize (Container cont, boolean isPreferred);

	/** Lay out given laid-out container.
	*/
	public abstract void layoutContainer (Container cont);

	public void removeLayoutComponent (Component comp)
	{
		// Removal clears both modes, since one component may hold both.
		if (stretchy == comp) stretchy = null;
	        // A component added twice as Squishy loses only one entry here, because removeElement
	        // drops the first match.
	        squishy.removeElement (comp);
	}

	/**
	 * Names are case-sensitive. An unknown name is only printed. The component stays in the
	 * container with no mode.
	 */
	public void addLayoutComponent (String name, Component comp)
	{
		// A null or empty name leaves the component with no mode. The empty branch only keeps it
		// out of the error report.
		if (name == null || name.equals("")) ;

		else if (name.equals ("Stretchy")) stretchy = comp;
		else if (name.equals ("Squishy")) squishy.addElement (comp);
		// Multiword constraints:
		else if (name.equals ("StretchyAndSquishy")
	                 || name.equals ("SquishyAndStretchy"))
		{
			// This replaces any earlier stretchy component; only one is kept.
			stretchy = comp;
			squishy.addElement (comp);
		}

		else
			p ("RowOrColumnLayout: bad position: '" + name + "'");
	}

//--------------
// Constructor:
//

	/** Construct RowOrColumnLayout with specified gap between components and
	*   margins around components all edges.
	*/
	RowOrColumnLayout (int gap, int left, int top, int right, int bottom)
	{
		// Values are stored as given, with no range check.
		this.gap = gap;
		this.left = left; this.top = top;
		this.right = right; this.bottom = bottom;
	}// end of constructor

//--------------
// Utilities:

	private final static void p (Object o)
	{ System.out.println (o); }

}// end of class RowOrColumnLayout
