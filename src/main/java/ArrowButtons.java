/*
 * A vertical panel of six arrow buttons: up, down, page up, page down, home and end. With the
 * layout manager set to null, doLayout places each button by hand at a fixed position.
 */
import java.awt.Dimension;
import java.awt.Panel;

class ArrowButtons extends Panel {
    /**
     * SIZE is the width of every button and the height of the single-arrow ones; TWIN_SIZE is the
     * height of the double-arrow ones.
     */
    static final int SIZE=16;
    static final int TWIN_SIZE=20;
    static final int GAP=1;

    /**
     * A counter shared by all instances, so each panel gets a distinct name.
     */
    static int serial;

    ToggleButton btnUp;
    ToggleButton btnDown;
    ToggleButton btnPageUp;
    ToggleButton btnPageDown;
    ToggleButton btnHome;
    ToggleButton btnEnd;

    ArrowButtons() {
        super();
        setLayout(null);
        btnUp = new ArrowButton(SIZE,SIZE, true, false, false,"up");
        btnDown = new ArrowButton(SIZE,SIZE, false, false, false,"down");
        btnPageUp = new ArrowButton(SIZE,TWIN_SIZE, true, true, false,"pageUp");
        btnPageDown = new ArrowButton(SIZE,TWIN_SIZE, false, true, false,"pageDown");
        // Home and End use the page button shape plus a bar on the outer tip.
        btnHome = new ArrowButton(SIZE,TWIN_SIZE, true, true, true,"Home");
        btnEnd = new ArrowButton(SIZE,TWIN_SIZE, false, true, true,"End");


        add(btnUp);
        add(btnDown);
        add(btnPageUp);
        add(btnPageDown);
        add(btnHome);
        add(btnEnd);
        setName("ArrowButtons"+(++serial));
    }


    public Dimension getPreferredSize() {
        // Width 18 is SIZE plus a GAP on each side; height 123 is where doLayout's last button
        // ends, plus a GAP.
        return new Dimension(18,123);
    }

    public void doLayout() {
        // The buttons land at y = 1, 18, 37, 58, 81 and 102.
        int y=GAP;
        btnUp.setLocation(GAP,y);
        y+=SIZE+GAP;
        btnDown.setLocation(GAP,y);
        // wider gap between button groups
        y+=SIZE+3*GAP;
        btnPageUp.setLocation(GAP,y);
        y+=TWIN_SIZE+GAP;
        btnPageDown.setLocation(GAP,y);
        y+=TWIN_SIZE+3*GAP;
        btnHome.setLocation(GAP,y);
        y+=TWIN_SIZE+GAP;
        btnEnd.setLocation(GAP,y);
        y+=TWIN_SIZE+GAP;
    }

    /**
     * The panel never takes keyboard focus, and neither do its buttons.
     */
    public boolean isFocusTraversable() {
        return false;
    }
}
