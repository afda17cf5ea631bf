/*
 * Stacks a container's components top to bottom at their preferred heights, gap pixels apart,
 * inside the insets plus the margins kept by RowOrColumnLayout. The size needed is the widest
 * component and the summed heights plus gaps; e.g. three 20-high components with gap 5 and zero
 * margins need 70. At layout time components in squishy are widened to the inner width and the
 * stretchy component takes the height beyond the preferred size.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * LayoutManager that lays out the components in a single column.
 *
 */
class ColumnLayout extends RowOrColumnLayout {

  ColumnLayout(int gap) {
    this(gap, gap);
  }

  ColumnLayout(int gap, int margins) {
    super(gap, margins, margins, margins, margins);
  }

  ColumnLayout(int gap, int left, int top, int right, int bottom) {
    super(gap, left, top, right, bottom);
  }

  protected Dimension layoutSize(Container cont, boolean isPreferred) {
    Component [] comps = cont.getComponents();
    Insets insets = cont.getInsets();
    int maxW = 0;
    int totalHeight = 0;
    for(int i=0; i < comps.length; i++) {
      Dimension d =
       isPreferred ? comps[i].getPreferredSize() : comps[i].getMinimumSize();
      maxW = Math.max(maxW, d.width);
      totalHeight += d.height;
    }
    return new Dimension(
     insets.left + left
     + maxW
     + right + insets.right
     ,
     insets.top + top
     + gap * Math.max(0, comps.length - 1)
     + totalHeight
     + bottom + insets.bottom
    );
  }

  public void layoutContainer(Container cont) {
    Component [] comps = cont.getComponents();
    Insets insets = cont.getInsets();
    int y = insets.top + top;
    for(int i = 0; i < comps.length; i++) {
      Dimension d = comps[i].getPreferredSize();
      if(squishy.contains(comps[i])) {
        d.width = cont.getSize().width
         - insets.left - left - right
         - insets.right
        ;
      }
      if(stretchy == comps[i]) {
        // A container shorter than its preferred height makes this difference negative, shrinking
        // the stretchy component.
        d.height += cont.getSize().height
         - cont.getPreferredSize().height;
      }
      comps[i].setBounds(
       insets.left + left,
       y,
       d.width,
       d.height
      );
      y += d.height + gap;
    }
  }
}
