import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.io.IOException;

class EditInquiryDefinitionDialog extends ConvenientDialog implements TextListener, ItemListener {

   static final int CATEGORY = 0;
   static final int INQUIRY = 1;
   static final int MAILBOX = 2;
   static final int STRING = 3;
   static final int N_MODES = 4;

   BBase bb;
   Component parent;
   ItemSpace db;
   String inq;

   DatabaseTable tblDefinition;
   Panel modePanel;
   Checkbox rbCategory, rbInquiry, rbMailbox, rbString;
   DatabaseTable tblCategories, tblInquiries;
   Panel mailboxPanel;
   DatabaseTable tblMailboxes;
   Checkbox cbMailboxFrom, cbMailboxTo;
   Panel stringPanel;
   TextField tfText;
   Checkbox cbCase, cbWord, cbWhite, cbRegExp, cbInFrom, cbInTo, cbInSubject, cbInText;
   Checkbox rbOr, rbAnd, rbNot;
   Button btnAdd, btnRemove, btnClear, btnCancel, btnCheck;
   Component[] modeComponents;
   int currentMode;
   boolean isProtected; // so that state and match don't cycle forever
   boolean result;

   EditInquiryDefinitionDialog(BBase bb, Component parent, String inq) {
      super(parent, "Edit Inquiry Definition for '" + inq + "'");

      this.bb = bb;
      this.parent = parent;
      this.inq = inq;
      db = bb.db;

      setLayout(new ColumnLayout(1, 5));

      if (inq.equals(""))
         return;

      Cu cuSubspace = BBase.prefix().append('\u0014').append(inq).append('\u0015');
      String[] matchTitles = {
            "Definition"
      };
      int[] matchWidths = {
            Integer.MAX_VALUE
      };
      char[] matchAtts = {
            0
      };
      int[] matchAttTypes = {
            0
      };
      tblDefinition =
         new DatabaseTable(db, cuSubspace, db, cuSubspace,
               matchTitles, matchWidths, DB.STRING, 0, matchAtts,
               matchAttTypes);
      tblDefinition.addActionListener(this);
      tblDefinition.addItemListener(this);
      tblDefinition.setEditable(false);
      tblDefinition.setName("Definition");

      ItemSpace space = new AndSpace()
         .add(new EntityItemSpace(db, BBase.prefix().append('\r'),
               DB.STRING))
         .add(
               new EntityItemSpace(db, BBase.prefix()
                  .append('\u0014'), DB.STRING), false);

      cuSubspace = Cu.alloc();
      String[] catTitles = {
            "Category",
            "Description"
      };
      int[] catWidths = {
            80,
            Integer.MAX_VALUE
      };
      char[] catAtts = {
            0,
            '\u0013'
      };
      int[] catAttTypes = {
            0,
            DB.STRING
      };
      tblCategories =
         new DatabaseTable(space, cuSubspace, db, cuSubspace,
               catTitles, catWidths, DB.STRING, 0, catAtts,
               catAttTypes);
      tblCategories.addActionListener(this);
      tblCategories.addItemListener(this);
      tblCategories.setName("EditInquiryDefinitionDialog.tblCategories");

      cuSubspace = BBase.prefix().append('\u0014');
      String[] inqTitles = {
            "Inquiry",
            "Description"
      };
      int[] inqWidths = {
            80,
            Integer.MAX_VALUE
      };
      char[] inqAtts = {
            0,
            '\u0013'
      };
      int[] inqAttTypes = {
            0,
            DB.STRING
      };
      tblInquiries =
         new DatabaseTable(db, cuSubspace, db, cuSubspace,
               inqTitles, inqWidths, DB.STRING, 0, inqAtts,
               inqAttTypes);
      tblInquiries.addActionListener(this);
      tblInquiries.addItemListener(this);
      tblInquiries.setName("EditInquiryDefinitionDialog.tblInquiries");

      ItemSpace toOrFromSpace = new OrSpace()
         .add(new EntityItemSpace(db, BBase.prefix().append(
               '\u0004'), DB.STRING))
         .add(new EntityItemSpace(db, BBase.prefix().append('\u0007'),
               DB.STRING));
      String[] mailboxTitles = {
         "Mailbox"
      };
      int[] mailboxWidths = {
         Integer.MAX_VALUE
      };
      char[] mailboxAtts = {
         0
      };
      int[] mailboxAttTypes = {
         0
      };
      tblMailboxes = new DatabaseTable(toOrFromSpace,
         Cu.alloc(), db, cuSubspace, mailboxTitles,
         mailboxWidths, DB.STRING, 0, mailboxAtts, mailboxAttTypes);
      tblMailboxes.setName("EditInquiryDefinitionDialog.tblMailboxes");
      tblMailboxes.addActionListener(this);
      tblMailboxes.addItemListener(this);
      Panel mailboxPanel = new ColumnPanel(0);
      mailboxPanel.add("StretchyAndSquishy", tblMailboxes);
      Panel p = new RowPanel(0);
      cbMailboxFrom = addCheckbox(p, "From", true);
      cbMailboxTo = addCheckbox(p, "To", false);
      mailboxPanel.add(p);

      Panel stringPanel = new ThreeDPanel();
      stringPanel.setLayout(new ColumnLayout(0, 7));
      stringPanel.add(new Label("Text:"));
      tfText = addTextField(stringPanel, true);

      cbCase = addCheckbox(stringPanel, "Case sensitive (faster)", false);
      cbWord = addCheckbox(stringPanel, "Whole words (slower)", false);
      cbWhite = addCheckbox(stringPanel,
            "Variable white space (slower)", false);
      cbRegExp = addCheckbox(stringPanel, "Regular Expression", false);

      cbWhite.setEnabled(false);
      cbRegExp.setEnabled(false);

      p = new ThreeDPanel();
      p.setLayout(new RowLayout(0, 7));
      Panel p2 = new ColumnPanel();
      cbInFrom = addCheckbox(p2, "In From", false);
      cbInTo = addCheckbox(p2, "In To", false);
      p.add(p2);

      p2 = new ColumnPanel();
      cbInSubject = addCheckbox(p2, "In Subject", true);
      cbInText = addCheckbox(p2, "In Text (slower)", false);
      p.add(p2);
      stringPanel.add("StretchyAndSquishy", p);

      Panel modeRadioPanel = new ColumnPanel(0, 2, 5, 0, 0);
      CheckboxGroup cbg = new CheckboxGroup();
      rbCategory = addRadio(modeRadioPanel, "Category", true, cbg);
      rbInquiry = addRadio(modeRadioPanel, "Inquiry", false, cbg);
      rbMailbox = addRadio(modeRadioPanel, "Mailbox", false, cbg);
      rbString = addRadio(modeRadioPanel, "String", false, cbg);

      modePanel = new ThreeDPanel();
      modePanel.setLayout(new RowLayout(0, 14, 7, 7, 7));
      modePanel.add(modeRadioPanel);
      modePanel.add("StretchyAndSquishy", tblCategories);

      currentMode = CATEGORY;

      modeComponents = new Component[N_MODES];
      modeComponents[CATEGORY] = tblCategories;
      modeComponents[INQUIRY] = tblInquiries;
      modeComponents[MAILBOX] = mailboxPanel;
      modeComponents[STRING] = stringPanel;

      Component[] splitterComps = {
            tblDefinition, modePanel
      };
      int[] splitterDims = {
            200, 320
      };
      Splitter splitter = new Splitter(splitterComps, splitterDims, Splitter.SIDE_BY_SIDE, 0);
      splitter.setSize(510, 230);
      add("StretchyAndSquishy", splitter);

      Panel bottomPanel = new Panel();

      cbg = new CheckboxGroup();
      rbOr = addRadio(bottomPanel, "OR", true, cbg);
      rbAnd = addRadio(bottomPanel, "AND", false, cbg);
      rbNot = addRadio(bottomPanel, "NOT", false, cbg);

      btnAdd = addButton(bottomPanel, "Add");
      btnRemove = addButton(bottomPanel, "Remove");
      btnClear = addButton(bottomPanel, "Clear");
      btnCheck = addButton(bottomPanel, "Check");
      btnCancel = addButton(bottomPanel, "Cancel");

      add("Squishy", bottomPanel);

      if (Inquiry.isDependentTreeCleared(db, inq)) {
         btnClear.setEnabled(false);
      } else {
         btnAdd.setEnabled(false);
         btnRemove.setEnabled(false);
      }

      setResizable(true);
      pack();
      setVisible(true);
   }

   Button addButton(Container cont, String label) {
      Button btn = new Button(label);
      cont.add(btn);
      btn.addActionListener(this);
      return btn;
   }

   void generateMatch() {
      if (isProtected)
         return;
      isProtected = true;

      try {
         String match = "";

         switch (currentMode) {

         case CATEGORY:
            try {
               match = tblCategories.getSelectedEntity().stringAt(0);
            } catch (Exception ex) {
            }
            break;

         case INQUIRY:
            try {
               match = tblInquiries.getSelectedEntity().stringAt(0);
            } catch (Exception ex) {
            }
            break;

         case MAILBOX:
            try {
               match = tblMailboxes.getSelectedEntity().stringAt(0);
               match = match.trim();
               boolean from = cbMailboxFrom.getState();
               boolean to = cbMailboxTo.getState();
               if (from & !to)
                  match += " (from)";
               else if (!from & to)
                  match += " (to)";
               else if (from & to)
                  match += " (from to)";
            } catch (Exception ex) {
            }
            break;

         case STRING:
            match = '\"' + tfText.getText() + '\"';
            String s = "";
            if (cbCase.getState())
               s += " case";
            if (cbWord.getState())
               s += " word";
            if (cbWhite.getState())
               s += " white";
            if (cbRegExp.getState())
               s += " reg";
            if (cbInFrom.getState())
               s += " from";
            if (cbInTo.getState())
               s += " to";
            if (cbInSubject.getState())
               s += " subj";
            if (cbInText.getState())
               s += " text";
            s = s.trim();
            if (!s.equals(""))
               s = " (" + s + ")";
            match += s;
            break;

         default:
            return;
         }

         match = match.trim();
         if (rbOr.getState()) {
            match = Inquiry.OR_PREFIX + match;
         } else if (rbAnd.getState()) {
            match = Inquiry.AND_PREFIX + match;
         } else if (rbNot.getState()) {
            match = Inquiry.NOT_PREFIX + match;
         }

         tblDefinition.setText(match);

      } finally {
         isProtected = false;
      }
   }

   Checkbox addCheckbox(Container cont, String title, boolean state) {
      Checkbox cb = new Checkbox(title, state);
      cont.add(cb);
      cb.addItemListener(this);
      return cb;
   }

   void generateState() {
      if (isProtected)
         return;
      isProtected = true;

      try {
         String match = tblDefinition.getText().trim();

         if (match.startsWith("" + Inquiry.OR_PREFIX)) {
            rbOr.setState(true);
         } else if (match.startsWith("" + Inquiry.AND_PREFIX)) {
            rbAnd.setState(true);
         } else if (match.startsWith("" + Inquiry.NOT_PREFIX)) {
            rbNot.setState(true);
         } else {
            return;
         }

         String term = Inquiry.getTermContentOfMatch(match);
         String flags = Inquiry.getFlags(match);
         if (term.startsWith("\"")) {
            changeMode(STRING);
            String text = term.substring(1);
            int i = text.lastIndexOf('"');
            if (i != -1)
               text = text.substring(0, i);
            tfText.setText(text);
            setCheckboxFromFlags(flags, "word", cbWord, false);
            setCheckboxFromFlags(flags, "case", cbCase, false);
            setCheckboxFromFlags(flags, "white", cbWhite, false);
            setCheckboxFromFlags(flags, "regexp", cbRegExp, false);
            setCheckboxFromFlags(flags, "from", cbInFrom, false);
            setCheckboxFromFlags(flags, "to", cbInTo, false);
            setCheckboxFromFlags(flags, "subj", cbInSubject, false);
            setCheckboxFromFlags(flags, "text", cbInText, false);
         } else if (Inquiry.isAnInquiry(db, term)) {
            changeMode(INQUIRY);
            tblInquiries.setText(term);
         } else if (Inquiry.isACategory(db, term)) {
            changeMode(CATEGORY);
            tblCategories.setText(term);
         } else if (BBase.isA(db, match) == 2) {
            changeMode(MAILBOX);
            setCheckboxFromFlags(flags, "from", cbMailboxFrom, false);
            setCheckboxFromFlags(flags, "to", cbMailboxTo, false);

            tblMailboxes.setText(Inquiry.removeFlags(match));
         }
      } finally {
         isProtected = false;
      }
   }

   public void itemStateChanged(ItemEvent evt) {
      Object src = evt.getSource();

      if (src == rbCategory) {
         changeMode(CATEGORY);
      } else if (src == rbInquiry) {
         changeMode(INQUIRY);
      } else if (src == rbMailbox) {
         changeMode(MAILBOX);
      } else if (src == rbString) {
         changeMode(STRING);
      }

      else if (src == cbMailboxFrom
         || src == cbMailboxTo
         || src == cbCase
         || src == cbWord
         || src == cbWhite
         || src == cbRegExp
         || src == cbInFrom
         || src == cbInTo
         || src == cbInSubject
         || src == cbInText
         || src == rbOr
         || src == rbAnd
         || src == rbNot
         ||

         src == tblCategories
         || src == tblInquiries
         || src == tblMailboxes) {
         generateMatch();
      }
   }

   void changeMode(int mode) {
      modePanel.remove(modeComponents[currentMode]);
      currentMode = mode;
      modePanel.add("StretchyAndSquishy", modeComponents[currentMode]);
      switch (currentMode) {
      case CATEGORY:
         rbCategory.setState(true);
         break;
      case INQUIRY:
         rbInquiry.setState(true);
         break;
      case MAILBOX:
         rbMailbox.setState(true);
         break;
      case STRING:
         rbString.setState(true);
         break;
      }
      invalidate();
      validate();
      pack();
   }

   void modified() {
      btnCancel.setLabel("Close");
      tblDefinition.readAfterDatabaseContentChanged();
   }

   public void windowClosing(WindowEvent evt) {
      try {
         bb.readTablesAfterDatabaseContentChanged();
      } catch (IOException ex) {
      }
   }

   void editable() {
      btnAdd.setEnabled(true);
      btnRemove.setEnabled(true);
      btnClear.setEnabled(false);
   }

   TextField addTextField(Container cont, boolean editable) {
      TextField tf = new TextField();
      cont.add("Squishy", tf);
      tf.addTextListener(this);
      tf.addActionListener(this);
      tf.setEditable(editable);
      new ClipboardManager(tf);
      return tf;
   }

   Checkbox addRadio(Container cont, String title, boolean state, CheckboxGroup cbg) {
      Checkbox cb = new Checkbox(title, cbg, state);
      cont.add(cb);
      cb.addItemListener(this);
      return cb;
   }

   private void addOrRemoveMatch(boolean isAdding, boolean isToggling) {
      if (!canEdit())
         return;

      if (bb.notifyUserOnExistingBackgroundThread())
         return;

      String match = tblDefinition.getText().trim();
      if (match.equals(""))
         return;

      try {
         Inquiry.addOrRemoveMatch(db, inq, match, isAdding);
         modified();

      } catch (Throwable e) {
         ThrowableFrame.display(e);
      }
   }

   boolean canEdit() {
      if (Inquiry.isDependentTreeCleared(db, inq))
         return true;

      new OKDialog(this, "Cannot Edit",
            "You must clear inquiry '" + inq + "'\r\n"
               + "(and any dependent inquiries)\r\n"
               + "before it can be edited.");

      return false;
   }

   public void actionPerformed(ActionEvent evt) {
      try {
         Object src = evt.getSource();

         if (src == tblDefinition) {
            generateState();
         } else if (src == tfText) {
            if (canEdit()) {
               addOrRemoveMatch(true, false);
            }
         } else if (src == tblCategories || src == tblInquiries
            || src == tblMailboxes) {
            generateMatch();
         } else if (src == btnAdd || src == btnRemove) {
            addOrRemoveMatch(src == btnAdd, false);
         } else if (src == btnClear) {
            if (new DeleteCategoryOrInquiryDialog(bb, this, this.inq, false, true, true).getModified()) {
               editable();
               modified();
            }
         } else if (src == btnCheck) {
            try {
               Inquiry.compile(db, inq, bb.getBaseDir());
               new OKDialog(this, "Inquiry OK", "Inquiry '" + inq + "' looks fine.");
            } catch (Exception e) {
               new OKDialog(this, "Error in inquiry definition", e.getMessage());
            }
         } else if (src == btnCancel) {
            doCancel();
         }
      } catch (Throwable e) {
         ThrowableFrame.display(e);
      }
   }

   boolean getModified() {
      return btnCancel.getLabel().equals("Close");
   }

   void setCheckboxFromFlags(String flags, String flag, Checkbox cb,
      boolean defaultState) {
      if (flags.equals("")) {
         // default state
         cb.setState(defaultState);
      } else {
         cb.setState(flags.indexOf(flag) != -1);
      }
   }

   public void textValueChanged(TextEvent evt) {
      if (evt.getSource() == tfText) {
         generateMatch();
      }
   }

   void doCancel() {
      super.doCancel();
      try {
         bb.readTablesAfterDatabaseContentChanged();
      } catch (IOException ex) {

      }
   }
}
