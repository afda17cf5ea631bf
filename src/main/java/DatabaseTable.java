/*
 * Shows a scrolling window of entries from an ItemSpace as an AWT panel, with a text field and
 * row-counter label on top, a Table in the centre and a scrollbar on the right. Two Cu values
 * drive the view: cuTop names the entity in the first row and cuSel the selected one. Navigation
 * moves them through space under the cuSubspace prefix with move, justify and toEnd, then read
 * rebuilds the rows and fills attribute columns from space2 under cuSubspace2. The isTfInControl
 * flag sets the sync direction: while the user types, the text is parsed into cuSel; otherwise the
 * text is rewritten from cuSel. After a change, adjustScrollbar maps cuSel to a rowScanner index
 * and fireItemEvent notifies listeners.
 */
import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Implements the listener interfaces itself, so one object receives events from its table, text
 * field, scrollbar and itself, and dispatches on the event source.
 */
class DatabaseTable
extends Panel
implements
		ItemSelectable,
		ComponentListener,
		ActionListener,
		ItemListener,
		TextListener,
		KeyListener,
		MouseListener,
		AdjustmentListener,
		FocusListener {
	/**
	 * Entries under cuSubspace in this space form the entity sequence; when it is null, justify
	 * reports no entries and toEnd leaves its Cu empty.
	 */
	ItemSpace space;
	/**
	 * Prefix put before an entity to look it up in space; setSubspace writes into this Cu with
	 * copyFrom instead of replacing it.
	 */
	Cu cuSubspace;
	/**
	 * Space and prefix from which each row's non-entity columns are read.
	 */
	ItemSpace space2;
	Cu cuSubspace2;
	/**
	 * Type code passed to the DB calls that delimit, read and parse one entity.
	 */
	int entityType;
	/**
	 * Index of the column that shows the entity itself rather than an attribute.
	 */
	int entityColumn;
	/**
	 * atts and attTypes hold one entry per table column, and both must match the row length used
	 * in read.
	 */
	char[] atts;
	int[] attTypes;
	/**
	 * The selected entity; it can lie outside the shown rows until makeSelectionVisible moves
	 * cuTop.
	 */
	Cu cuSel;
	Cu cuTop;
	TextField tf;
	Label labelRowCounter;
	/**
	 * Maps between entities and scrollbar positions; it is rescanned after content, space or
	 * subspace changes.
	 */
	DatabaseTableRowScanner rowScanner;
	Table tbl;
	Scrollbar scrollbar;
	/**
	 * True while typed text drives the selection; false after a selection from the table, keys or
	 * scrollbar, in which case the text is overwritten from cuSel.
	 */
	boolean isTfInControl;
	/**
	 * Gate read by fireItemEvent, set through enableItemEvents.
	 */
	boolean isItemEventEnabled = true;
	/**
	 * Set during a thumb drag so adjustScrollbar does not move the thumb the user is dragging.
	 */
	boolean isScrollbarTracking;
	/**
	 * Each listener field holds an AWTEventMulticaster chain, or null when none is registered.
	 */
	ActionListener actionListener;
	ItemListener itemListener;
	TextListener textListener;
	KeyListener keyListener;
	//*******************************************************

	synchronized void setText(String text) {
		if (!isEnabled())
			return;
		// Setting the flag first makes later updates treat the text, not cuSel, as the source of
		// the selection. The text is replaced only when it differs.
		isTfInControl = true;
		if (!tf.getText().equals(text))
			tf.setText(text);
		read();
	}
	//*******************************************************

	public synchronized void removeTextListener(TextListener l) {
		textListener = AWTEventMulticaster.remove(textListener, l);
	}
	//*******************************************************

	// Adjust first, as necessary to get the selection to show.
	private synchronized void makeSelectionVisible() {
		if (!isEnabled())
			return;
		try {
			// justify snaps cuSel onto an existing entry at or after it, so read can check whether
			// that entry falls inside the shown rows.
			justify(cuSel);
			read();
			int vis = tbl.getNRows();
			// No selection, so view is either empty or the selected row is out
			// of view.
			if (vis > 0 && tbl.getSelectedIndex() < 0) {
				// Stepping forward vis-1 and then back vis-1 puts cuSel in the top row, unless
				// fewer entries follow it. With 10 rows shown and only 3 entries after cuSel, the
				// forward move stops at cuSel+3 and the back move lands on cuSel-6, so the window
				// ends on the last entry.
				cuTop.copyFrom(cuSel);
				move(cuTop, vis - 1);
				move(cuTop, -(vis - 1));
				read();
			}
		}
		catch (IOException e) {
			handleException(e);
		}
	}
	//*******************************************************

	public synchronized void componentShown(ComponentEvent evt) {
	}
	//*******************************************************

	synchronized void setSelectedEntity(Cu cuEntity) {
		try {
			isTfInControl = false;
			// A snapshot of the old selection, so an item event fires only when the selection
			// really changes.
			Cu cuSelSave = Cu.alloc(cuSel);
			cuSel.copyFrom(cuEntity);
			try {
				// Cuts cuSel down to its first entity component. If that throws
				// ArrayIndexOutOfBoundsException, the selection is emptied, and justify then moves
				// it to the first entry at or after an empty key.
				cuSel.setLength(DB.skipComponent(cuEntity, 0, entityType));
			}
			catch (ArrayIndexOutOfBoundsException e) {
				cuSel.setLength(0);
			}
			makeSelectionVisible();
			adjustScrollbar();
			setTFFromCuSel();
			if (!cuSel.equals(cuSelSave))
				fireItemEvent();
		}
		catch (IOException e) {
			handleException(e);
		}
	}
	//*******************************************************

	synchronized Cu getSelectedEntity() {
		return Cu.alloc(cuSel);
	}
	//*******************************************************

	public synchronized void componentResized(ComponentEvent evt) {
		read();
	}
	//*******************************************************

	public synchronized void componentHidden(ComponentEvent evt) {
	}
	//*******************************************************

	public synchronized void itemStateChanged(ItemEvent evt) {
		if (!isEnabled())
			return;
		// Only selection changes in the table are handled here.
		if (evt.getSource() == tbl) {
			Cu cuSelSave = Cu.alloc(cuSel);
			int selIndex = tbl.getSelectedIndex();
			if (selIndex >= 0) {
				// The selected entity is found by stepping selIndex entries forward from cuTop,
				// which matches how read laid out the rows; for example, row 3 is three entries
				// past cuTop.
				cuSel.copyFrom(cuTop);
				try {
					move(cuSel, selIndex);
				}
				catch (FileNotFoundException e) {
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The text is rewritten only when the user is not typing and the selection moved, so a
			// change does not overwrite text being typed.
			if (!isTfInControl && !cuSel.equals(cuSelSave))
				setTFFromCuSel();
			try {
				adjustScrollbar();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			// Fires even when cuSel is unchanged, unlike the navigation methods, which compare
			// against a snapshot first.
			fireItemEvent();
		}
	}
	//*******************************************************

	public synchronized void keyPressed(KeyEvent evt) {
		if (!isEnabled())
			return;
		// Navigation keys are consumed so the text field does not act on them too. Home and End
		// navigate only with Ctrl held, which leaves the plain keys to the text caret.
		switch (evt.getKeyCode()) {
		case KeyEvent.VK_ESCAPE:
			tf.selectAll();
			evt.consume();
			break;
		case KeyEvent.VK_UP:
			doUp();
			evt.consume();
			break;
		case KeyEvent.VK_DOWN:
			doDown();
			evt.consume();
			break;
		case KeyEvent.VK_PAGE_UP:
			doPageUp();
			evt.consume();
			break;
		case KeyEvent.VK_PAGE_DOWN:
			doPageDown();
			evt.consume();
			break;
		case KeyEvent.VK_HOME:
			if (evt.isControlDown()) {
				doHome();
				evt.consume();
			}
			break;
		case KeyEvent.VK_END:
			if (evt.isControlDown()) {
				doEnd();
				evt.consume();
			}
			break;
		case KeyEvent.VK_ENTER:
			evt.consume();
			break;
		default:
			// Any other key counts as typing, so the next text change re-selects from the text.
			isTfInControl = true;
		}
		// Each key, consumed or not, is still passed on to the registered key listeners.
		if (keyListener != null)
			keyListener.keyPressed(evt);
	}
	//*******************************************************

	public synchronized void mouseReleased(MouseEvent evt) {
		// A mouse action on the table hands control of the selection back to the table.
		if (evt.getSource() == tbl)
			isTfInControl = false;
	}
	//*******************************************************

	synchronized void readAfterDatabaseContentChanged() {
		if (!isEnabled())
			return;
		try {
			Cu cuSelSave = Cu.alloc(cuSel);

			if (isTfInControl) {
				// Typed text is parsed as an entity of entityType and becomes cuSel; a parse
				// failure lands in the catch below, and handleException then clears the table with
				// "**".
				Object o = DB.parseObject(tf.getText(), entityType);
				cuSel.setLength(0).append((CuAppendable) o);
			}
			else {
				setTFFromCuSel();
			}
			makeSelectionVisible();
			adjustScrollbar();
			if (!cuSel.equals(cuSelSave))
				fireItemEvent();
		}
		catch (Exception e) {
			handleException(e);
		}
		// Runs after a failure too, so the scrollbar mapping follows the new content.
		rowScanner.rescan();
	}
	//*******************************************************

	synchronized void doUp() {
		try {
			if (!isEnabled())
				return;
			isTfInControl = false;
			Cu cuSelSave = Cu.alloc(cuSel);
			int selIndex = tbl.getSelectedIndex();
			// In the top row, or with no row selected, cuTop and cuSel both step back one entry
			// and the rows are re-read. Otherwise only the table's selected index moves up.
			if (selIndex <= 0) {
				move(cuTop, -1);
				move(cuSel, -1);
				// Re-snaps cuSel onto an existing entry before the text and rows are refreshed.
				justify(cuSel);
				setTFFromCuSel();
				read();
			}
			else {
				tbl.setSelectedIndex(--selIndex);
			}
			adjustScrollbar();
			if (!cuSelSave.equals(cuSel))
				fireItemEvent();
			Cu.dispose(cuSelSave);
		}
		catch (IOException e) {
			handleException(e);
		}
	}
	//*******************************************************

	protected synchronized void read() {
		if (!isEnabled())
			return;
		Cu cu = Cu.alloc();
		// cuRow starts as the second prefix, and plRow keeps its length, so each row key is
		// rebuilt by truncating back to it.
		Cu cuRow = Cu.alloc(cuSubspace2);
		int plRow = cuRow.length();
		try {
			// Moves cuTop to the first entry at or after it; with none, the table is cleared and
			// no rows are read.
			if (!justify(cuTop)) {
				clear("");
				return;
			}
			cu.copyFrom(cuTop);
			int vis = tbl.getNVisibleRows();
			if (vis <= 0)
				return;
			// Reads up to vis+1 entries, for example 11 for 10 visible rows. The loop stops early
			// when move finds no next entry, and the unused slots stay null.
			Object[][] newEntries = new Object[vis + 1][];
			int selIndex = -1;
			for (int i = 0; i < newEntries.length; i++) {
				// selIndex stays -1 when cuSel is not among the rows read; makeSelectionVisible
				// uses this to detect an off-screen selection.
				if (cu.equals(cuSel))
					selIndex = i;
				// Build the row's key by appending the entity Cu to the
				// second subspace prefix, then read each attribute from it.
				cuRow.setLength(plRow).append(cu);
				Object[] row = new Object[atts.length]; // Invariant: atts and
														// attTypes are of same
														// length.
				for (int j = 0; j < row.length; j++)
					if (j == entityColumn)
						row[j] = DB.getObjectAt(cuRow, plRow, entityType);
					else
						row[j] = DB.readAttributeAsObject(space2, cuRow,
								atts[j], attTypes[j]);
				newEntries[i] = row;
				if (!move(cu, 1))
					break;
			}
			tbl.enableItemEvents(false);
			tbl.setEntries(newEntries);
			tbl.setSelectedIndex(selIndex);
			tbl.enableItemEvents(true);
		}
		catch (IOException e) {
			handleException(e);
		}
		finally {
			// Both work values are released on every path, including the early returns inside the
			// try.
			Cu.dispose(cu);
			Cu.dispose(cuRow);
		}
	}
	//*******************************************************

	synchronized int getEntityType() {
		return entityType;
	}
	//*******************************************************

	synchronized void selectInitialRow() {
		try {
			isTfInControl = false;
			// Clears the text and makes the first entry both the top row and the selection. The
			// thumb goes to 0 before adjustScrollbar recomputes it.
			tf.setText("");
			Cu cuSelSave = Cu.alloc(cuSel);
			cuTop.setLength(0);
			justify(cuTop);
			cuSel.copyFrom(cuTop);
			read();
			scrollbar.setValue(0);
			adjustScrollbar();
			if (!cuSel.equals(cuSelSave))
				fireItemEvent();
		}
		catch (IOException e) {
			handleException(e);
		}
	}
	//*******************************************************

	public void actionPerformed(ActionEvent evt) {
		try {
			if (!isEnabled())
				return;

			// An action from the text field or the table is re-sent to listeners with this panel
			// as source, keeping its ID, command and modifiers.
			if ((evt.getSource() == tf || evt.getSource() == tbl)
					&& actionListener != null)
				actionListener.actionPerformed(new ActionEvent(this, evt
						.getID(), evt.getActionCommand(), evt.getModifiers()));
		}
		catch (Throwable e) {
			// Unlike most handlers here, this one is not synchronized, and any Throwable is shown
			// through ThrowableFrame instead of escaping to the caller.
			ThrowableFrame.display(e);
		}
	}
	//*******************************************************

	public synchronized void mouseEntered(MouseEvent evt) {
	}
	//*******************************************************

	public synchronized void mouseExited(MouseEvent evt) {
	}
	//*******************************************************

	synchronized void doPageUp() {
		try {
			if (!isEnabled())
				return;
			isTfInControl = false;
			Cu cuSelSave = Cu.alloc(cuSel);
			int vis = tbl.getNVisibleRows();
			// cuTop and cuSel both move back vis-1 entries, so with 10 visible rows they move 9.
			// Each stops at the first entry on its own, so near the start the selection can move
			// less than the window.
			move(cuTop, -vis + 1);
			move(cuSel, -vis + 1);
			justify(cuSel);
			setTFFromCuSel();
			read();
			adjustScrollbar();
			if (!cuSelSave.equals(cuSel))
				fireItemEvent();
			Cu.dispose(cuSelSave);
		}
		catch (IOException e) {
			handleException(e);
		}
	}
	//*******************************************************

	private synchronized void setTFFromCuSel() {
		if (!isEnabled())
			return;
		try {
			// Shows the entity component of cuSel and selects all of it; any exception blanks the
			// field instead.
			tf.setText(DB.getObjectAt(cuSel, 0, entityType).toString());
			tf.selectAll();
		}
		catch (Exception e) {
			tf.setText("");
		}
	}
	//*******************************************************

	DatabaseTable(ItemSpace space, Cu cuSubspace, ItemSpace space2,
			Cu cuSubspace2, String[] titles, int[] widths, int entityType,
			int entityColumn, char[] atts, int[] attTypes) {
		this.space = space;
		this.cuSubspace = Cu.alloc(cuSubspace);
		this.space2 = space2;
		this.cuSubspace2 = Cu.alloc(cuSubspace2);
		this.entityType = entityType;
		this.entityColumn = entityColumn;
		this.atts = atts;
		this.attTypes = attTypes;
		setLayout(new BorderLayout());
		tbl = new Table(titles, widths);
		add("Center", tbl);
		tbl.addActionListener(this);
		tbl.addItemListener(this);
		tbl.addKeyListener(this);
		// Resize events re-read the rows so the view matches the table size.
		tbl.addComponentListener(this);
		tbl.addMouseListener(this);
		// Unit and block steps are both 1 because adjustmentValueChanged turns them into row and
		// page moves itself; the scrollbar value is a rowScanner index.
		scrollbar = new Scrollbar();
		scrollbar.setVisibleAmount(DatabaseTableRowScanner.SCROLLBAR_VISIBLE_AMOUNT);
		scrollbar.setBlockIncrement(1);
		scrollbar.setUnitIncrement(1);
		scrollbar.addAdjustmentListener(this);
		scrollbar.addMouseListener(this);
		add("East", scrollbar);
		// Both start empty; justify later snaps them to the first entry.
		cuSel = Cu.alloc();
		cuTop = Cu.alloc();
		RowPanel row = new RowPanel(0);
		tf = new TextField();
		tf.addActionListener(this);
		tf.addTextListener(this);
		tf.addKeyListener(this);
		tf.addFocusListener(this);
		new ClipboardManager(tf);
		row.add("Stretchy", tf);
		labelRowCounter = new Label("");
		row.add(labelRowCounter);
		add("North", row);
		rowScanner = new DatabaseTableRowScanner(this);
		addFocusListener(this);
		// Only the scanner runs here. Rows are read later, on resize, setSpace, setSubspace or
		// navigation.
		rowScanner.rescan();
	}
	//*******************************************************
	// Necessary for setting the names of child components.
	public synchronized void setName(String name) {
		super.setName(name);
		// For example, the name "orders" gives the table "orders.tbl".
		tbl.setName(name + ".tbl");
	}
	//*******************************************************

	public synchronized void addItemListener(ItemListener l) {
		itemListener = AWTEventMulticaster.add(itemListener, l);
	}
	//*******************************************************

	void enableItemEvents(boolean enable) {
		// Not synchronized, and it only gates fireItemEvent; the table's own events are not
		// affected.
		isItemEventEnabled = enable;
	}
	//*******************************************************

	public synchronized void textValueChanged(TextEvent evt) {
		if (!isEnabled())
			return;
		// Only typed text re-parses the selection. Text set from cuSel leaves the flag false and
		// is skipped, which keeps the field and the selection from feeding each other.
		if (isTfInControl) {
			readAfterDatabaseContentChanged();
			try {
				adjustScrollbar();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Registered text listeners get a fresh event with this panel as source, whether or not
		// the text was parsed.
		if (textListener != null)
			textListener.textValueChanged(new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED));
	}
	//*******************************************************

	private synchronized boolean move(Cu cuEntity, int dist) throws IOException {
		// When disabled, this reports success without moving.
		if (!isEnabled())
			return true;
		boolean isForwards = true;
		// A negative dist means moving backward by its absolute value, so -9 means nine steps
		// back.
		if (dist < 0) {
			isForwards = false;
			dist = -dist;
		}
		/*
		 * Create a properly formed cuEntity.
		 */
		try {
			// If cuEntity is not exactly one entity long, or cannot be parsed, justify first snaps
			// it onto an existing entry at or after it.
			int off = DB.skipComponent(cuEntity, 0, entityType);
			if (off != cuEntity.length())
				justify(cuEntity);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			justify(cuEntity);
		}
		// An empty key about to move backward is first justified onto the first entry.
		if (cuEntity.length() == 0 && !isForwards)
			justify(cuEntity);
		Cu cu = null;
		boolean rslt = true;
		try {
			int pl = cuSubspace.length();
			cu = Cu.alloc(cuSubspace).append(cuEntity);
			for (int i = 0; i < dist; i++) {
				int nextResult;
				if (isForwards) {
					// Forward steps increment the suffix past the prefix before calling next;
					// backward steps call previous on the key unchanged.
					cu.incrementSuffix(pl);
					nextResult = space.next(cu, pl);
				}
				else
					nextResult = space.previous(cu, pl);
				// A -1 from the space ends the walk and makes move return false. cuEntity keeps
				// the last entity reached, so a move of 5 with 2 entries left stops on the last
				// one.
				if (nextResult == -1) {
					rslt = false;
					break;
				}
				// Each key found is cut back to one entity component, and the part after the
				// prefix is copied into cuEntity, so a partial move still leaves it valid.
				cu.setLength(DB.skipComponent(cu, pl, entityType));
				cuEntity.copyFrom(cu, pl);
			}
		}
		finally {
			Cu.dispose(cu);
		}
		return rslt;
	}
	//*******************************************************

	synchronized void doPageDown() {
		try {
			if (!isEnabled())
				return;
			isTfInControl = false;
			Cu cuSelSave = Cu.alloc(cuSel);
			int vis = tbl.getNVisibleRows();
			// The old bottom row becomes the new top row. Unlike doPageUp, cuSel is not justified
			// afterwards.
			move(cuTop, vis - 1);
			move(cuSel, vis - 1);
			setTFFromCuSel();
			read();
			adjustScrollbar();
			if (!cuSelSave.equals(cuSel))
				fireItemEvent();
			Cu.dispose(cuSelSave);
		}
		catch (IOException e) {
			handleException(e);
		}
	}
	//*******************************************************

	public synchronized Object[] getSelectedObjects() {
		// Returns an empty array; getSelectedEntity is how the selection is read.
		return new Object[0];
	}
	//*******************************************************

	public synchronized void mouseClicked(MouseEvent evt) {
		if (evt.getSource() == tbl) {
			isTfInControl = false;
		}
	}
	//*******************************************************

	public synchronized void mousePressed(MouseEvent evt) {
		try {
			// Any press on the table or scrollbar sends focus to the text field. A press on the
			// table also gives the selection control and shows the current entity.
			tf.requestFocus();
			if (evt.getSource() == tbl) {
				isTfInControl = false;
				setTFFromCuSel();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	//*******************************************************

	public synchronized void adjustmentValueChanged(AdjustmentEvent evt) {
		if (!isEnabled())
			return;
		Adjustable src = evt.getAdjustable();
		if (src == scrollbar)
			switch (evt.getAdjustmentType()) {
			case AdjustmentEvent.UNIT_DECREMENT:
				doUp();
				break;
			case AdjustmentEvent.UNIT_INCREMENT:
				doDown();
				break;
			case AdjustmentEvent.BLOCK_DECREMENT:
				doPageUp();
				break;
			case AdjustmentEvent.BLOCK_INCREMENT:
				doPageDown();
				break;
			case AdjustmentEvent.TRACK:
				// While the thumb is dragged, the entity at the scrollbar value is selected
				// through rowScanner. isScrollbarTracking keeps setSelectedEntity from resetting
				// the thumb mid-drag.
				int val = scrollbar.getValue();
				Cu cu = rowScanner.getItemAt(val);
				isScrollbarTracking = true;
				setSelectedEntity(cu);
				isScrollbarTracking = false;
				Cu.dispose(cu);
				break;
			}
	}
	//*******************************************************

	synchronized void doEnd() {
		try {
			if (!isEnabled())
				return;
			isTfInControl = false;
			Cu cuSelSave = Cu.alloc(cuSel);
			// toEnd puts cuTop on the last entity, which becomes the selection. cuTop then steps
			// back vis-1 entries so the last entry sits in the bottom row; with 10 visible rows,
			// the window shows the last ten entries.
			toEnd(cuTop);
			cuSel.copyFrom(cuTop);
			int vis = tbl.getNVisibleRows();
			move(cuTop, -vis + 1);
			setTFFromCuSel();
			read();
			adjustScrollbar();
			if (!cuSelSave.equals(cuSel))
				fireItemEvent();
			Cu.dispose(cuSelSave);
		}
		catch (IOException e) {
			handleException(e);
		}
	}
	//*******************************************************

	public void paint(Graphics g) {
		super.paint(g);
		tbl.repaint();
	}
	//*******************************************************

	public synchronized void keyTyped(KeyEvent evt) {
	}
	//*******************************************************

	private synchronized boolean justify(Cu cu) throws IOException {
		if (!isEnabled())
			return true;
		/*
		 * Return false when there is no space or no entry at or after cu.
		 * Else, return true.
		 */
		if (space == null)
			return false;
		// The lookup key is the subspace prefix followed by cu, and pl marks where the entity
		// starts.
		Cu cuWork = Cu.alloc(cuSubspace);
		int pl = cuWork.length();
		cuWork.append(cu);
		boolean rslt = true;
		try {
			// first looks for an entry at or after the key; -1 means there is none, and cu is left
			// unchanged.
			if (space.first(cuWork, pl) == -1)
				rslt = false;
			else {
				// A found entry is cut back to its first entity component before being copied into
				// cu.
				cuWork.setLength(DB.skipComponent(cuWork, pl, entityType));
				cu.copyFrom(cuWork, pl);
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		finally {
			Cu.dispose(cuWork);
		}
		return rslt;
	}
	//*******************************************************

	public String toString() {
		return "DatabaseTable[" + getName() + "]";
	}
	//*******************************************************

	synchronized void setEditable(boolean editable) {
		tf.setEditable(editable);
	}
	//*******************************************************

	public synchronized void removeActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}
	//*******************************************************

	public synchronized void addTextListener(TextListener l) {
		textListener = AWTEventMulticaster.add(textListener, l);
	}
	//*******************************************************

	public synchronized void removeKeyListener(KeyListener l) {
		keyListener = AWTEventMulticaster.remove(keyListener, l);
	}
	//*******************************************************

	synchronized void doHome() {
		try {
			if (!isEnabled())
				return;
			isTfInControl = false;
			Cu cuSelSave = Cu.alloc(cuSel);
			cuTop.setLength(0);
			justify(cuTop);
			cuSel.copyFrom(cuTop);
			setTFFromCuSel();
			read();
			adjustScrollbar();
			if (!cuSelSave.equals(cuSel))
				fireItemEvent();
			Cu.dispose(cuSelSave);
		}
		catch (IOException e) {
			handleException(e);
		}
	}
	//*******************************************************

	public synchronized void focusLost(FocusEvent evt) {
		// Collapses the text selection when focus leaves.
		tf.select(0, 0);
	}
	//*******************************************************

	public synchronized void keyReleased(KeyEvent evt) {
	}
	//*******************************************************

	private final static void p(Object o) {
		System.out.println(o);
	}
	//*******************************************************

	public synchronized void removeItemListener(ItemListener l) {
		itemListener = AWTEventMulticaster.remove(itemListener, l);
	}
	//*******************************************************

	public synchronized void addActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}
	//*******************************************************

	public synchronized void addKeyListener(KeyListener l) {
		keyListener = AWTEventMulticaster.add(keyListener, l);
	}
	//*******************************************************

	synchronized void setSpace(ItemSpace space) {
		// A new space restarts at its first entry when the panel is enabled; the scanner is
		// rescanned either way.
		this.space = space;
		if(isEnabled())
			selectInitialRow();
		rowScanner.rescan();
	}
	//*******************************************************

	synchronized ItemSpace getSpace() {
		return space;
	}
	//*******************************************************

	synchronized void setSubspace(Cu cuSubspace) {
		// The new prefix is written into the held cuSubspace, then the panel restarts the same way
		// setSpace does.
		this.cuSubspace.copyFrom(cuSubspace);
		if(isEnabled())
			selectInitialRow();
		rowScanner.rescan();
	}
	//*******************************************************

	synchronized Cu getSubspace() {
		return Cu.alloc(cuSubspace);
	}
	//*******************************************************

	synchronized void clear(String s) {
		// Table item events are off only during tbl.clear. Afterwards this panel fires one item
		// event and rescans, so listeners learn that the rows were dropped.
		tbl.enableItemEvents(false);
		try {
			tbl.clear(s);
		}
		finally {
			tbl.enableItemEvents(true);
		}
		fireItemEvent();
		rowScanner.rescan();
	}
	//*******************************************************

	synchronized void doDown() {
		try {
			if (!isEnabled())
				return;
			isTfInControl = false;
			Cu cuSelSave = Cu.alloc(cuSel);
			int selIndex = tbl.getSelectedIndex();
			int vis = tbl.getNVisibleRows();
			// On or past the last visible row, for example index 9 of 10, cuTop and cuSel both
			// step forward one and the rows are re-read. Otherwise the index moves down one, and
			// with no selection (-1) the first row becomes selected.
			if (selIndex >= vis - 1) {
				move(cuTop, 1);
				move(cuSel, 1);
				setTFFromCuSel();
				read();
			}
			else {
				tbl.setSelectedIndex(++selIndex);
			}
			adjustScrollbar();
			if (!cuSelSave.equals(cuSel))
				fireItemEvent();
			Cu.dispose(cuSelSave);
		}
		catch (IOException e) {
			handleException(e);
		}
	}
	//*******************************************************

	private synchronized void fireItemEvent() {
		// Suppressed while the panel is disabled or after enableItemEvents(false). The event
		// carries this panel as source and no item.
		if (!isEnabled() || !isItemEventEnabled)
			return;
		if (itemListener != null)
			itemListener.itemStateChanged(new ItemEvent(this,
					ItemEvent.ITEM_STATE_CHANGED, null, 0));
	}
	//*******************************************************

	public synchronized void componentMoved(ComponentEvent evt) {
	}
	//*******************************************************

	public synchronized void focusGained(FocusEvent evt) {
		// Focus on the panel is passed to the text field with all its text selected, so typing
		// replaces it.
		tf.requestFocus();
		tf.selectAll();
	}
	//*******************************************************

	public synchronized void setEnabled(boolean isEnabled) {
		// The table and text field follow the panel; the isEnabled guards throughout read the
		// panel's own state.
		super.setEnabled(isEnabled);
		tbl.setEnabled(isEnabled);
		tf.setEnabled(isEnabled);
	}
	//*******************************************************

	private synchronized void adjustScrollbar() throws IOException {
		if (isScrollbarTracking || !isEnabled())
			return;
		try{
			// Puts the thumb on the scanner index of the nearest entity at or after cuSel; a
			// NullPointerException leaves the thumb where it is.
			int pos = rowScanner.getIndexOfNearestGreaterThanOrEqualItem(cuSel);
			scrollbar.setValue(pos);
		}
		catch(NullPointerException e) {
			// Ignored; the scrollbar keeps its position.
		}
	}
	//*******************************************************

	private synchronized void toEnd(Cu cu) throws IOException {
		// cu is emptied first, so with no space, or when DB.toEnd finds nothing, the caller gets
		// an empty Cu.
		cu.setLength(0);
		if (space == null)
			return;
		Cu cuWork = Cu.alloc(cuSubspace);
		try {
			int pl = cuSubspace.length();
			if (!DB.toEnd(space, cuWork, pl))
				return;
			// The found key is trimmed to its entity component before the part after the prefix is
			// copied out.
			DB.truncateToEntity(cuWork, pl, entityType);
			cu.copyFrom(cuWork, pl);
		} finally {
			Cu.dispose(cuWork);
		}
	}
	//*******************************************************

	public synchronized Dimension getPreferredSize() {
		// Preferred and minimum sizes both report the current size.
		return getSize();
	}
	//*******************************************************

	public synchronized Dimension getMinimumSize() {
		return getSize();
	}
	//*******************************************************

	synchronized String getText() {
		return tf.getText();
	}
	//*******************************************************

	synchronized void handleException(Exception e) {
		// A FileNotFoundException shows "--" and any other exception shows "**". In both cases
		// clear fires an item event and rescans the rows.
		tbl.enableItemEvents(false);
		try {
			if(e instanceof FileNotFoundException)
				clear("--");
			else {
				clear("**");
				e.printStackTrace();
			}
		}
		finally {
			tbl.enableItemEvents(true);
		}
	}
}
