/*
 * A confirmation dialog for bulk category changes: the constructor stores the add, find, positive,
 * remove-all and complement flags, builds a prompt describing the action and shows OK and Cancel.
 * OK starts a thread on run() and closes the dialog. run() intersects the current subset, the
 * category's members and an optional string match into one item space, then walks it. For each
 * message it calls categorize and re-runs the inquiries that depend on the category. oldRun()
 * reaches a similar result by walking the table or the category directly and testing each message.
 */
import java.awt.Button;
import java.awt.Label;
import java.io.IOException;

class MassCategorizer extends ConvenientDialog implements Runnable {
  BBase bb;
  Button btnCancel = new Button("Cancel");
  Button btnOK = new DefaultButton("OK");

  /**
   * Set once by the constructor. run() overwrites isAdding, isFinding, isComplementing and
   * isPositive when isRemoveAll is set.
   */
  boolean isAdding;
  boolean isFinding;
  boolean isPositive;
  boolean isRemoveAll;
  boolean isComplementing;

  /**
   * The work runs on its own thread after the dialog closes, so run() reads the category selection
   * and find text as they are at that moment, not as they were when the prompt was built.
   */
  void doOK() {
    new Thread(this).start();
    dispose();
  }
  /**
   * The first branch walks the keys filed under the category. It runs for Remove All, and for
   * "Remove Not These", where adding, finding and positive are all false. Every other case walks
   * the right table's subset instead.
   */
  public void oldRun() {
    int nMessagesSearched = 0, nMessagesCategorized = 0;
    int nUnreadableMessages = 0;
  
    boolean isWords = bb.FIND_WORDS.getState();
    boolean isMatchCase = bb.FIND_MATCH_CASE.getState();
    boolean isInFrom = bb.FIND_IN_FROM.getState();
    boolean isInTo = bb.FIND_IN_TO.getState();
    boolean isInSubject = bb.FIND_IN_SUBJECT.getState();
    boolean isInText = bb.FIND_IN_TEXT.getState();
  
    View view = bb.view[bb.currentView];
  
    Cu cuMessage = Cu.alloc();
    ItemSpace space = view.rightTable.getSpace();
    Cu cu = view.rightTable.getSubspace();
    int prefixLength = cu.length();
    int entityType = view.rightTable.getEntityType();
    String cat = bb.allCategoriesTable.getSelectedEntity().stringAt(0);
    if (cat.equals("")) {
      new OKDialog(bb, "Cannot Categorize",
          "There is no category selected in the\r\n" +
          "All Categories table.");
      return;
    }
    if (Inquiry.isAnInquiry(bb.db, cat)) {
      new OKDialog(bb, "Cannot Categorize",
          "'" + cat + "' identifies an inquiry,\r\n" +
          "which cannot be modified manually.");
      return;
    }
    String what = bb.tfFind.getText().trim();
    if (isFinding & what.equals("")) {
      new OKDialog(bb, "Cannot Categorize", "There is no find string");
      return;
    }
    String status = "";
    // If another background task holds the slot, nothing is done and the finally block below is
    // never entered.
    if (!bb.beginBackgroundThread("Categorizing on '" + cat + "'")) return;
    try {
      p("mass cat: space=" + space + prefixLength + " entityType=" + entityType +
        "" + cat + "" + cu);
      boolean isPreviouslyExistingCategory = false;
      InquiryDependencyGraph idg = new InquiryDependencyGraph(bb.db).addDependentsFor(cat);
      // For example, with isAdding, isFinding and isPositive all false, the loop visits only the
      // category's members and removes the ones that are absent from the current subset.
      if (!(isAdding | isFinding | isPositive) | isRemoveAll) {
        Cu cuCat = BBase.prefix().append('\r').append(cat).append('\001');
        int plCat = cuCat.length();
        // A result of -1 means no more keys lie under the category prefix.
        while (DB.move(bb.db, cuCat, plCat, DB.BBAY_MESSAGE, false, true, false) != -1) {
          // Keeps only the part of the key after the category prefix, which is the message key.
          cuMessage.copyFrom(cuCat, plCat);
          if (bb.isBackgroundThreadStopping()) {
            view.rightTable.setSelectedEntity(cuMessage);
            bb.rightTableSelectionChanged();
            bb.tfStatus.setText("Stopped. " + status);
            return;
          }
          if (isRemoveAll) {
            isPreviouslyExistingCategory = bb.categorize(bb.db, cuMessage, cat, false, false);
            status = ++nMessagesCategorized + " removed";
          } else {
            cu.setLength(prefixLength).append(cuMessage);
            // Any result other than the full key length counts as the message being outside the
            // subset, so only those members lose the category.
            if (DB.move(space, cu, prefixLength, entityType, true, true, false) !=
                cu.length()) {
              isPreviouslyExistingCategory = bb.categorize(bb.db, cuMessage,
                  cat, false, false);
              ++nMessagesCategorized;
            }
            status = nMessagesCategorized + " removed " + ++nMessagesSearched +
                " scanned";
          }
          // categorize returns the message's earlier membership. Dependents are re-evaluated only
          // when that differs from the requested state, that is, when membership actually changed.
          // Adding to a message that is already a member returns true and skips execute.
          if (isPreviouslyExistingCategory != isAdding) {
            idg.execute(cuMessage, bb.getBaseDir());
          }
          bb.tfStatus.setText(status);
        }
      } else {
        while (DB.move(space, cu, prefixLength, entityType, false, true, false) !=
               -1) {
          cuMessage.copyFrom(cu, prefixLength);
          if (bb.isBackgroundThreadStopping()) {
            view.rightTable.setSelectedEntity(cuMessage);
            bb.rightTableSelectionChanged();
            bb.tfStatus.setText("Stopped. " + status);
            return;
          }
          if (!isFinding) {
            isPreviouslyExistingCategory = bb.categorize(bb.db, cuMessage,
                cat, isAdding, false);
            ++nMessagesCategorized;
          } else {
            MessageMatch rslt = new MessageMatch(space, cuMessage, what,
                isWords, isMatchCase, isInFrom, isInTo, isInSubject,
                isInText, bb.getBaseDir());
            // With isPositive true, matches are categorized. With isPositive false, non-matches
            // are.
            if (isPositive == rslt.isAMatch()) {
              isPreviouslyExistingCategory = bb.categorize(bb.db, cuMessage,
                  cat, isAdding, false);
              ++nMessagesCategorized;
            }
            if (rslt.isUnreadable()) {
              p("mass cat: nUnreadable=" + ++nUnreadableMessages + "" + cu);
            }
          }
          if (isPreviouslyExistingCategory != isAdding) {
            idg.execute(cuMessage, bb.getBaseDir());
          }
          status = nMessagesCategorized +
              (isAdding ? " added" : " removed") +
              (isFinding ? ", " + ++nMessagesSearched + " searched" : "");
          bb.tfStatus.setText(status);
        }
      }
      p("MassCat done");
    } catch (Throwable t) {
      ThrowableFrame.display(t, "During Mass Categorization");
    }
    finally {
      bb.endBackgroundThread();
      try {
        bb.readTablesAfterDatabaseContentChanged();
      } catch (IOException e) {ThrowableFrame.display(e, "During Mass Categorization");}
    }
  }
  public void run() {
    String cat = bb.allCategoriesTable.getSelectedEntity().stringAt(0);
    if (cat.equals("")) {
      new OKDialog(bb, "Cannot Categorize",
          "There is no category selected in the\r\n" +
          "All Categories table.");
      return;
    }
    if (Inquiry.isAnInquiry(bb.db, cat)) {
      new OKDialog(bb, "Cannot Categorize",
          "'" + cat + "' identifies an inquiry,\r\n" +
          "which cannot be modified manually.");
      return;
    }
    if (!bb.beginBackgroundThread("Categorizing on '" + cat + "'")) return;
    try {
      int nMessagesCategorized = 0;
      View view = bb.view[bb.currentView];
      ItemSpace allSpace = new ItemSubspace(bb.db, BBase.prefix().append('#')),
          space = allSpace;
      if (!isRemoveAll) {
        ItemSpace rightSpace = view.rightTable.getSpace();
        space = new EntityItemSpace(rightSpace, view.rightTable.getSubspace(),
            view.rightTable.getEntityType());
      } else {
        // Remove All ignores the subset: space stays allSpace, and the category space below is
        // added as a required input.
        isComplementing = isFinding = isAdding = false;
        isPositive = true;
      }
      AndSpace andSpace = new AndSpace();
      // When finding, the subset is always required, and isPositive is applied to the match space
      // instead.
      if (isFinding)
        andSpace.add(space, true);
      else
        andSpace.add(space, isPositive);
      // Removing requires category membership and adding excludes it, so only messages whose state
      // would change are visited. For example, "Remove These" walks subset ∩ category.
      if (!isComplementing) {
        ItemSpace catSpace = new ItemSubspace(bb.db,
            BBase.prefix().append('\r').append(cat).append('\001'));
        andSpace.add(catSpace, !isAdding);
      }
      // If every input is negated, as in "Add Not These" (not subset, not member), all messages
      // are added as the positive base so the intersection has something to enumerate.
      if (andSpace.nPositiveInputs() == 0) andSpace.add(allSpace);
      if (isFinding) {
        String what = bb.tfFind.getText().trim();
        if (what.equals("")) {
          new OKDialog(bb, "Cannot Categorize", "There is no find string");
          // This return is still inside the try, so the finally block releases the background
          // slot.
          return;
        }
        ItemSpace matchSpace = new MessageStringMatchItemSpace(bb.db, space,
            what,
            bb.FIND_WORDS.getState(), bb.FIND_MATCH_CASE.getState(),
            bb.FIND_IN_FROM.getState(), bb.FIND_IN_TO.getState(),
            bb.FIND_IN_SUBJECT.getState(), bb.FIND_IN_TEXT.getState(),
            bb.getBaseDir());
        andSpace.add(matchSpace, isPositive);
      }
      space = andSpace.optimize();
      InquiryDependencyGraph idg = new InquiryDependencyGraph(bb.db).addDependentsFor(cat);
      p("mass cat: isAdding=" + isAdding +
        " isfinding=" + isFinding + " isPositive=" + isPositive +
        " isRemoveAll=" + isRemoveAll +
        " isComplementing=" + isComplementing +
        "" + cat + "\r\n\tspace=" + space);
      String status = "";
      Cu cu = Cu.alloc();
      int pl = 0;
      for (;;) {
        // pl is 0, so cu holds the whole message key after each move. The stop check runs before
        // the -2 test, so a stop request is noticed even on skipped entries.
        int move = space.move(cu, pl, false, true, true);
        if (move == -1) break;
        if (bb.isBackgroundThreadStopping()) {
          view.rightTable.setSelectedEntity(cu);
          bb.rightTableSelectionChanged();
          bb.tfStatus.setText("Stopped. " + status);
          return;
        }
        // A -2 result is skipped without categorizing.
        if (move == -2) continue;
        bb.categorize(bb.db, cu, cat, isAdding, isComplementing);
        ++nMessagesCategorized;
        // Unlike oldRun, execute runs for every visited message, because the space already holds
        // only messages whose membership changes.
        idg.execute(cu, bb.getBaseDir());
        status = nMessagesCategorized + (isAdding ? " added" : " removed");
        bb.tfStatus.setText(status);
      }
    } catch (Throwable t) {
      ThrowableFrame.display(t, "During Mass Categorization");
    }
    finally {
      bb.endBackgroundThread();
      try {
        bb.readTablesAfterDatabaseContentChanged();
      } catch (IOException e) {ThrowableFrame.display(e, "During Mass Categorization");}
    }
  }
  /**
   * If a background task is already running, notifyUserOnExistingBackgroundThread returns true and
   * the dialog is disposed without being shown.
   */
  MassCategorizer(BBase bb, boolean isAdding, boolean isFinding,
      boolean isPositive, boolean isRemoveAll, boolean isComplementing) {
    super(bb, "Categorize");
    this.bb = bb;
    this.isAdding = isAdding;
    this.isFinding = isFinding;
    this.isPositive = isPositive;
    this.isRemoveAll = isRemoveAll;
    this.isComplementing = isComplementing;
    setLayout(new ColumnLayout(20, 20));
    add(new MultiLineLabel(makePrompt(bb, isAdding,
        isFinding, isPositive, isRemoveAll, isComplementing), 0));

    RowPanel row = new RowPanel(10);
    row.add(btnOK);
    row.add(btnCancel);
    add(row);

    btnOK.requestFocus();

    btnOK.addActionListener(this);
    btnOK.addKeyListener(this);
    btnCancel.addActionListener(this);
    btnCancel.addKeyListener(this);

    if (bb.notifyUserOnExistingBackgroundThread()) {
      dispose();
      return;
    }
    pack();
    setVisible(true);
  }
  /**
   * Builds the dialog text from the flags. The assignments under isRemoveAll change only the local
   * parameters, so they affect the wording and not the fields. For example, remove, not positive,
   * finding "foo", category X gives "Remove Not Found 'foo' from 'X'".
   */
  private String makePrompt(BBase bb, boolean isAdding,
      boolean isFinding, boolean isPositive, boolean isRemoveAll,
      boolean isComplementing) {
    String what = bb.tfFind.getText().trim();
    if (isFinding & what.equals("")) return "No find string has been entered";
    String cat;
    String action;
    try {
      cat = bb.allCategoriesTable.getSelectedEntity().stringAt(0);
      action = isAdding ? "Add " : !isComplementing ? "Remove " : "Complement ";
    }
    catch (ArrayIndexOutOfBoundsException e) {
      return
"No category is selected in\r\n" +
"the AllCategories table.";
    }
    String prompt = action;
    if (isRemoveAll) {
      prompt = "Remove All ";
      isAdding = false;
      isPositive = true;
    } else {
      if (!isPositive) prompt += "Not ";
      if (isFinding)
        prompt += "Found '" + what + "' ";
      else
        prompt += "These ";
    }
    // Complementing has no direction, so no "into" or "from" is added.
    String into =
        isAdding ? "into " : !isComplementing ? "from " : "";

    prompt += into + "'" + cat + "'\r\n" +
"(This will " + action + " all messages " +
(isRemoveAll ? "" :
 !isFinding ? "\r\n" + (isPositive ? "" : "not ") +
              "in the current subset of messages" :

 "\r\nin the current subset of messages\r\n" +
   "that " + (isPositive ? "" : "do not") +
   " match the string '" + what + "'") + "\r\n" +
 into + " the category selected in\r\n" +
"the AllCategories table, which is currently '" + cat + "').";

    return prompt;
  }
}
