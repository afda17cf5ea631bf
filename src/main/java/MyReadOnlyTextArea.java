/*
 * Shows a block of text in an AWT panel with vertical and horizontal scrollbars and a caret placed
 * by mouse clicks. setText splits the characters into line start offsets kept in offs, and every
 * later step reads lines through those offsets. Painting walks the offsets from topLine down,
 * draws each line shifted left by the horizontal scroll, then draws the caret in XOR mode.
 * Scrollbar events update topLine or the pixel scroll and repaint. paint draws into an off-screen
 * image and falls back to drawing directly when that image cannot be allocated.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class MyReadOnlyTextArea extends Panel implements MouseListener, MouseMotionListener, AdjustmentListener {

    static final int LEFT_MARGIN = 8;
    static final int CURSOR_WIDTH = 1;
    int rows, cols;
    char text[];
    // Off0, Off1, ... line0 starts at off0 and ends at off1-1.
    IntStack offs = new IntStack();
    int topLine;
    int hScrollbarValue; // pixel offset, 10 pixels per scrollbar unit.
    Scrollbar hScrollbar, vScrollbar;

    /**
     * Index of the caret's line in offs; mouseClicked keeps it within the lines that exist.
     */
    int caretLine;
    /**
     * Count of characters from the caret line's start to the caret; paint measures their width to
     * place the caret.
     */
    int caretCharOff;

    /**
     * Set on press and cleared on release; no other shown code reads it.
     */
    Point ptMouseDown;

    /**
     * Adds character widths from startOff onward and returns the relative index of the first
     * character whose right edge reaches targetX. For example, with every character 6 pixels wide
     * and targetX 13, x runs 6, 12, 18, so it returns 2. A targetX of zero or less returns 0, and
     * one past the whole range returns the range length.
     */
    static int xToCharOff(FontMetrics fm, char[] chars, int startOff, int endOff, int targetX) {
        p("xToCharOff: startOff="+startOff+" endOff="+endOff+" targetX="+targetX+" fm="+fm);
        int x = 0;
        for (int i = startOff; i < endOff; i++) {
            x += fm.charWidth(chars[i]);
            p("xToCharOff: x="+x+" i="+i);
            if (x >= targetX)
                return i - startOff;
        }
        return endOff - startOff;
    }

    private void unbufferedPaint(Graphics g) {
        try {
            int len = offs.length();
            int height = size().height;
            FontMetrics fm = getFontMetrics(getFont());
            int fh = fm.getHeight();
            int y = fh;
            // Each line i needs offs[i+1] as its end, so the loop stops one short of the offset
            // count; it also stops once the baseline y passes the panel height.
            for (int i = topLine; i < len - 1 && y < height; i++) {
                int lineStart = offs.intAt(i);
                int lineEnd = offs.intAt(i+1);
                // Line ends include their terminator; stripping "\n" before "\r" removes both
                // characters of a "\r\n" pair so neither is drawn.
                if (lineEnd > lineStart && text[lineEnd - 1] == '\n')
                    lineEnd--;
                if (lineEnd > lineStart && text[lineEnd - 1] == '\r')
                    lineEnd--;
                g.drawChars(text, lineStart, lineEnd - lineStart, LEFT_MARGIN - hScrollbarValue, y);
                y += fh;
            }
            // The sunken border is drawn after the text, so it covers any text that reaches the
            // panel edge.
            g.draw3DRect(0, 0, size().width - 1, height - 1, false);
            int caretLineStart = offs.intAt(caretLine);
            // The caret x is the margin plus the width of the characters before it; for line
            // "hello" with caretCharOff 2, that is LEFT_MARGIN plus the width of "he".
            int caretX = LEFT_MARGIN + fm.charsWidth(text, caretLineStart, caretCharOff);
            // Top of the caret rectangle relative to the first shown line; it is negative when the
            // caret line is scrolled above the view.
            int caretY = (caretLine - topLine) * fh;
            p("caretX="+caretX+" caretY="+caretY);
            // The caret is drawn only when its rectangle overlaps the visible height.
            if (caretY + fh > 0 && caretY < height) {
                // XOR with gray inverts the pixels under the caret, so it shows over both text and
                // background.
                g.setXORMode(Color.gray);
                g.fillRect(caretX - hScrollbarValue, caretY, CURSOR_WIDTH, fh);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void mouseClicked(MouseEvent evt) {
        p("mouseClicked: evt="+evt);
        FontMetrics fm = getFontMetrics(getFont());
        int fh = fm.getHeight();
        // Rows are one font height tall, so with fh 15, a click at y 40 and topLine 3 gives 3 +
        // 40/15 = 5.
        caretLine = topLine + evt.getY() / fh;
        // The last line is offs.length() - 2; empty text has none, and the caret stays at its start.
        caretLine = Math.max(0, Math.min(caretLine, offs.length() - 2));
        // The click's x is taken within the text, past the margin and the horizontal scroll.
        caretCharOff = offs.length() < 2 ? 0 : xToCharOff(fm, text, offs.intAt(caretLine), offs.intAt(caretLine+1),
            evt.getX() - LEFT_MARGIN + hScrollbarValue);
        p("caretLine="+caretLine+" caretCharOff="+caretCharOff);
        repaint();
    }

    public void mousePressed(MouseEvent evt) {
        ptMouseDown = evt.getPoint();
    }

    public void mouseDragged(MouseEvent evt) {
    }

    /**
     * The vertical value is a line index; the horizontal value becomes a pixel shift, so a value
     * of 3 moves the text 30 pixels left.
     */
    public void adjustmentValueChanged(AdjustmentEvent evt) {
        if (evt.getSource() == vScrollbar) {
            topLine = vScrollbar.getValue();
            repaint();
        } else if (evt.getSource() == hScrollbar) {
            hScrollbarValue = 10 * hScrollbar.getValue();
            repaint();
        }
    }

    /**
     * Double buffered: a new image is made on each paint, filled with the background inside the
     * clip, drawn on with the foreground color, then copied to the screen in one step.
     */
    public void paint(Graphics g) {
        int w = getSize().width;
        int h = getSize().height;
        Image imageBuf = createImage(w, h);
        Graphics gBuf = null;
        try {
            gBuf = imageBuf.getGraphics();
            Rectangle rClip = g.getClipBounds();
            // Copying the clip limits the background fill and the drawing to the area being
            // repainted.
            gBuf.setClip(rClip.x, rClip.y, rClip.width, rClip.height);
            gBuf.setColor(getBackground());
            gBuf.fillRect(rClip.x, rClip.y, rClip.width, rClip.height);
            gBuf.setColor(getForeground());
            unbufferedPaint(gBuf);
            g.drawImage(imageBuf, 0, 0, null);
        } catch (OutOfMemoryError exc) {
            p("MyReadOnlyTextArea.paint: outOfMem:"+
		      " totalMem="+Runtime.getRuntime().totalMemory()+
	          " freeMem="+Runtime.getRuntime().freeMemory());
            if (gBuf != null)
                gBuf.dispose();
            gBuf = null;
            imageBuf = null;
            unbufferedPaint(g);
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (gBuf != null)
                gBuf.dispose();
            gBuf = null;
            imageBuf = null;
        }
    }

    public void mouseReleased(MouseEvent evt) {
        ptMouseDown = null;
    }

    public void mouseMoved(MouseEvent evt) {
    }

    /**
     * Smallest size that still fits both scrollbars, adding their minimum widths and heights.
     */
    public Dimension minimumSize() {
        Dimension vsbSize = vScrollbar.minimumSize();
        Dimension hsbSize = hScrollbar.minimumSize();
        return new Dimension(vsbSize.width + hsbSize.width,
                             vsbSize.height + hsbSize.height);
    }

    /**
     * Calls paint directly, skipping the default clear; paint fills the background itself, so the
     * panel does not flash.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    /**
     * Demo window of 20 rows by 20 columns whose text mixes "\n" and "\r\n" endings and runs past
     * the visible rows, so scrolling can be tried.
     */
    public static void main(String args[]) {
        p("MyReadOnlyTextArea");
        Frame frame = new Frame("MyReadOnlyTextArea");
        MyReadOnlyTextArea rota = new MyReadOnlyTextArea(20, 20);
        frame.add(rota);
        rota.setText("hello\nthere\nthis\r\nis\na\ntest.\r\n"+
          "one\n"+
          "2\n"+
          "3\n"+
          "4\n"+
          "5\n"+
          "6\n"+
          "7\n"+
          "8\n"+
          "9\n"+
          "0\n"+
          "1\n"+
          "2\n"+
          "3\n"+
          "4\n"+
          "5\n"+
          "6\n"+
          "7\n"
        );
        frame.setBounds(100, 100, 300, 300);
        frame.setVisible(true);
        p("MyReadOnlyTextArea done");
    }

    private static void p(Object o) {
        System.out.println(o);
    }

    MyReadOnlyTextArea(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        text = new char[0];
        vScrollbar = new Scrollbar();
        vScrollbar.setOrientation(Scrollbar.VERTICAL);
        hScrollbar = new Scrollbar();
        hScrollbar.setOrientation(Scrollbar.HORIZONTAL);
        // Three components go into a two-column grid: a zero-size canvas, the vertical scrollbar
        // and the horizontal scrollbar, each with a constraint string for the layout.
        setLayout(new FlexibleGridLayout(2, 0, 0));
        Canvas invisibleCanvas = new Canvas();
        invisibleCanvas.setSize(0, 0);
        add("StretchX StretchY", invisibleCanvas);
        add("FillY", vScrollbar);
        add("FillX", hScrollbar);
        // The panel handles its own scrollbar and mouse events through the listener methods above.
        vScrollbar.addAdjustmentListener(this);
        hScrollbar.addAdjustmentListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Room for cols characters the width of 'X' plus the vertical scrollbar, and rows lines plus
     * the horizontal scrollbar; with 20 columns and an 'X' 7 pixels wide, the text width is 140.
     */
    public Dimension preferredSize() {
        Dimension vsbSize = vScrollbar.minimumSize();
        Dimension hsbSize = hScrollbar.minimumSize();
        FontMetrics fm = getFontMetrics(getFont());
        return new Dimension(cols * fm.charWidth('X') + vsbSize.width,
                             rows * fm.getHeight() + hsbSize.height);
    }

    /**
     * Copies the string into a new char array and passes it on to setText(char[]).
     */
    void setText(String text) {
        char[] charsText = new char[text.length()];
        text.getChars(0, text.length(), charsText, 0);
        setText(charsText);
    }

    /**
     * Keeps a reference to the given array, not a copy, so later changes to it show in the next
     * paint. Each "\n", "\r" or "\r\n" ends a line and pushes that line's start. At the end the
     * last start is pushed, plus the text length when the text does not end with a terminator.
     * "ab\ncd" gives offsets 0, 3, 5 (two lines); "ab\n" gives 0, 3 (one line); empty text gives
     * just 0 (no lines).
     */
    void setText(char[] text) {
        this.text = text;
        topLine = 0;
        offs = new IntStack();
        int len = text.length;
        for (int i = 0, lineStart = 0; true;) {
            if (i >= len)  {
                offs.push(lineStart);
                if (lineStart < len)
                    offs.push(len);
                break;
            }
            char c = text[i++];
            if (c == '\n') {
                offs.push(lineStart);
                lineStart = i;
            } else if (c == '\r') {
                // "\r\n" counts as one terminator, and a lone "\r" also ends a line.
                if (i < len && text[i] == '\n')
                    i++;
                offs.push(lineStart);
                lineStart = i;
            }
        }
        // With n+1 offsets there are n lines.
        int nLines = offs.length() - 1;
        // A new text scrolls back to the top-left corner, and the vertical range becomes the line
        // count.
        hScrollbar.setValue(0);
        vScrollbar.setValue(0);
        vScrollbar.setMaximum(nLines);
        repaint();
    }

}
