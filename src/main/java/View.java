/**
 * A plain holder for a toggle button, two tables and a splitter.
 */
class View {
	ToggleButton 	button;
	DatabaseTable leftTable;
	DatabaseTable rightTable;
	Splitter 			topSplitter;
}
