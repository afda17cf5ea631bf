/*
 * Tests Table and MyReadOnlyTextArea directly, without a window: selecting rows before the table
 * has a size, and turning a click position into a caret line and character offset.
 */
import static org.junit.Assert.*;
import static org.junit.Assume.assumeFalse;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** The program's own table and text widgets. */
public class WidgetsTest {

    @Test public void tableSelectsBeforeItHasASize() {
        Table t = new Table(new String[] { "Name" }, new int[] { 100 });
        for (int i = 0; i < 30; i++)
            t.addRow(new Object[] { i == 3 ? null : "row " + i });
        // Selecting works before layout, and the top visible row stays 0.
        t.setSelectedIndex(0);
        assertEquals(0, t.getTopVisibleRow());
        // The table starts with one empty row, so the row with no name is row 4.
        t.setSelectedIndex(4);
        assertNull(t.getSelectedItem());
    }

    static void click(MyReadOnlyTextArea ta, int x, int y) {
        // Calls mouseClicked directly with a single click at (x, y), bypassing event dispatch.
        ta.mouseClicked(new MouseEvent(ta, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
    }

    @Test public void readOnlyTextAreaPutsTheCaretWhereClicked() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        MyReadOnlyTextArea ta = new MyReadOnlyTextArea(5, 20);
        ta.setFont(new Font("Monospaced", Font.PLAIN, 12));
        int cw = ta.getFontMetrics(ta.getFont()).charWidth('x');
        int fh = ta.getFontMetrics(ta.getFont()).getHeight();
        click(ta, 1, 1);
        assertEquals(0, ta.caretLine);
        ta.setText("a long first line\nshort\n");
        ta.setText("one\ntwo\nthree");
        assertEquals(4, ta.offs.length());
        // x falls in the middle of the third column, so the offset is 2. y is far below the text,
        // so the line clamps to the last line, 2.
        click(ta, MyReadOnlyTextArea.LEFT_MARGIN + 2 * cw + cw / 2, 20 * fh);
        assertEquals(2, ta.caretLine);
        assertEquals(2, ta.caretCharOff);
        // Scrolled right by one character, a click at column 1.5 lands at column 2.5, so the
        // offset is 2.
        ta.hScrollbarValue = cw;
        click(ta, MyReadOnlyTextArea.LEFT_MARGIN + cw + cw / 2, fh / 2);
        assertEquals(0, ta.caretLine);
        assertEquals(2, ta.caretCharOff);
    }
}
