/*
 * Builds an ordered list of inquiry names from the database and runs the compiled inquiries
 * against a message. Adding an inquiry also adds, recursively, every name stored under its
 * dependents key. A name that is added again loses its earlier slot, so it sits after the inquiry
 * whose expansion reached it most recently. The names, spaces and isCleared arrays are parallel by
 * index. push discards spaces and isCleared, so compile has to run again after any addition before
 * execute can use them.
 */
import java.awt.Component;
import java.io.IOException;

class InquiryDependencyGraph {
  /**
   * Bounds recursion depth and sizes the path array handed down; with a limit of 10, depths 0 to 9
   * are allowed and depth 10 throws.
   */
  static final int MAX_DEPTH = 10;
  static final int MAX_INQUIRIES = 10000;

  ItemSpace db;
  String[] names = new String[1]; // stack.
  /**
   * Parallel to names and filled by compile; push resets it to null.
   */
  boolean[] isCleared;
  /**
   * spaces[i] stays null when names[i] failed to compile, and execute skips those entries.
   */
  ItemSpace[] spaces;
  /**
   * Counts the used slots in names, including slots nulled by addInquiry until compress removes
   * them.
   */
  int n;
  boolean isCompressed;

  void execute(Cu cuMessage, String baseDir) throws IOException {
    try {
      compile(null, false, baseDir);
    } catch (InquiryDefinitionException e) {
      // Just continue and leave the inquiry un-compiled.
    }
    Cu cu = Cu.alloc();
    try {
      for (int i = 0; i < n; i++) {
        if (!isCleared[i] && spaces[i] != null) {
          // The message is copied into cu afresh for each inquiry because move rewrites cu.
          cu.setLength(0).append(cuMessage);
          // The message counts as matching only when move, given the whole message as prefix,
          // returns its full length.
          boolean isExisting =
            spaces[i].move(cu, cu.length(), true, true, true) == cu.length();
          BBase.categorize(db, cuMessage, names[i], isExisting, false);
        }
      }
    } finally {
      Cu.dispose(cu);
    }
  }

  String nameAt(int i) { return names[i]; }

  public String toString() {
    String s = "InqDepGraph[";
    for (int i = 0; i < n; i++) {
      s += names[i];
      if (i < n - 1) {
        s += ",";
      }
    }
    return s + "]";
  }

  /**
   * Starts a fresh path array, and compresses in finally so the nulled slots are removed even when
   * the recursion throws.
   */
  InquiryDependencyGraph addInquiry(String inq)
    throws IOException, InquiryDefinitionException {
    try {
      addInquiry(inq, 0, new String[MAX_DEPTH]);
    } finally {
      compress();
    }
    return this;
  }

  private void addInquiry(String inq, int depth, String[] stack)
    throws IOException, InquiryDefinitionException {
    if (depth >= MAX_DEPTH) {
      throw new InquiryDefinitionException
        ("Inquiries nested too deeply: more than " + MAX_DEPTH + " levels.");
    }
    // A name already on the current path returns without being pushed, which stops a cycle such as
    // A, B, A.
    for (int i = 0; i < depth; i++) {
      if (stack[i].equals(inq)) { return; }
    }
    // Any earlier slot holding this name is nulled so that the name keeps only its newest position.
    for (int i = 0; i < n; i++) {
      if (inq.equals(names[i])) {
        names[i] = null;
        isCompressed = false;
      }
    }
    // The name is pushed before its dependents are expanded, so their slots follow its own.
    push(inq);
    stack[depth] = inq;
    addDependentsFor(inq, depth + 1, stack);
  }

  /**
   * Asks the database directly rather than the cached isCleared array, so it works without
   * compile; an empty graph returns true.
   */
  boolean isAllCleared() throws IOException {
    for (int i = 0; i < n; i++) {
      if (!Inquiry.isCleared(db, names[i])) { return false; }
    }
    return true;
  }

  InquiryDependencyGraph compile
    (StatusFrame statusFrame, boolean throwExceptions, String baseDir)
    throws IOException, InquiryDefinitionException {
    // Compiles only once per set of names; push clears spaces so that added names force a rebuild.
    if (spaces != null) { return this; }
    spaces = new ItemSpace[n];
    isCleared = new boolean[n];
    for (int i = 0; i < n; i++) {
      isCleared[i] = Inquiry.isCleared(db, names[i]);
      try {
        spaces[i] = Inquiry.compile(db, names[i], baseDir);
      } catch (InquiryDefinitionException e) {
        if (statusFrame != null) { statusFrame.println(e.getMessage()); }
        if (throwExceptions) { throw e; }
      }
    }
    return this;
  }

  InquiryDependencyGraph addAll(boolean skipCleared) throws IOException {
    Cu cuInq = BBase.prefix().append('\u0014');
    int plInq = cuInq.length();
    while (DB.move(db, cuInq, plInq, DB.STRING, false, true, false) != -1) {
      String inq = cuInq.stringAt(plInq);
      if (!skipCleared || !Inquiry.isCleared(db, inq)) {
        try {
          addInquiry(inq);
        } catch (InquiryDefinitionException e) {
          // Keep adding the remaining inquiries.
        }
      }
    }
    return this;
  }

  /**
   * Compiles every name again instead of reading spaces. The header line is printed only before
   * the first error, and "------" ends the error list.
   */
  void checkAll(Component parent, StatusFrame statusFrame, String baseDir)
    throws IOException {
    boolean gotError = false;
    for (int i = 0; i < n; i++) {
      try {
        Inquiry.compile(db, names[i], baseDir);
      } catch (InquiryDefinitionException e) {
        if (!gotError) {
          statusFrame.println("*** Inquiry '" + names[i]
                              + "' Definition Error ***");
        }
        gotError = true;
        statusFrame.println(e.getMessage());
      }
    }
    if (gotError) {
      statusFrame.println("------");
    } else {
      new OKDialog(parent, "No Errors", "All inquiries look fine.");
    }
  }

  int size() { return n; }

  /**
   * Doubles names when it is full (1, 2, 4, ...).
   */
  private void push(String name) throws InquiryDefinitionException {
    if (n > MAX_INQUIRIES) {
      throw new InquiryDefinitionException
        ("Too many Inquiries or Inquiries too complex.");
    }
    if (n == names.length) {
      String[] newNames = new String[names.length * 2];
      System.arraycopy(names, 0, newNames, 0, names.length);
      names = newNames;
    }
    names[n++] = name;
    // Invalidates the compiled arrays, because their indexes no longer match names.
    spaces = null;
    isCleared = null;
  }

  private static final void p(Object o) {
    System.out.println(o);
  }

  /**
   * Stable in-place removal of null slots, e.g. [a, null, b] with n=3 becomes [a, b] with n=2;
   * spaces and isCleared are moved too when present so they stay aligned.
   */
  private void compress() {
    if (isCompressed) { return; }
    int j = 0;
    for (int i = 0; i < n; i++) {
      if (names[i] != null) {
        names[j] = names[i];
        if (spaces != null) {
          spaces[j] = spaces[i];
          isCleared[j] = isCleared[i];
        }
        j += 1;
      }
    }
    n = j;
    isCompressed = true;
  }

  InquiryDependencyGraph clearOrDeleteAll(boolean isClearOnly)
    throws IOException {
    for (int i = 0; i < n; i++) {
      Inquiry.clearOrDeleteCategoryOrInquiry(db, names[i], isClearOnly);
    }
    return this;
  }

  InquiryDependencyGraph(ItemSpace db) throws IOException {
    this.db = db;
  }

  InquiryDependencyGraph addDependentsFor(String name)
    throws IOException, InquiryDefinitionException {
    try {
      addDependentsFor(name, 0, new String[MAX_DEPTH]);
    } finally {
      compress();
    }
    return this;
  }

  private void addDependentsFor(String name, int depth, String[] stack)
    throws IOException, InquiryDefinitionException {
    Cu cu = BBase.prefix().append('%').append(name).append('\u001d');
    int pl = cu.length();
    while (db.next(cu, pl) != -1) {
      String dependentName = cu.stringAt(pl);
      addInquiry(dependentName, depth, stack);
    }
  }
}
