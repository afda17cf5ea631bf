/*
 * Builds and runs the main window of a mail index kept in an InfinityDB file. The window shows a
 * row of views. Each view is a pair of tables: picking a name on the left points the right table
 * at that name's messages, and picking a message on the right feeds the message display. Buttons
 * and menu items all reach actionPerformed, which routes them by source and then by a "Menu/Item"
 * command string to doCommand. Every table reads through the shared indirect space db, so opening
 * or closing a file only retargets db and resets the tables. At most one named background job runs
 * at a time, tracked under the frame's lock.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Properties;

/**
 * The main window. It shows the trial agreement at every start, then the views of the open index
 * file, the message display, the find field and the status line, and its menus start every job.
 */
class BBase extends Frame implements ActionListener, ItemListener {

  static final String VERSION = "1.0";
  static final String ABOUT_STRING = "BoilerBase\nVersion " + VERSION;
  static final String INDEX_FILE_EXTENSION = "bbay";
  static final String PROPERTIES_FILE_NAME = "BoilerBase.properties";
  static final String LAST_INDEX_FILE_PROPERTY = "last.index.file.path";
  static final String LAST_MAIL_FILE_PROPERTY = "last.indexed.mail.file.path";
  static final String LAST_IMPORTED_CATEGORY_FILE_PROPERTY = "last.imported.category.file";

  /**
   * Indexes into view and rightClasses. Both arrays have seven slots, but only the slots filled by
   * makeView are non-null, so loops over them skip nulls.
   */
  static final int CATEGORIES_VIEW = 0;
  static final int INQUIRIES_VIEW = 6;

  String registree = "Unregistered trial copy.";

  /**
   * Created with no target. Every table is built over it, so openInfinityDB and closeInfinityDB
   * call setSpace on it instead of rebuilding the tables.
   */
  IndirectItemSpace db = new IndirectItemSpace(null);
  InfinityDB idb;
  /**
   * Empty whenever no file is open; getBaseDir tests for "" to fall back to installDirectory.
   */
  String infDBFilePath = "";
  /**
   * The properties file is read from and written to this directory, so settings follow the working
   * directory the program was started in.
   */
  String installDirectory = System.getProperty("user.dir");
  Properties properties = new Properties();

  StatusFrame statusFrame = new StatusFrame("BoilerBase Status Log");
  StatusTextField tfStatus = new StatusTextField();
  TextField tfFind = new TextField();
  /**
   * These six items are placed in the Find menu by makeMenuBar at that menu's "-" entry; no
   * listener is attached to them.
   */
  CheckboxMenuItem FIND_WORDS = new CheckboxMenuItem("Whole Words");
  CheckboxMenuItem FIND_MATCH_CASE = new CheckboxMenuItem("Match Case");
  CheckboxMenuItem FIND_IN_FROM = new CheckboxMenuItem("In From", true);
  CheckboxMenuItem FIND_IN_TO = new CheckboxMenuItem("In To", true);
  CheckboxMenuItem FIND_IN_SUBJECT = new CheckboxMenuItem("In Subject", true);
  CheckboxMenuItem FIND_IN_TEXT = new CheckboxMenuItem("In Text", true);
  /**
   * Both are added to the View menu, and itemStateChanged passes their state on to the message
   * display's text area.
   */
  CheckboxMenuItem cbShowHeader = new CheckboxMenuItem("Show Header");
  CheckboxMenuItem cbFixedPitch = new CheckboxMenuItem("Fixed Pitch");

  View[] view = new View[7];
  // The class of the names that each view's left table lists, and that its right table is under.
  char[] rightClasses = new char[7];
  /**
   * Must always index a non-null view, since setCurrentView and actionPerformed use
   * view[currentView] unchecked. It starts at 0, the Categories view, which buildWindow makes
   * first.
   */
  int currentView;
  MessageDisplay messageDisplay;
  DatabaseTable allCategoriesTable;
  ArrowButtons arrowButtons = new ArrowButtons();
  Panel viewPanel = new Panel(new BorderLayout());
  Button btnFindNext = new Button("Find Next");
  Button btnFindPrevious = new Button("Find Previous");
  Button btnStop = new Button("Stop");

  /**
   * Null while no job runs. It is read and written only under the frame's monitor.
   */
  private String backgroundThreadName;
  /**
   * A stop request for the running job; jobs poll it through isBackgroundThreadStopping.
   */
  private boolean isStopping;

  /**
   * Properties are loaded first because openInfinityDB calls putProperty, which stores the whole
   * set. Loaded later, they would be overwritten by a file holding only the one new key.
   */
  BBase(String[] args) {
    super("BoilerBase");
    loadProperties();
    buildWindow();
    setVisible(true);
    new TrialAgreementDialog(this, registree);
    if (args.length > 0) {
      try {
        // The first argument is opened as an existing, writeable file. On failure a dialog reports
        // it and the window stays up with no file open.
        openInfinityDB(args[0], true, false);
      } catch (IOException e) {
        new OKDialog(this, "Cannot Open", "Cannot open '" + args[0] + "':\n" + e.getMessage());
      }
    }
  }

  //****************************** window

  private void buildWindow() {
    // This is the prefix of each message's own entries, the same one readMessageBytes builds.
    // Every right table takes its Date, From and Subject columns from under it.
    Cu cuMessages = prefix().append('\001');
    // Views 4 and 5 are not used.
    makeView(CATEGORIES_VIEW, "Categories", '\r', '\r', new AndSpace()
        .add(new EntityItemSpace(db, prefix().append('\r'), DB.STRING))
        .add(new EntityItemSpace(db, prefix().append('\024'), DB.STRING), false), cuMessages);
    // In these three views the left and right class are the same, so a name's messages are listed
    // under its own class.
    makeView(1, "From", '\004', '\004', null, cuMessages);
    makeView(2, "To", '\007', '\007', null, cuMessages);
    makeView(3, "Mail Files", '\016', '\016', null, cuMessages);
    // The classes differ here. For example, picking the inquiry "Work" makes itemStateChanged set
    // the right table to '\r' "Work" '\001'. That is the leading part of categorize's forward
    // keys, so the right table lists the messages in the category of the same name.
    makeView(INQUIRIES_VIEW, "Inquiries", '\024', '\r', null, cuMessages);

    String[] allCatsTitles = { "All Categories", "Description" };
    int[] allCatsWidths = { 100, Integer.MAX_VALUE };
    // Lists each name under '\r' with its '\023' description, and stays beside whichever view is
    // current.
    allCategoriesTable = new DatabaseTable(db, prefix().append('\r'), db, prefix().append('\r'),
        allCatsTitles, allCatsWidths, DB.STRING, 0, new char[] { 0, '\023' }, new int[] { 0, DB.STRING });
    allCategoriesTable.setName("AllCategories");
    allCategoriesTable.setSize(180, 250);

    // The display is built before the views are placed, because setCurrentView at the end of
    // buildWindow reads the selected message into it.
    messageDisplay = new MessageDisplay(this);
    messageDisplay.setFieldVisible('\003', true);
    messageDisplay.setFieldVisible('\006', true);
    messageDisplay.setFieldVisible('\f', true);
    messageDisplay.setFieldVisible('\016', true);

    // currentView is still 0 here. setCurrentView at the end removes this splitter and adds it
    // back.
    viewPanel.add("Center", view[currentView].topSplitter);
    viewPanel.add("East", arrowButtons);
    arrowButtons.btnUp.addActionListener(this);
    arrowButtons.btnDown.addActionListener(this);
    arrowButtons.btnPageUp.addActionListener(this);
    arrowButtons.btnPageDown.addActionListener(this);
    arrowButtons.btnHome.addActionListener(this);
    arrowButtons.btnEnd.addActionListener(this);
    Splitter tablesSplitter = new Splitter(new Component[] { viewPanel, allCategoriesTable },
        new int[] { 600, 190 }, Splitter.SIDE_BY_SIDE, 0);
    Splitter mainSplitter = new Splitter(new Component[] { tablesSplitter, messageDisplay },
        new int[] { 260, 300 }, Splitter.ONE_OVER_THE_OTHER, 1);

    RowPanel toolBar = new RowPanel(5, 3);
    // Buttons go in index order, and the unused null slots are skipped, so Inquiries follows Mail
    // Files.
    for (int i = 0; i < view.length; i++)
      if (view[i] != null)
        toolBar.add(view[i].button);
    toolBar.add(new Label("Find:"));
    toolBar.add("Stretchy", tfFind);
    new ClipboardManager(tfFind);
    toolBar.add(btnFindNext);
    toolBar.add(btnFindPrevious);
    toolBar.add(btnStop);
    tfFind.addActionListener(this);
    btnFindNext.addActionListener(this);
    btnFindPrevious.addActionListener(this);
    btnStop.addActionListener(this);

    setLayout(new BorderLayout());
    add("North", toolBar);
    add("Center", mainSplitter);
    add("South", tfStatus);
    setMenuBar(makeMenuBar());
    // Closing the window goes through the same FileCloseDialog as File/Exit.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        new FileCloseDialog(BBase.this, true);
      }
    });
    setSize(800, 600);
    // Runs only after every view exists, because setCurrentView sets the state of each view's
    // button.
    setCurrentView(CATEGORIES_VIEW);
  }

  /**
   * The left table lists the names under leftClass; the right table lists the messages under
   * rightClass and the selected name.
   */
  private void makeView(int i, String title, char leftClass, char rightClass, ItemSpace leftSpace,
      Cu cuMessages) {
    View v = new View();
    v.button = new ToggleButton(title, 75, 20, true);
    v.button.addActionListener(this);
    // With no leftSpace, the names come straight from prefix plus leftClass. Otherwise they come
    // from the given space, with a second column read from each name's '\023' entry.
    if (leftSpace == null)
      v.leftTable = new DatabaseTable(db, prefix().append(leftClass), db, prefix().append(leftClass),
          new String[] { title }, new int[] { Integer.MAX_VALUE }, DB.STRING, 0, new char[] { 0 },
          new int[] { 0 });
    else
      v.leftTable = new DatabaseTable(leftSpace, Cu.alloc(), db, prefix().append(leftClass),
          new String[] { title, "Description" }, new int[] { 100, Integer.MAX_VALUE }, DB.STRING, 0,
          new char[] { 0, '\023' }, new int[] { 0, DB.STRING });
    // The starting subspace is the class, an empty name and '\001', so the right table lists the
    // empty name's messages until itemStateChanged replaces the subspace with the selected name's.
    v.rightTable = new DatabaseTable(db, prefix().append(rightClass).append("").append('\001'), db,
        cuMessages, new String[] { "Date", "From", "Subject" }, new int[] { 130, 160, Integer.MAX_VALUE },
        DB.BBAY_MESSAGE, 0, new char[] { 0, '\003', '\f' }, new int[] { 0, DB.STRING, DB.STRING });
    v.leftTable.setName(title + ".left");
    v.rightTable.setName(title + ".right");
    v.leftTable.setSize(200, 250);
    v.rightTable.setSize(400, 250);
    v.leftTable.addItemListener(this);
    v.rightTable.addItemListener(this);
    v.topSplitter = new Splitter(new Component[] { v.leftTable, v.rightTable }, new int[] { 200, 400 },
        Splitter.SIDE_BY_SIDE, 1);
    v.topSplitter.setSize(600, 250);
    view[i] = v;
    // Recorded so that itemStateChanged can build the right table's subspace without asking the
    // view.
    rightClasses[i] = rightClass;
  }

  /**
   * The first string of each row is the menu label and the rest are its items. "-" is a separator.
   * Each item's action command is "Label/Item", which is exactly the form the doCommand cases
   * match.
   */
  private static final String[][] MENUS = {
    { "File", "New...", "Open...", "Open Read-Only...", "Save", "Close", "-", "Index Mail File...",
      "Setup Batch Index...", "Batch Index", "Indexing Log...", "Unindex Mail File...",
      "Move Mail Files...", "-", "Export Mail File...", "Set Snapshot File...", "Snapshot", "-",
      "Export Category File...", "Import Category File...", "Setup Category Export...", "-", "Exit" },
    { "Edit", "Categories...", "Inquiries..." },
    { "Find", "Next", "Previous", "-" /* the FIND_ options */, "Stop" },
    { "Categorize", "Add These", "Remove These", "Complement These", "Add Not These",
      "Remove Not These", "-", "Add Found", "Remove Found", "Add Not Found", "Remove Not Found", "-",
      "Remove All" },
    { "Inquiry", "Execute" },
    { "View" /* show header, fixed pitch */ },
    { "Help", "About BoilerBase...", "Read Agreement..." },
  };

  private MenuBar makeMenuBar() {
    MenuBar mb = new MenuBar();
    for (int i = 0; i < MENUS.length; i++) {
      Menu m = new Menu(MENUS[i][0]);
      for (int j = 1; j < MENUS[i].length; j++) {
        if (MENUS[i][j].equals("-")) {
          // In Find, the single "-" becomes a separator, the six option checkboxes, then the
          // separator added below, so Stop sits under the options.
          if (m.getLabel().equals("Find")) {
            CheckboxMenuItem[] options = { FIND_WORDS, FIND_MATCH_CASE, FIND_IN_FROM, FIND_IN_TO,
                FIND_IN_SUBJECT, FIND_IN_TEXT };
            m.addSeparator();
            for (int k = 0; k < options.length; k++)
              m.add(options[k]);
          }
          m.addSeparator();
        } else {
          MenuItem mi = new MenuItem(MENUS[i][j]);
          mi.setActionCommand(MENUS[i][0] + "/" + MENUS[i][j]);
          mi.addActionListener(this);
          m.add(mi);
        }
      }
      // View has no plain items; its two checkboxes are added here with itemStateChanged as their
      // listener.
      if (m.getLabel().equals("View")) {
        m.add(cbShowHeader);
        m.add(cbFixedPitch);
        cbShowHeader.addItemListener(this);
        cbFixedPitch.addItemListener(this);
      }
      // Help is installed with setHelpMenu rather than added in order.
      if (m.getLabel().equals("Help"))
        mb.setHelpMenu(m);
      else
        mb.add(m);
    }
    return mb;
  }

  void setCurrentView(int i) {
    // The old pair must be removed before currentView changes. Adding another component at
    // "Center" would leave the old one inside the panel.
    viewPanel.remove(view[currentView].topSplitter);
    currentView = i;
    for (int j = 0; j < view.length; j++)
      if (view[j] != null)
        view[j].button.setState(j == i);
    viewPanel.add("Center", view[i].topSplitter);
    viewPanel.validate();
    // The display then shows the selected message of the newly current view.
    rightTableSelectionChanged();
  }

  //****************************** events

  public void actionPerformed(ActionEvent evt) {
    try {
      Object src = evt.getSource();
      // View buttons are checked first and return, so their events never reach doCommand.
      for (int i = 0; i < view.length; i++)
        if (view[i] != null && src == view[i].button) {
          setCurrentView(i);
          return;
        }
      DatabaseTable rightTable = view[currentView].rightTable;
      // The arrow buttons act only on the current view's right table. Enter in the find field
      // counts as Find Next. Menu items fall through to doCommand with their "Menu/Item" command,
      // and an unmatched command does nothing.
      if (src == arrowButtons.btnUp) rightTable.doUp();
      else if (src == arrowButtons.btnDown) rightTable.doDown();
      else if (src == arrowButtons.btnPageUp) rightTable.doPageUp();
      else if (src == arrowButtons.btnPageDown) rightTable.doPageDown();
      else if (src == arrowButtons.btnHome) rightTable.doHome();
      else if (src == arrowButtons.btnEnd) rightTable.doEnd();
      else if (src == tfFind || src == btnFindNext) doCommand("Find/Next");
      else if (src == btnFindPrevious) doCommand("Find/Previous");
      else if (src == btnStop) doCommand("Find/Stop");
      else doCommand(evt.getActionCommand());
    } catch (Throwable e) {
      // Any failure, runtime errors included, is shown in a frame instead of propagating out of
      // the event handler.
      ThrowableFrame.display(e);
    }
  }

  /** Runs the job of a menu item, named "Menu/Item". */
  void doCommand(String command) throws IOException {
    String path;
    switch (command) {
    case "File/New...":
      // closeForOpen runs first. When the user cancels the close, the && skips the file dialog and
      // nothing opens.
      if (closeForOpen()
          && (path = doFileDialog("New BoilerBase File", getProperty(LAST_INDEX_FILE_PROPERTY, ""),
              INDEX_FILE_EXTENSION, true)) != null)
        openInfinityDB(path, true, true);
      break;
    case "File/Open...":
    case "File/Open Read-Only...":
      if (closeForOpen()
          && (path = doFileDialog("Open BoilerBase File", getProperty(LAST_INDEX_FILE_PROPERTY, ""),
              INDEX_FILE_EXTENSION, false)) != null)
        openInfinityDB(path, command.equals("File/Open..."), false);
      break;
    case "File/Save":
      // With no file open, Save does nothing.
      if (idb != null)
        idb.commit();
      break;
    case "File/Close": new FileCloseDialog(this, false); break;
    case "File/Index Mail File...":
      if ((path = doFileDialog("Index Mail File", getProperty(LAST_MAIL_FILE_PROPERTY, ""), "", false)) != null)
        indexMailFile(path);
      break;
    case "File/Setup Batch Index...": new SetupBatchIndexDialog(this); break;
    case "File/Batch Index": new BatchIndexer(this); break;
    case "File/Indexing Log...": new IndexingLogDialog(this); break;
    case "File/Unindex Mail File...": new UnindexDialog(this); break;
    case "File/Move Mail Files...": new MoveMailFilesDialog(this); break;
    case "File/Export Mail File...": new Exporter(this, true); break;
    case "File/Set Snapshot File...": Exporter.setSnapshotFile(this); break;
    case "File/Snapshot": Exporter.snapshot(this); break;
    case "File/Export Category File...": new Exporter(this, false); break;
    case "File/Import Category File...":
      if ((path = doFileDialog("Import Category File",
          getProperty(LAST_IMPORTED_CATEGORY_FILE_PROPERTY, ""), "bbc", false)) != null) {
        // The path is remembered before the import starts, so the next dialog begins there even if
        // the import fails.
        putProperty(LAST_IMPORTED_CATEGORY_FILE_PROPERTY, path);
        new Importer(this, path);
      }
      break;
    case "File/Setup Category Export...": new SetupCategoryExportImportDialog(this); break;
    case "File/Exit": new FileCloseDialog(this, true); break;
    case "Edit/Categories...": new EditCategoriesOrInquiriesDialog(this, true); break;
    case "Edit/Inquiries...": new EditCategoriesOrInquiriesDialog(this, false); break;
    // Find Next and Find Previous differ only in the direction flag passed to ByMessageFinder.
    case "Find/Next": new ByMessageFinder(this, true); break;
    case "Find/Previous": new ByMessageFinder(this, false); break;
    // Only sets the stop flag; the running job must notice it.
    case "Find/Stop": stopBackgroundThread(); break;
    // The flags follow the labels. The first is true for the Add rows, the second for the Found
    // rows, and the third is false for the Not rows. Remove All sets the fourth flag and
    // Complement These sets the fifth.
    case "Categorize/Add These": new MassCategorizer(this, true, false, true, false, false); break;
    case "Categorize/Remove These": new MassCategorizer(this, false, false, true, false, false); break;
    case "Categorize/Complement These": new MassCategorizer(this, false, false, true, false, true); break;
    case "Categorize/Add Not These": new MassCategorizer(this, true, false, false, false, false); break;
    case "Categorize/Remove Not These": new MassCategorizer(this, false, false, false, false, false); break;
    case "Categorize/Add Found": new MassCategorizer(this, true, true, true, false, false); break;
    case "Categorize/Remove Found": new MassCategorizer(this, false, true, true, false, false); break;
    case "Categorize/Add Not Found": new MassCategorizer(this, true, true, false, false, false); break;
    case "Categorize/Remove Not Found": new MassCategorizer(this, false, true, false, false, false); break;
    case "Categorize/Remove All": new MassCategorizer(this, false, false, true, true, false); break;
    case "Inquiry/Execute": new Inquiry(this); break;
    case "Help/About BoilerBase...": new HelpAboutDialog(this, registree); break;
    case "Help/Read Agreement...": new EULADialog(this); break;
    }
  }

  public void itemStateChanged(ItemEvent evt) {
    Object src = evt.getSource();
    if (src == cbShowHeader) {
      // Header display and fixed pitch are handled here and return before the table loop, so they
      // never touch the views.
      messageDisplay.ta.setIsShowingHeader(cbShowHeader.getState());
      return;
    }
    if (src == cbFixedPitch) {
      messageDisplay.ta.setFixedPitch(cbFixedPitch.getState());
      return;
    }
    for (int i = 0; i < view.length; i++) {
      if (view[i] == null)
        continue;
      // A change in the left table resets that view's right table even when the view is hidden, so
      // every view stays in step with its own selection.
      if (src == view[i].leftTable) {
        // The right table lists the messages of the selected name.
        Cu cuName = view[i].leftTable.getSelectedEntity();
        // Picking "Work" in the Categories view gives '\r' "Work" '\001', the same leading part as
        // the forward keys that categorize writes for that category.
        Cu cu = prefix().append(rightClasses[i]).append(cuName).append('\001');
        view[i].rightTable.setSubspace(cu);
        Cu.dispose(cu);
        Cu.dispose(cuName);
      } else if (src == view[i].rightTable && i == currentView) {
        rightTableSelectionChanged();
      }
    }
  }

  void rightTableSelectionChanged() {
    // The selected message is disposed in finally even when reading it fails. Read errors go to
    // the status line.
    Cu cuMessage = view[currentView].rightTable.getSelectedEntity();
    try {
      messageDisplay.read(db, cuMessage);
    } catch (IOException e) {
      tfStatus.setText(e.toString());
    } finally {
      Cu.dispose(cuMessage);
    }
  }

  /**
   * Re-reads every table in place, then the display, after a job has changed the file's contents.
   */
  void readTablesAfterDatabaseContentChanged() throws IOException {
    for (int i = 0; i < view.length; i++)
      if (view[i] != null) {
        view[i].leftTable.readAfterDatabaseContentChanged();
        view[i].rightTable.readAfterDatabaseContentChanged();
      }
    allCategoriesTable.readAfterDatabaseContentChanged();
    rightTableSelectionChanged();
  }

  /** Starts every table again from its first row, after a file is opened or closed. */
  private void resetTables() {
    for (int i = 0; i < view.length; i++)
      if (view[i] != null) {
        // Setting each table to its own space restarts it from its first row against whatever db
        // now points at.
        view[i].leftTable.setSpace(view[i].leftTable.getSpace());
        view[i].rightTable.setSpace(view[i].rightTable.getSpace());
      }
    allCategoriesTable.setSpace(allCategoriesTable.getSpace());
    rightTableSelectionChanged();
  }

  //****************************** files

  /** Closes the open file, asking to save it; false when the user cancelled. */
  private boolean closeForOpen() {
    // Relies on FileCloseDialog leaving idb null once the file is closed. A file still open means
    // the user cancelled.
    new FileCloseDialog(this, false);
    return idb == null;
  }

  void openInfinityDB(String path, boolean isWriteable, boolean isNew) throws IOException {
    // If create or open throws, none of the following fields change.
    idb = isNew ? InfinityDB.create(path, true) : InfinityDB.open(path, isWriteable);
    infDBFilePath = path;
    db.setSpace(idb);
    // Remembered so that the next New or Open dialog starts at this file.
    putProperty(LAST_INDEX_FILE_PROPERTY, path);
    setTitle("BoilerBase - " + path + (isWriteable ? "" : " (read-only)"));
    resetTables();
  }

  void closeInfinityDB() {
    if (idb != null) {
      try {
        idb.close();
      } catch (IOException e) {
        ThrowableFrame.display(e, "During Closing");
      }
    }
    // The state is cleared even when close failed, so the window always ends with no file open.
    idb = null;
    infDBFilePath = "";
    db.setSpace(null);
    setTitle("BoilerBase");
    resetTables();
  }

  boolean isAWriteableFileOpen() {
    return idb != null && idb.isWriteable();
  }

  boolean isADirtyFileOpen() {
    return idb != null && idb.isDirty();
  }

  /** Indexes one mail file on a background thread. */
  void indexMailFile(final String path) {
    // This check only shows the Busy dialog. The thread's own beginBackgroundThread is the real
    // claim: if another job started in between, this one returns without doing anything.
    if (notifyUserOnExistingBackgroundThread())
      return;
    if (!isAWriteableFileOpen()) {
      new OKDialog(this, "Cannot Index", "A BoilerBase file must be open\nfor writing before indexing.");
      return;
    }
    putProperty(LAST_MAIL_FILE_PROPERTY, path);
    Thread th = new Thread() {
      public void run() {
        // endBackgroundThread sits inside this try, so it runs only for a job that actually
        // claimed the slot.
        if (!beginBackgroundThread("Indexing"))
          return;
        try {
          MailFileIndexer indexer = new MailFileIndexer(BBase.this);
          indexer.mailFilePath = path;
          indexer.indexAMailFile(BBase.this);
        } catch (UnknownFileFormatException e) {
          tfStatus.setText("Not indexed.");
          new OKDialog(BBase.this, "Cannot Index", "'" + path + "'\nis not a Netscape or Eudora mail file.");
        } catch (Throwable e) {
          ThrowableFrame.display(e, "During Indexing");
        } finally {
          endBackgroundThread();
        }
      }
    };
    // Low priority lets the event thread run ahead of the indexing.
    th.setPriority(Thread.MIN_PRIORITY);
    th.start();
  }

  String getBaseDir() {
    if (infDBFilePath.equals(""))
      return installDirectory;
    // Relative mail paths resolve against the index file's folder. For example, /data/mail.bbay
    // with "inbox" gives /data/inbox.
    return new File(infDBFilePath).getAbsoluteFile().getParent();
  }

  String makeAbsoluteMailFilePath(String path) {
    return makeAbsolutePath(getBaseDir(), path);
  }

  static String makeAbsolutePath(String baseDir, String path) {
    // Absolute paths are returned unchanged; baseDir is used only for relative ones.
    return new File(path).isAbsolute() ? path : new File(baseDir, path).getPath();
  }

  /** Returns the chosen path, or null when the user cancelled. */
  String doFileDialog(String title, String defaultPath, String ext, boolean isSave) {
    FileDialog fd = new FileDialog(this, title, isSave ? FileDialog.SAVE : FileDialog.LOAD);
    // A leading dot is dropped, so "bbay" and ".bbay" both end up as one dot.
    final String extension = ext.startsWith(".") ? ext.substring(1) : ext;
    // With no remembered path, the dialog opens in the base directory. Otherwise it opens on the
    // remembered file with its name filled in.
    if (defaultPath.equals("")) {
      fd.setDirectory(getBaseDir());
    } else {
      File f = new File(defaultPath).getAbsoluteFile();
      fd.setDirectory(f.getParent());
      fd.setFile(f.getName());
    }
    fd.setVisible(true);
    // A null file name means the user cancelled the dialog.
    if (fd.getFile() == null)
      return null;
    String path = new File(fd.getDirectory(), fd.getFile()).getPath();
    // The extension is added only when saving and the chosen name has no dot: "notes" becomes
    // "notes.bbay", while "notes.old" is kept as it is.
    if (isSave && !extension.equals("") && new File(path).getName().indexOf('.') < 0)
      path += "." + extension;
    return path;
  }

  //****************************** settings

  private File getPropertiesFile() {
    return new File(installDirectory, PROPERTIES_FILE_NAME);
  }

  private void loadProperties() {
    try {
      // A missing or unreadable file leaves properties empty, and each getProperty caller supplies
      // its own default.
      InputStream in = new FileInputStream(getPropertiesFile());
      try {
        properties.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      // No settings yet.
    }
  }

  String getProperty(String key, String dflt) {
    return properties.getProperty(key, dflt);
  }

  void putProperty(String key, String value) {
    // Every put rewrites the whole file. When the write fails, the value stays in memory and the
    // error goes to the status line.
    properties.setProperty(key, value);
    try {
      OutputStream out = new FileOutputStream(getPropertiesFile());
      try {
        properties.store(out, "BoilerBase settings");
      } finally {
        out.close();
      }
    } catch (IOException e) {
      tfStatus.setText("Cannot save settings: " + e.getMessage());
    }
  }

  //****************************** the background job

  boolean notifyUserOnExistingBackgroundThread() {
    String name;
    // The name is copied under the lock, so the dialog is shown without holding the frame's lock.
    synchronized (this) {
      name = backgroundThreadName;
    }
    if (name == null)
      return false;
    new OKDialog(this, "Busy", "'" + name + "' is running.\n"
        + "Wait for it to finish, or stop it.");
    return true;
  }

  synchronized boolean beginBackgroundThread(String name) {
    // Only one job may hold the slot; a second claim fails until endBackgroundThread clears it.
    if (backgroundThreadName != null)
      return false;
    backgroundThreadName = name;
    // Clears the stop flag so the new job starts without a stop request.
    isStopping = false;
    return true;
  }

  synchronized void endBackgroundThread() {
    backgroundThreadName = null;
    isStopping = false;
  }

  synchronized boolean isBackgroundThreadStopping() {
    return isStopping;
  }

  synchronized void stopBackgroundThread() {
    // A stop with no job running is ignored, so it cannot end the next job.
    if (backgroundThreadName != null)
      isStopping = true;
  }

  //****************************** the database

  static Cu prefix() {
    // Each key starts from a fresh, empty Cu. Every caller disposes the keys it builds.
    return Cu.alloc();
  }

  /**
   * Sets, clears or flips the message's membership in cat, and returns whether it was a member
   * before.
   */
  static boolean categorize(ItemSpace db, Cu cuMessage, String cat, boolean isAdding,
      boolean isComplementing) throws IOException {
    // Each membership is stored twice: forward under the category and inverse under the message,
    // for example '\r' "Work" '\001' msg and '\001' msg '\r' "Work". Both are inserted or deleted
    // together.
    Cu cuForward = prefix().append('\r').append(cat).append('\001').append(cuMessage);
    Cu cuInverse = prefix().append('\001').append(cuMessage).append('\r').append(cat);
    try {
      boolean was = DB.exists(db, cuForward);
      // When complementing and already a member, isMember is false and both entries are deleted.
      // When adding and already a member, nothing changes.
      boolean isMember = isComplementing ? !was : isAdding;
      if (isMember && !was) {
        db.insert(cuForward);
        db.insert(cuInverse);
      } else if (!isMember && was) {
        db.delete(cuForward);
        db.delete(cuInverse);
      }
      return was;
    } finally {
      Cu.dispose(cuForward);
      Cu.dispose(cuInverse);
    }
  }

  /**
   * 0 a new name, 1 empty, 2 contains '@', 3 a category, 4 an inquiry, 5 reserved characters.
   */
  static int isA(ItemSpace db, String name) {
    if (name.equals(""))
      return 1;
    if (name.indexOf('@') >= 0)
      return 2;
    // The tests run in order, so "a@b" returns 2 before its characters are checked. A name that is
    // both an inquiry and a category returns 4.
    for (int i = 0; i < name.length(); i++)
      if ("\"/*[]".indexOf(name.charAt(i)) >= 0)
        return 5;
    // Inquiries are tested before categories, so a name that is both reports 4.
    if (Inquiry.isAnInquiry(db, name))
      return 4;
    if (Inquiry.isACategory(db, name))
      return 3;
    return 0;
  }

  static boolean isCategoryEmpty(ItemSpace db, String name) {
    Cu cu = prefix().append('\r').append(name).append('\001');
    try {
      // first returning -1 means no entry lies under '\r' name '\001'. A read error also counts as
      // empty.
      return db.first(cu, cu.length()) == -1;
    } catch (IOException e) {
      return true;
    } finally {
      Cu.dispose(cu);
    }
  }

  /**
   * Removes the message's link to the mail file. A message that no mail file holds any longer
   * leaves the index, with its categories.
   */
  static void unindexMessage(ItemSpace db, String mailFilePath, Cu cuMessage) throws IOException {
    // The mail file's link to the message, the key under which the message's own entries lie, and
    // below it the message's links to its mail files.
    Cu cu = prefix().append('\016').append(mailFilePath).append('\001').append(cuMessage);
    Cu cuMessageKey = prefix().append('\001').append(cuMessage);
    try {
      // Removes this mail file's link to the message, then every entry under the message for this
      // file.
      db.delete(cu);
      cu.setLength(0).append(cuMessageKey).append('\016').append(mailFilePath);
      DB.deleteSubspace(db, cu);
      cu.setLength(0).append(cuMessageKey).append('\016');
      // If any other mail file still holds the message, the message is kept.
      if (db.first(cu, cu.length()) != -1)
        return;
      Cu cuPrefix = prefix();
      // DB.deleteValues is called once for each of the classes '\r', '\004' and '\007' with this
      // message, before the message's own subspace is deleted.
      DB.deleteValues(db, cuPrefix, '\001', cuMessage, '\r', '\r', '\001');
      DB.deleteValues(db, cuPrefix, '\001', cuMessage, '\004', '\004', '\001');
      DB.deleteValues(db, cuPrefix, '\001', cuMessage, '\007', '\007', '\001');
      DB.deleteSubspace(db, cuMessageKey);
      // Last, the message's '#' entry is deleted.
      cu.setLength(0).append(cuPrefix).append('#').append(cuMessage);
      db.delete(cu);
      Cu.dispose(cuPrefix);
    } finally {
      Cu.dispose(cu);
      Cu.dispose(cuMessageKey);
    }
  }

  /**
   * Reads the message's text, and its header when includeHeader, from the first mail file that
   * holds it. Returns the number of bytes read into buf, or -1 when it cannot be read.
   */
  static int readMessageBytes(ItemSpace db, Cu cuMessage, boolean includeHeader, byte[] buf,
      String baseDir) throws IOException {
    Cu cuMessageKey = prefix().append('\001').append(cuMessage);
    Cu cu = Cu.alloc(cuMessageKey).append('\016');
    try {
      int pl = cu.length();
      // The content length comes from the '\022' attribute. When it is missing, the -1 makes every
      // mail file entry be skipped.
      long contentLength = DB.readLongAttribute(db, cuMessageKey, '\022', -1L);
      // Walks the message's mail file entries under '\016'. Each holds a path string followed by
      // the header's file offset.
      while (db.next(cu, pl) != -1) {
        try {
          String path = makeAbsolutePath(baseDir, cu.stringAt(pl));
          int off = cu.skipString(pl);
          long headerFileOff = cu.longAt(off);
          // The header length comes from the entry when it is long enough, otherwise from the
          // '\021' attribute.
          long headerLength = cu.length() >= off + 8 ? cu.longAt(cu.skipLong(off))
              : DB.readLongAttribute(db, cuMessageKey, '\021', -1L);
          if (headerFileOff < 0 || headerLength < 0 || contentLength < 0)
            continue;
          RandomAccessFile raf = new RandomAccessFile(path, "r");
          try {
            // With the header, reading starts at the header offset; without it, reading starts
            // past the header, at the text.
            raf.seek(headerFileOff + (includeHeader ? 0 : headerLength));
            // For example, a header of 200, content of 1000 and a buffer of 4096 gives 1200 bytes
            // read with the header, or 1000 without. The count is capped at buf.length.
            int len = (int)Math.min(buf.length, contentLength + (includeHeader ? headerLength : 0));
            int n = 0;
            while (n < len) {
              int r = raf.read(buf, n, len - n);
              // End of file stops the read early and returns the short count.
              if (r < 0)
                break;
              n += r;
            }
            // The first mail file that reads successfully supplies the result; later entries are
            // not tried.
            return n;
          } finally {
            raf.close();
          }
        } catch (IOException e) {
          // Try the next mail file that holds the message.
        } catch (ArrayIndexOutOfBoundsException e) {
          // A bad pointer.
        }
      }
      // Reached only when no mail file entry could be read.
      return -1;
    } finally {
      Cu.dispose(cu);
      Cu.dispose(cuMessageKey);
    }
  }
}
