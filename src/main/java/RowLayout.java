import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
* RowLayout places components on a row, left-to-right.
*
* Details:
*
* <TABLE><TR><TH>Justification factor</TH><TH>Component mode</TH></TR>
* <TR><TD>1 component</TD>
* <TD><TT>Squishy</TT> component whose height is created.</TD></TR>
* <TR><TD>0 or 1 component</TD>
* <TD><TT>Stretchy</TT> component whose width is stretched.</TD></TR>
* <TR><TD></TD><TD><p>(Component can have two modes.)
*                                                </TD></TR>
* <TR><TD>before 1st component</TD>
* <TD>In preferred size, the width used before 1st component.</TD></TR>
* <TR><TD>gap between components</TD>
* <TD>In preferred size, width or height between components.</TD></TR>
* <TR><TD>margin around whole set of components</TD>
* <TD>In preferred size, width or height around whole set of components.</TD></TR>
* <TR><TD></TD><TD><p>(All components and gaps must be within margins.)
*                                                </TD></TR>
* </TABLE>
*/
class RowLayout extends RowOrColumnLayout {

//--------------
// Implementation
//

	/** Return preferred or minimum layout size of this laid-out Container.
	*/
	protected Dimension layoutSize (Container cont, boolean isPreferred)
	{
		Component[] comps = cont.getComponents();
		Insets insets = cont.getInsets();

		// first pass: add up sizes of everything:
		int maxH = 0, totalWidth = 0;
		for (int i = 0; i < comps.length; ++i) {
			Dimension d = (isPreferred? comps[i].getPreferredSize()
				                  : comps[i].getMinimumSize());
			// Max h:
			maxH = Math.max (maxH, d.height);
			// Add up widths:
			totalWidth += d.width;
		}

		// Example: zero insets, margins 6, gap 3, widths 40, 50 and 60 give 6 + 3*2 + 150 + 6 =
		// 168.
		return new Dimension (
                      insets.left
                      + left
                      + gap*(comps.length -1)
                      + totalWidth
                      + right
                      + insets.right,
                     insets.top
                      + top
                      + maxH
                      + bottom
                      + insets.bottom);
	}

	/** Lay out given laid-out container.
	*/
	public void layoutContainer (Container cont)
	{
		Component[] comps = cont.getComponents();
		Insets insets = cont.getInsets();

		// Start at top-left inside all decoration:
		int x = insets.left + left;

		// A squishy component gets the full inner height, e.g. 100 high, insets 5 and 5, margins 3
		// and 3 give 84. The stretchy component gets the container width minus the preferred
		// width: +100 at 500 against 400, -50 at 350.
		for (int i = 0; i < comps.length; ++i) {
			// Placement always starts from preferred sizes, even when the container got only its
			// minimum size.
			Dimension d = comps[i].getPreferredSize();
			// Special height:
			if (squishy.contains (comps[i]))
				d.height = cont.getSize().height
					    - insets.top - top
	                                    - bottom - insets.bottom;
			// Special width:
			if (stretchy == comps[i])
				d.width += cont.getSize().width
					   - cont.getPreferredSize().width;
			// Set size and position:
			comps[i].setBounds (x, insets.top + top, d.width, d.height);
			// The gap is added after every component, the last included. It only offsets the next
			// one, so nothing is placed in it.
			x += d.width + gap;
		}

	}
//--------------
// Constructor:
//

	/** Construct RowLayout with specified symmetrical margins around
	*   components and gaps between components.
	*/
	RowLayout (int gaps)
	{
		// One value serves as the gap and as all four margins.
		this (gaps, gaps);
	}// end of constructor

	/** Construct RowLayout with specified gap between components and
	*   margins around components.
	*/
	RowLayout (int gap, int margins)
	{
		super (gap, margins, margins, margins, margins);
	}// end of constructor

	/** Construct RowLayout with specified gap between components and
	*   margins around components.
	*/
	RowLayout (int gap, int left, int top, int right, int bottom)
	{
		super (gap, left, top, right, bottom);
	}// end of constructor

}// end of class RowLayout
