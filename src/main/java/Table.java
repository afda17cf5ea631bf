import java.awt.AWTEventMulticaster;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
    A table displays entries with the following features:
    <p>
    <ul>
    <li>Headings with a title for each column.  These display at the
        top of the table and are always visible. </li>
    <li>The user can change the width of each column by dragging the
        separators between the headings. </li>
    <li>When an entry is selected (i.e. clicked), the app gets an item
        event, and <code>getSelectedIndex</code> indicates which entry
        was chosen. </li>
    <li>When an entry is double clicked, an action event is generated,
        and the Enter key also causes an action event. </li>
    <li>When the mouse is over an entry that is too wide for its column,
        the whole text is shown on top of it. </li>
    </ul>
    <p>
    About threading:<p>

    Selection changes, column dragging and scrolling are synchronized. <p>
 */

class Table extends ThreeDPanel
                	implements ItemSelectable, MouseListener, MouseMotionListener,
                    KeyListener {
    
String[] titles;      // titles of columns
/**
 * Starts as one row with no cells so that entries.length is usable before any rows are set; the
 * constructor replaces it through clear().
 */
Object [][] entries   = new Object[1][0];
                      // entries of the table: an array of rows, each row
                      // an array with one entry per column. Entries are
                      // displayed by converting them to String.
int[] widths     	  ;      // widths of columns in pixels
/**
 * nRows counts only the filled rows, so after addRow grows the array it can be less than
 * entries.length. nCols is the smaller of the lengths of titles and widths.
 */
int nRows, nCols			; // number of rows and columns in the table
                      // column being resized (-1=none) and the x where the drag started
                      int draggedColumn = -1, draggedX;
                      
int topVisibleRow			; // what's in the first row (0-based)
int selectedRow      	; // which row was highlighted/selected, -1=none selected

Font font             ; // what font are we using?
FontMetrics fm        ; // for font metrics
int fh, fa					    ; // font height, ascent

 // Event stuff:
ActionListener actionListener;
ItemListener itemListener;

static final int MAX_COLUMN_WIDTH = 10000; // sanity check
static final int HEADING_HEIGHT = 10;
static final int INSETS = 2;
static final int GRAB_WIDTH = 6; // pixels to the left and right of the line to drag


Image buf;
    

    /**
        Sets the entries
     */
    void setEntries (Object[][] newEntries) {
        // A null argument is ignored, and the old entries and selection stay as they were.
        if (newEntries == null)
            return;
        entries = newEntries;
		nRows = newEntries.length;
        topVisibleRow  = 0;
        selectedRow = -1;
        repaint();
        // Fires even though nothing is selected, so listeners receive the placeholder item.
        fireItemEvent();
        }

//----- painting

/**
   Paints the table.
 */
private void unbufferedPaint (Graphics g) {

    super.paint(g);
    // Taken before the clip is replaced below; the row loop uses it to skip rows outside the
    // damaged area.
    Rectangle cr = g.getClipBounds();

    g.setFont(font);
    int h = getSize().height-2*INSETS;
    int w = getSize().width-2*INSETS;


    
    // From here on, coordinates are relative to the insets; mapColToX and mapRowToY return values
    // in this space.
    g.translate(INSETS, INSETS);
    g.setClip(0, 0, w, h);
    g.setColor(isEnabled() ? SystemColor.window : SystemColor.control);
    g.fillRect(0, 0, w, h);


// Paint the headings
    g.setColor(SystemColor.control);
    g.fillRect(0, 0, w, fh);
    g.setColor(SystemColor.controlLtHighlight);
    g.drawLine(0, 0, w, 0);
    g.setColor(isEnabled() ? SystemColor.controlDkShadow : SystemColor.controlShadow);
    g.drawLine(0, fh, w, fh);
    int x = 0;
// titles
    for (int col=0;col <nCols; col++) {
        String dotted = dotsOnEnd(titles[col], widths[col], fm);
        if (isEnabled()) {
            g.setColor(SystemColor.controlText);
            g.drawString(dotted, x+4, fa);
            }
        else {
            g.setColor(SystemColor.controlShadow);
            g.drawString(dotted, x+4, fa);
            g.setColor(SystemColor.controlLtHighlight);
            // A disabled title is drawn twice, one pixel apart, so it looks engraved.
            g.drawString(dotted, x+5, fa+1);
            }
        // vert lines at end
        x += widths[col];
        g.setColor(isEnabled() ? SystemColor.controlDkShadow : SystemColor.controlShadow);
        g.drawLine(x, 0, x, fh);
        }

    // A disabled table shows only its headings; the entries and the hint are not drawn.
    if (! isEnabled())
        return;

// Paint the entries:
    int row = topVisibleRow;
    // Rows start one pixel below the heading line at fh and are each fh high. row advances even
    // for rows skipped by clipping, so it stays in step with y.
    for (int y = fh+1; y < h; y += fh) {
        // only rows inside the clipping rect
        if (y+fh >= cr.y && y <= cr.y + cr.height) {
            int x1 = 0;
            for (int col=0;col < nCols && col < widths.length; col++) {
                if (row == selectedRow) {
                    g.setColor(SystemColor.textHighlight);
                    g.fillRect(x1, y, widths[col], fh);
                    g.setColor(SystemColor.textHighlightText);
                    }
                else
                    g.setColor(SystemColor.windowText);

                if (entries != null && row >= 0 && row < entries.length) {
                        Object[] entryRow = entries[row];
                        if (entryRow != null && col < entryRow.length && entryRow[col] != null) {
                            try {
                            String s = dotsOnEnd(entryRow[col].toString(), widths[col], fm);
                            g.drawString(s, 4+x1, y+fa);
                            }
                            catch (IllegalArgumentException e) {
                            	// If formatting or drawing the cell throws, the cell shows this
                            	// marker and painting goes on.
                            	g.drawString("**", 4+x1, y+fa);
                            	}
                        }
                    }
                x1 += widths[col];
                }
            }
        row++;
        }

    // draw the mouse hint field:
    if (mouseRow >= 0 && mouseRow < entries.length && entries[mouseRow] != null
        && mouseCol < entries[mouseRow].length && entries[mouseRow][mouseCol] != null)
    try {
        String s = entries[mouseRow][mouseCol].toString();
        w = fm.stringWidth(s);
        // The hint is drawn only when the full text is wider than its column; the box is the text
        // width plus 6 pixels.
        if (w > widths[mouseCol]) {
            int x1 = mapColToX(mouseCol);
            int y = mapRowToY(mouseRow);
            g.setColor(SystemColor.info);
            g.fillRect(x1, y, w+6, fh+1);
            g.setColor(SystemColor.infoText);
            g.drawString(s, 4+x1, y+fa);
            g.drawRect(x1, y, w+6, fh);
            }
        }
    catch (IllegalArgumentException e) {
        // the hint is simply not drawn
        }

    }

public String toString() {
    return "Table["+getName()+"]";
    }

// painting directly flickers, so paint into an offscreen buffer first

public void paint(Graphics g) {
    int w = getSize().width;
    int h = getSize().height;


    // The buffer is recreated only when the component size changes.
    if (buf == null || buf.getWidth(null) != w || buf.getHeight(null) != h) {
        buf = createImage(w, h);
        }

    Graphics gBuf = null;
    try {
        gBuf = buf.getGraphics();
        Rectangle r = g.getClipBounds();
        // Only the damaged rectangle is cleared and redrawn, but the whole buffer is copied, so
        // pixels outside it come from earlier paints.
        gBuf.setClip(r.x, r.y, r.width, r.height);
        gBuf.setColor(getBackground());
        gBuf.fillRect(r.x, r.y, r.width, r.height);
        gBuf.setColor(getForeground());

        unbufferedPaint(gBuf);
        // copy the buffer to the screen
        g.drawImage(buf, 0, 0, null);
        }

    catch (OutOfMemoryError e) {
        // no buffer available, just paint unbuffered
        p("Table.paint: outOfMem:"+
            " totalMem="+Runtime.getRuntime().totalMemory()+
            " freeMem="+Runtime.getRuntime().freeMemory());
        buf = null;
        gBuf = null;
        // This fallback paints straight to the screen graphics.
        unbufferedPaint(g);
        }
    catch(Exception e) {
        e.printStackTrace();
        }
    finally {
        // The buffer graphics is disposed even when painting threw.
        if (gBuf != null)
            gBuf.dispose(); // free up resources
        }

    }

/**
   Paints without clearing the background first.
 */
public void update(Graphics g) {
    // Skipping the usual background clear avoids flicker, because paint covers every pixel through
    // the buffer.
    paint(g);
    }


private int setCursorForDragging (int x, int y) {
    // Hits count only in the heading band. Separators sit at INSETS plus the running width sum,
    // and the grab zone is GRAB_WIDTH-1 pixels on each side. Example: with widths {100,50}, column
    // 0 is grabbed for x from 97 to 107.
    if (y < INSETS+fh) {
        int xColumn = INSETS;
        for (int i=0; i < nCols; i++) {
            xColumn += widths[i];
            if (x < xColumn+GRAB_WIDTH && x > xColumn-GRAB_WIDTH) {
                setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
                return i;
                }
            }
        }
    setCursor(Cursor.getDefaultCursor());
    return -1;
	}


public void mousePressed (MouseEvent evt) {


    int x = evt.getX();
    int y = evt.getY();

    synchronized (this) {
        // The drag column (or -1) and its start x are recorded under the lock. A press in the
        // heading band returns here, so it never changes the selection.
        draggedColumn = setCursorForDragging(x, y);
        draggedX = x;

        if (y <= INSETS+fh)
            return;
        }

    if (evt.getClickCount() == 2) {
        fireActionEvent(evt);
        }
    else {
        // map y to a row
        int newSelection = (y-INSETS-fh)/fh + topVisibleRow;
        setSelectedIndex(newSelection);
        }
    }


public synchronized void mouseReleased(MouseEvent evt) {
    int x = evt.getX();
    if (draggedColumn >= 0) {
        // The whole drag distance is applied at release, because mouseDragged does nothing. Widths
        // are held to at least 20 pixels.
        widths[draggedColumn] += x - draggedX;
        if (widths[draggedColumn] < 20)
            widths[draggedColumn] = 20;
        draggedColumn = -1;
        repaint();
        setCursor(Cursor.getDefaultCursor());
        }

    }



//----- Scroll bar stuff


/**
   @param lines positive moves towards later rows, negative towards earlier rows
 */
synchronized void scroll (int lines) {
    if (lines == 0)
        return;

    // The new top row is clamped to the range 0..nRows.
    int n = topVisibleRow+lines;

    if (n > nRows )
        n = nRows;
    if (n < 0)
        n = 0;

    // lines becomes the distance actually moved after clamping.
    lines = n - topVisibleRow;

    topVisibleRow += lines;
    boolean up = false;
    if (lines < 0) {
        lines = -lines;
        up = true;
        }

    int x = INSETS;
    int y = INSETS+fh+1;
    int dy = lines*fh;
    int h = getSize().height-INSETS*2-fh-1;
    int w = getSize().width-INSETS*2;

    // getGraphics returns null while the component is not displayable. The top row has still
    // changed in that case, but nothing is redrawn.
    Graphics g = getGraphics();
    if (g == null)
        return;
    try {
        if (up) {
            // Existing pixels are moved by dy, and only the uncovered strip is repainted: the
            // top strip when moving up, the bottom one otherwise. Example: 3 lines with fh=15
            // gives dy=45.
            g.copyArea(x, y, w, h-dy, 0, dy);
            repaint(x, y, w, dy);
            }
        else {
            g.copyArea(x, y+dy, w, h-dy, 0, -dy);
            repaint(x, y+h-dy, w, dy);
            }
        }
    finally {
        g.dispose();
        }
    }



//----- Event stuff:

/**
    Adds a listener for the event of the user selecting a different
    line.
 */
public void addItemListener(ItemListener l) {
    itemListener = AWTEventMulticaster.add(itemListener, l);
    }
public void removeItemListener(ItemListener l) {
    itemListener = AWTEventMulticaster.remove(itemListener, l);
    }
public void addActionListener (ActionListener l) {
    actionListener = AWTEventMulticaster.add(actionListener, l);
    }

public void removeActionListener (ActionListener l) {
    actionListener = AWTEventMulticaster.remove(actionListener, l);
    }
private void fireActionEvent (InputEvent evt) {
    if (actionListener == null)
        return;
    actionListener.actionPerformed(
        new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
        "", evt.getModifiers())
        );
    }

boolean isItemEventEnabled = true;
void enableItemEvents (boolean enable) {
	isItemEventEnabled = enable;
	}

private void fireItemEvent () {
    // Events are suppressed while enableItemEvents(false) is in effect.
    if (!isItemEventEnabled || itemListener == null)
        return;

    // map the selectedRow to an Object.
    Object item;

    // The item is the selected row array or a new placeholder Object. The state is always
    // SELECTED, even when the selection is cleared.
    if (selectedRow >= 0 && selectedRow < entries.length)
        item = entries[selectedRow];
    else
        item = new Object();

    itemListener.itemStateChanged( new ItemEvent(
        this,
        ItemEvent.ITEM_STATE_CHANGED,
        item,
        ItemEvent.SELECTED)
        );
    }

Object[] getSelectedRow () {
    if (entries == null || entries.length == 0 || selectedRow < 0 || selectedRow >= entries.length)
        return null;
    else
        return entries[selectedRow];
    }



public Object[] getSelectedObjects () {
    // Always a one-element array; the element is null when no row is selected.
    Object[] items = new Object[1];
    items[0] = getSelectedRow();
    return items;
    }


//----- mapping coordinates to row,col and vice versa

int mouseRow = -1, mouseCol;
public void mouseMoved (MouseEvent evt) {
    int x = evt.getX();
    int y = evt.getY();
    setCursorForDragging(x, y);
    mouseCol = mapXToCol(x);
    mouseRow = mapYToRow(y);
    // Repaints on every move so the hint follows the mouse.
    repaint();
    }


public void mouseEntered (MouseEvent evt) {
    }
public void mouseClicked (MouseEvent evt) {
    }
public void mouseExited (MouseEvent evt) {
    // -1 hides the hint.
    mouseRow = -1;
    repaint(); 
    }


/**
   Maps the x to a column number
 */
int mapXToCol (int x) {
    int col = 0;
    int xCol = 0;
    // Returns nCols when x lies in no column.
    for (; col < nCols && col < widths.length && (x < xCol || x >= xCol+widths[col]);
        xCol += widths[col], col++)
        ;
    return col;
    }


int mapColToX (int col) {
    int x = 0;
    for (int i=0;i<col && i<nCols; i++)
        x += widths[i];
    return x;
    }

/**
   Maps the y to a row number, -1=headings
 */
int mapYToRow (int y) {
    // The headings and the inset above them map to -1. Results past nRows are not clamped.
    if (y <= INSETS+fh)
        return -1;
        y = (y-INSETS-fh)/fh+topVisibleRow;
    return y;
    }

/**
   Maps a row number to its y inside the insets
 */
int mapRowToY (int row) {
    // First row y is fh+1, matching the painting coordinates inside the insets.
    return fh+(row-topVisibleRow)*fh+1;
    }

//----- geometry: the table keeps the size it was given

public Dimension getMinimumSize() {
    // Minimum and preferred sizes both equal the current size, so layouts keep whatever size was
    // set.
    return getSize();
    }


public Dimension getPreferredSize() {
    return getSize();
    }

//----- Data manager stuff

/**
   Creates a blank table display, no selected row; to change, use
   setSelectedIndex, or setEntries.
   Fires off item change events.
 */
void clear () {
    clear("");
    }

void clear(String s) {
    entries = new Object[1][1];
    // One row with one cell holding s, so the text shows in the first row.
    entries[0][0] = s;
    nRows = 1;
    
    topVisibleRow  = 0;
    selectedRow = -1;
    repaint();

    fireItemEvent();
    }

/**
   The current selected row, indexed from 0, -1 if none selected.
*/
int getSelectedIndex () {
    return selectedRow;
    }

synchronized void setSelectedIndex(int row) {

    // Selecting the current row does nothing and fires no event.
    if (row == selectedRow)
        return;

    // Indexes past the end clamp to the last row; with nRows 0 this gives -1.
    if (row >= nRows)
        row = nRows-1;

    int vis = getNVisibleRows();
    if (row < 0) { // nothing selected
        selectedRow = row;
        repaint();
        }

    else if (topVisibleRow > row) { // needs to move it down
        topVisibleRow = row;
        selectedRow = row;
        repaint();
        }

    else if (topVisibleRow+vis <= row) { // needs to move it up
        // Scrolls so the selected row becomes the last visible one. Example: with vis=10 and
        // row=25, the top row becomes 16. Before the table has a size, vis is -1 and the row
        // becomes the top one.
        topVisibleRow = row-Math.max(vis, 1)+1;
        if (topVisibleRow < 0)
            topVisibleRow = 0;
        selectedRow = row;
        repaint();
        }

    else { // already visible
        // When no scrolling is needed, only the old and new rows are repainted.
        int oldSelectedRow = selectedRow;
        selectedRow = row;
        repaintRow(oldSelectedRow);
        repaintRow(selectedRow);
        }

    fireItemEvent();
    }

private void repaintRow(int row) {
    int r = row - topVisibleRow;
    if (r < 0)
        return;
    int nvr = getNVisibleRows();
    // r equal to nvr is still repainted, since the last line can be partly visible.
    if (r > nvr)
        return;
    repaint(INSETS,
        INSETS+fh+1+fh*r,
        getSize().width-2*INSETS,
        fh);
    }

void pEntries() {
    p("nRows="+nRows+" topVisibleRow="+topVisibleRow+" selectedRow="+selectedRow);
    for (int i = 0; i < entries.length; i++) {

        if (entries[i] != null) {
            for (int j = 0; j < entries[i].length; j++) {
               p("entries["+i+"]["+j+"]="+entries[i][j]);
                }
            }
        else
            p("entries["+i+"]=null");
        }
    }

void addRow(Object[] row) {
    if (nRows >= entries.length) { // allocate a new buf, copy old to it, extend the array

        // Capacity grows to 1+2*nRows, for example 1, 3, 7, 15. Slots past nRows stay null.
        Object[][] newEntries = new Object[1+nRows*2][];
        System.arraycopy(entries, 0, newEntries, 0, entries.length);
        entries = newEntries;
        }
    entries[nRows++] = row;
    repaintRow(nRows-1);
    }

/**
   Converts the selected entry to a string, for use by choosers that want
   to use a table
 */
String getSelectedItem () {
    Object[] row = getSelectedRow();
    // Returns the first cell of the selected row, or null when no row is selected, the row is
    // empty or its first cell is null.
    return row == null || row.length == 0 || row[0] == null ? null : row[0].toString();
    }

//------ geometry

/**
    The height of the scrolling region
 */
final int getNVisibleRows () {
	int h = getSize().height;	// this can get called before the table has a size
    if (h == 0)
		return -1;
    // Example: height 200, INSETS 2 and fh 15 give (200-4-15-1)/15 = 12 rows.
    return (h-2*INSETS-fh-1)/fh; // last line could be partially hidden
    }

final int getNRows () {return nRows;}
final int getNCols () {return nCols;}

final int getTopVisibleRow () {
    return topVisibleRow;
    }


//---- Reentrant utils

private static final void p(Object o) {
    System.out.println(o);
        }


/**
	Shortens the string to fit in width, ending it with ".." if cut.
*/
String dotsOnEnd (String s, int width, FontMetrics fm) {
    // Text narrower than width is returned unchanged. Otherwise, when the running width reaches
    // width at index i, the first i-2 characters are kept. Example: with 7-pixel characters and
    // width 30, the limit is reached at i=4, so 2 characters plus ".." remain.
    if (fm.stringWidth(s) < width)
        return s;
    int w = 0;
    for (int i=0;i<s.length();i++) {
        w += fm.charWidth(s.charAt(i));
        if (w >= width) {
            return s.substring(0, Math.max(i-2, 0))+"..";
            }
        }
    return s;
    }



//----- KeyEvent stuff



public void keyTyped(KeyEvent evt) {
    }
public void keyPressed(KeyEvent evt) {
    if (evt.getKeyCode() == KeyEvent.VK_ENTER) { // fire off action event
        fireActionEvent(evt);
        }
    // Any key press requests focus.
    requestFocus();
    }
public void keyReleased(KeyEvent evt) {
    }

public void mouseDragged(MouseEvent evt) {
    }




//----- construction

/**
	The title column widths in pixels
 */
Table (String[] titles, int[] widths) {
    super();
    this.nCols = titles.length;
    nRows = 0;

    this.titles = titles;

    this.widths = new int[widths.length];
    // copy the given widths, limited to MAX_COLUMN_WIDTH

    for (int i=0; i<widths.length; i++)
        this.widths[i] = Math.min(widths[i], MAX_COLUMN_WIDTH);

    if (titles.length < nCols)
        nCols = titles.length;

    // nCols ends up as the smaller of the two array lengths, so painting never indexes past either
    // array.
    if (widths.length < nCols)
        nCols = widths.length;

     // preload these before use...
    font = new Font("Helvetica", Font.PLAIN, 12);
    // Metrics are taken once for the fixed font; fh and fa drive all row and heading geometry.
    fm = getFontMetrics(font);
    fh = fm.getHeight();
    fa = fm.getAscent();

    // clear() leaves one row with an empty cell and no selection.
    clear();

    setBackground(SystemColor.control);
    addMouseListener(this);
    addMouseMotionListener(this);
    addKeyListener(this);
}

}
