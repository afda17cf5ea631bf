import java.awt.Panel;

/**
* RowPanel places components on a row, left-to-right.
*
* Details:
*
* <TABLE><TR><TH>Justification factor</TH><TH>Component mode</TH></TR>
* <TR><TD>1 component</TD>
* <TD><TT>Squishy</TT> component whose height is created.</TD></TR>
* <TR><TD>1 component maximum</TD>
* <TD><TT>Stretchy</TT> component whose width is stretched.</TD></TR>
* <TR><TD></TD><TD><p>(Component can have two modes.)
*                                                </TD></TR>
* <TR><TD>before 1st component</TD>
* <TD>In minimum size, the width used before 1st component.</TD></TR>
* <TR><TD>gap between components</TD>
* <TD>In minimum size, width or height between components.</TD></TR>
* <TR><TD>margin around whole set of components</TD>
* <TD>In minimum size, width or height around whole set of components.</TD></TR>
* <TR><TD></TD><TD><p>(All components and gaps must be within margins.)
*                                                </TD></TR>
* </TABLE>
*/
class RowPanel extends Panel {

//--------------
// Implementation
//

	/** Simplest constructor, which leaves no gaps.
	*/
	RowPanel ()
	{
		// No gap and no margins.
		this (0);
	}// end of constructor

	/** Constructor: RowPanel with specified gap between components.
	*/
	RowPanel (int gap)
	{
		// The margin is 0 on all four sides.
		this (gap, 0);
	}// end of constructor

	/** Constructor: RowPanel with specified gap between components.
	*/
	RowPanel (int gap, int margin)
	{
		// The single margin applies to left, top, right and bottom alike.
		setLayout (new RowLayout (gap, margin));
	}// end of constructor

	/** Constructor: RowPanel with specified gap between components.
	*/
	RowPanel (int gap, int left, int top, int right, int bottom)
	{
		// Margins are given per side, in the order left, top, right, bottom.
		setLayout (new RowLayout (gap, left, top, right, bottom));
	}// end of constructor

}// end of class RowPanel
