/*
 * A Panel laid out by ColumnLayout; the shorter constructors default gap and margins to zero.
 */
import java.awt.Panel;

class ColumnPanel extends Panel {
  ColumnPanel() {
    this(0);
  }
  ColumnPanel(int gap) {
    this(gap, 0);
  }
  ColumnPanel(int gap, int margin) {
    setLayout(new ColumnLayout(gap, margin));
  }
  ColumnPanel(int gap, int left, int top, int right, int bottom) {
    setLayout(new ColumnLayout(gap, left, top, right, bottom));
  }
}
