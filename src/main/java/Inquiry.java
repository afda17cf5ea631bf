/*
 * Builds, runs and maintains saved inquiries, which are queries over messages stored as keys in an
 * ItemSpace. Each inquiry keeps its matches under its own key range. A match is a prefix character
 * (or, and, not), then a term, then optional parenthesized flags, and a term may be a quoted
 * string, a mailbox, a category or another inquiry. compile turns the matches into a tree of
 * OrSpace, AndSpace and subspace inputs, and run walks that tree on a low-priority thread, filing
 * each hit into a category named after the inquiry. A cleared marker shows that results must be
 * recomputed, and reverse records ('%' term, inquiry) let rename and delete find the inquiries
 * that name a term.
 */
import java.io.IOException;


class Inquiry implements Runnable {
    /**
     * Every stored match begins with one of these three characters; compile scans the keys under
     * each prefix in turn, feeding or-terms into an OrSpace and both and-terms and not-terms into
     * the AndSpace.
     */
    static final char OR_PREFIX  = '|';

    static final char AND_PREFIX = '&';

    static final char NOT_PREFIX = '~';

    /**
     * Limits inquiry nesting in compile and is also the length of the name stack, so the depth
     * check must come before each stack write.
     */
    static final int MAX_DEPTH = 10;

    /**
     * Owning window: supplies the view, the status field, background-thread control and the base
     * directory used by run.
     */
    BBase base;

    /**
     * Same store as base.db, kept for the static helpers called from run.
     */
    ItemSpace db;


    /**
     * When the base call returns true, no thread is started; otherwise run executes on a new
     * minimum-priority thread.
     */
    Inquiry(BBase b) {
        base = b;
        db = base.db;

        if (b.notifyUserOnExistingBackgroundThread()) {
            return;
        }

        Thread th = new Thread(this);
        th.setPriority(Thread.MIN_PRIORITY);
        th.start();
    }


    /**
     * True when any key exists under the inquiry range ('\024' plus name); any exception counts as
     * false, and the Cu is released on every path.
     */
    static boolean isAnInquiry(ItemSpace db, String name) {
        Cu cu = BBase.prefix().append('\024').append(name);

        try {
            return db.first(cu, cu.length()) != -1;
        } catch (Exception e) {
            return false;
        } finally {
            Cu.dispose(cu);
        }
    }


    /**
     * Same test against the category range ('\r' plus name); only IOException is turned into false
     * here.
     */
    static boolean isACategory(ItemSpace db, String name) {
        Cu cu = BBase.prefix().append('\r').append(name);

        try {
            return db.first(cu, cu.length()) != -1;
        } catch (IOException e) {
            return false;
        } finally {
            Cu.dispose(cu);
        }
    }


    /**
     * Drops the flags suffix and then the leading prefix character, so '&Sales (from)' gives
     * 'Sales'.
     */
    static String getTermContentOfMatch(String match) {
        return removeFlags(match).substring(1);
    }


    /**
     * Moves a category or inquiry to a new name: refiles each member message, copies the category
     * range, then rewrites the matches of every inquiry that names the old name, and moves the
     * inquiry's own definition last.
     */
    static void renameCategoryOrInquiry(
        ItemSpace db,
        String name,
        String newName
        ) throws IOException {

        // Scans the messages filed under the old category; each is removed from name and added to
        // newName.
        Cu cu = BBase.prefix().append('\r').append(name).append('\001');
        int pl = cu.length();
        Cu cuMessage = Cu.alloc();

        while (db.next(cu, pl) != -1) {
            cuMessage.copyFrom(cu, pl);

            log("cuMessage=" + cuMessage);

            BBase.categorize(db, cuMessage, name, false, false);
            BBase.categorize(db, cuMessage, newName, true, false);
        }


        DB.copySubspace(
            db,
            BBase.prefix().append('\r').append(name),
            BBase.prefix().append('\r').append(newName),
            true
            );


        // Inquiries that depend on the renamed name get their matches rewritten.
        cu = BBase.prefix().append('%').append(name).append('\035');
        pl = cu.length();


        Cu cuMatch = BBase.prefix().append('\024');
        int plInqClass = cuMatch.length();


        while (db.next(cu, pl) != -1) {
            log("deploop: pl=" + pl + " cu=" + cu);

            // Rewinds cuMatch to the inquiry range and scans the dependent inquiry's matches
            // ('\024' dep '\025' match).
            cuMatch.setLength(plInqClass).append(cu, pl).append('\025');
            int plMatch = cuMatch.length();

            while (db.next(cuMatch, plMatch) != -1) {
                String match = cuMatch.stringAt(plMatch);
                String term = getTermContentOfMatch(match);


                // Only matches whose term, after trimming, equals the old name are rewritten;
                // matches naming other terms are left alone.
                if (term.trim().equals(name)) {
                    String depInq = cu.stringAt(pl);

                    // The helper also deletes or inserts the '%' dependency record for the term,
                    // subject to its kind check.
                    insertOrDeleteMatchInverting(db, depInq, match, false);


                    // Keeps the prefix character and the flags: '&Old (from)' renamed to New
                    // becomes '&New (from)', and a match without flags gets a trailing space that
                    // removeFlags trims later.
                    String newMatch = "" +
                        match.charAt(0) +
                        newName +
                        " " +
                        getFlags(match);

                    insertOrDeleteMatchInverting(db, depInq, newMatch, true);
                }
            }
        }

        // Only an inquiry has a definition range to move; for a plain category the work ends here.
        if (!isAnInquiry(db, name)) {
            return;
        }


        // Dependencies are removed under the old name before the copy and rebuilt under the new
        // name after it, because invertOrUninvertDependencies reads the matches from the range at
        // the name it is given.
        invertOrUninvertDependencies(db, name, false);


        DB.copySubspace(
            db,
            BBase.prefix().append('\024').append(name),
            BBase.prefix().append('\024').append(newName),
            true
            );


        invertOrUninvertDependencies(db, newName, true);
    }


    /**
     * Executes the selected inquiry: checks the selection, compiles it, then steps through the
     * compiled space and files every hit under the inquiry's category, reporting progress in the
     * status field.
     */
    public void run() {
        View view = base.view[BBase.INQUIRIES_VIEW];
        String inq;

        try {
            inq = view.leftTable.getSelectedEntity().stringAt(0);
        } catch (Exception e) {
            e.printStackTrace();
            new OKDialog(base, "Cannot Execute Inquiry", "There is no selected inquiry.");
            return;
        }

        if (inq.equals("")) {
            new OKDialog(base, "Cannot Execute Inquiry", "There is no selected inquiry.");
            return;
        }

        // A name that exists only as a category has no matches to compile.
        if (!isAnInquiry(db, inq)) {
            new OKDialog(
                base,
                "Cannot Execute Inquiry",
                "'" + inq + "' is a category but not\r\n" +
                "an inquiry. It can only be changed\r\n" +
                "manually."
                );

            return;
        }

        // A false return means no background slot was granted, so nothing is changed.
        if (!base.beginBackgroundThread("Inquiry '" + inq + "'")) {
            return;
        }


        try {
        done:
            {
                // An inquiry without the cleared marker already holds its results; clearing sets
                // the marker, and only a finished run removes it.
                if (!isCleared(db, inq)) {
                    base.tfStatus.setText("Already Complete.");
                    break done;
                }

                ItemSpace inquirySpace;

                try {
                    // Definition errors (unknown terms, loops, too deep nesting) are shown to the
                    // user and end the run without changes.
                    inquirySpace = compile(db, inq, base.getBaseDir());
                } catch (InquiryDefinitionException e) {
                    e.printStackTrace();
                    new OKDialog(base, "Error in Inquiry Definition", e.getMessage());
                    break done;
                }

                String status = "";

                base.tfStatus.setText("Executing '" + inq + "'..");

                Cu cuMessage = Cu.alloc();
                int nMessagesAdded = 0;


                Cu cu = Cu.alloc();
                // pl marks where the message key starts within cu; each hit is copied out from
                // that position.
                int pl = cu.length();

                while (true) {
                    // Apart from the -1 and -2 results handled below, any result means cu holds a
                    // matching message.
                    int move = DB.move(inquirySpace, cu, pl, DB.BBAY_MESSAGE, false, true, true);

                    // -1: no more matching messages
                    if (move == -1) {
                        // Removing the cleared marker records that the results are complete, so a
                        // later run reports Already Complete.
                        setInquiryCleared(db, inq, false);
                        base.tfStatus.setText("Added " + nMessagesAdded + ". Complete.");
                        break;
                    }

                    // Checked before the -2 case so that a long stretch of empty steps can still
                    // be stopped; partial results are cleared, which also sets the cleared marker
                    // again.
                    if (base.isBackgroundThreadStopping()) {
                        base.tfStatus.setText("Stopping..");
                        clearOrDeleteCategoryOrInquiry(db, inq, true);
                        base.tfStatus.setText("Stopped. " + status);
                        break;
                    }

                    // -2: no message found in this step, keep searching
                    if (move == -2) {
                        continue;
                    }

                    cuMessage.copyFrom(cu, pl);

                    // Adds the message to the category named after the inquiry, the same call
                    // rename uses with true to file into the new name.
                    BBase.categorize(base.db, cuMessage, inq, true, false);

                    status = ("Added " + (++nMessagesAdded));
                    base.tfStatus.setText(status);
                }
            }
        } catch (Throwable e) {
            // Any failure, including runtime errors, is shown in a window.
            ThrowableFrame.display(e, "During Inquiry");
        } finally {
            // Runs on every exit path: the tables are reread and the background slot released even
            // after a stop or an error; an IOException from the refresh is ignored.
            try {
                base.readTablesAfterDatabaseContentChanged();
                view.rightTable.doHome();
            } catch (IOException e) {
            }

            base.endBackgroundThread();
        }
    }


    /**
     * Empties the category called name and, for an inquiry, sets the cleared marker. Unless
     * isClearOnly, it then also removes the inquiry's dependency records, its definition range and
     * the category range.
     */
    static void clearOrDeleteCategoryOrInquiry(
        ItemSpace db,
        String name,
        boolean isClearOnly
        ) throws IOException {
        log("Inquiry.clearOrDelete: db=" + db + " name=" + name + " isClearOnly=" + isClearOnly);


        // The separators match both layouts of category membership used here: '\r' name '\001'
        // message and '\001' message '\r' name.
        DB.deleteValues(
            db,
            BBase.prefix(),
            '\r',
            Cu.alloc(name),
            '\001',
            '\001',
            '\r'
            );

        boolean isAnInquiry = isAnInquiry(db, name);

        if (isAnInquiry) {
            setInquiryCleared(db, name, true);
        }

        if (isClearOnly) {
            return;
        }

        // Must run before the inquiry range is deleted, since it reads the matches from that range
        // to find the dependency records to remove.
        if (isAnInquiry) {
            invertOrUninvertDependencies(db, name, false);
        }

        DB.deleteSubspace(db, BBase.prefix().append('\024').append(name));
        DB.deleteSubspace(db, BBase.prefix().append('\r').append(name));
    }


    /**
     * Entry point: starts at depth 0 with an empty name stack of MAX_DEPTH slots.
     */
    static ItemSpace compile(
        ItemSpace db,
        String inq,
        String baseDir
        ) throws IOException, InquiryDefinitionException {
        return compile(db, inq, 0, new String[MAX_DEPTH], baseDir);
    }


    /**
     * Builds an ItemSpace for inq: or-terms form one OrSpace, which joins the and-terms and
     * not-terms in an AndSpace. Nested inquiries recurse through compileTerm with depth plus one,
     * and stack holds the names on the current path. An empty name yields null.
     */
    private static ItemSpace compile(
        ItemSpace db,
        String inq,
        int depth,
        String[] stack,
        String baseDir
        ) throws IOException, InquiryDefinitionException {
        inq = inq.trim();

        if (inq.equals("")) {
            return null;
        }

        // Checked before stack[depth] is written; at depth 10 the write would fall outside the
        // array.
        if (depth >= MAX_DEPTH) {
            throw new InquiryDefinitionException("Inquiry '" + inq + "' nested too deeply.");
        }

        stack[depth] = inq;

        int i, j;

        // An inquiry already on the stack means a definition loop.
        for (i = 0; i < depth; ++i) {
            if (stack[i].equals(inq)) {
                String s = "";

                // Example: stack A, B with inq A at depth 2 gives 'A refers to', 'B which refers
                // to', then 'A' on separate lines.
                for (j = i; j < depth; ++j) {
                    s += (stack[j] + ((i == j) ? " " : " which ") + "refers to\n");
                }

                s += inq;

                throw new InquiryDefinitionException("Inquiry definition loop:\n" + s + ".");
            }
        }

        OrSpace or = new OrSpace();
        // Match keys for inq are '\024' inq '\025' followed by the prefix and the term; pl is
        // where the prefix character goes.
        Cu cuMatch = BBase.prefix().append('\024').append(inq).append('\025');
        int pl = cuMatch.length();


        cuMatch.append(OR_PREFIX);
        // pl2 is pl plus one, where the term text starts; the and and not scans reuse it because
        // their prefixes are also one character.
        int pl2 = cuMatch.length();

        while (db.next(cuMatch, pl2) != -1) {
            or.add(compileTerm(db, cuMatch.stringAt(pl2), depth, stack, baseDir));
        }


        AndSpace and = new AndSpace();

        cuMatch.setLength(pl).append(AND_PREFIX);

        while (db.next(cuMatch, pl2) != -1) {
            and.add(compileTerm(db, cuMatch.stringAt(pl2), depth, stack, baseDir));
        }


        cuMatch.setLength(pl).append(NOT_PREFIX);

        while (db.next(cuMatch, pl2) != -1) {
            // Not-terms are added with false, unlike and-terms, so they are not positive inputs.
            and.add(compileTerm(db, cuMatch.stringAt(pl2), depth, stack, baseDir), false);
        }


        // The or-group becomes a single input of the AndSpace; an IllegalArgumentException from
        // optimize is reported as a definition error naming inq.
        if (or.size() > 0) {
            try {
                and.add(or.optimize());
            } catch (IllegalArgumentException e) {
                throw new InquiryDefinitionException(
                    "Inquiry '" + inq + "': " + e.getMessage()
                    );
            }
        }


        // Without positive inputs, start from all messages.
        if (and.nPositiveInputs() == 0) {
            // '#' is the same all-messages range used as the base for quoted-string matches.
            and.add(new ItemSubspace(db, BBase.prefix().append('#')));
        }

        try {
            ItemSpace rslt = and.optimize();

            log("Inquiry.compile(" + inq + ")=" + rslt);

            return rslt;
        } catch (IllegalArgumentException e) {
            throw new InquiryDefinitionException("Inquiry '" + inq + "': " + e.getMessage());
        }
    }


     /**
      * True as soon as one of the message's categories (keys '\001' message '\r' category) has no
      * inquiry range; false if none qualifies or an exception occurs before one is found.
      */
     static boolean messageHasNonInquiryCategories(ItemSpace db, Cu cuMessage) {
         Cu cu = BBase.prefix().append('\001').append(cuMessage).append('\r');
         Cu cu2 = BBase.prefix().append('\024');
         int pl2 = cu2.length();
         boolean rslt = false;

         try {
             int pl = cu.length();

             for (;;) {
                 if (db.next(cu, pl) == -1) {
                     break;
                 }

                 // Builds '\024' plus the category name to test whether that category is an
                 // inquiry.
                 cu2.setLength(pl2).append(cu, pl);

                 if (db.first(cu2, cu2.length()) == -1) {
                     rslt = true;
                     break;
                 }
             }
         } catch (Exception e) {
         } finally {
             Cu.dispose(cu);
             Cu.dispose(cu2);
         }

         return rslt;
     }


     /**
      * Adds or removes one match string for inq; null or blank matches are ignored, and the
      * trimmed text is what gets stored.
      */
     static void addOrRemoveMatch(
        ItemSpace db,
        String inq,
        String match,
        boolean isAdding
        ) throws IOException {
        if ((match == null) || (match = match.trim()).equals("")) {
            return;
        }

        insertOrDeleteMatchInverting(db, inq, match, isAdding);


        // Restore dependencies still needed by the remaining matches.
        if (!isAdding) {
            // The dependency key holds only the term and the inquiry, so deleting one match also
            // drops a record that another match with the same term, such as '&X' and '~X', still
            // needs; re-inverting all remaining matches restores it.
            invertOrUninvertDependencies(db, inq, true);
        }
    }


     /**
      * Turns one term (prefix already stripped, flags still attached) into an ItemSpace: a quoted
      * string, a mailbox by sender or recipient, a category, or an inquiry.
      */
     static ItemSpace compileTerm(
        ItemSpace db,
        String term,
        int depth,
        String[] stack,
        String baseDir
        ) throws IOException, InquiryDefinitionException {

        String flags = getFlags(term);
        String termContent = removeFlags(term);


        // Quoted text runs from after the opening quote to the last quote, or to the end if there
        // is none: '"hello" (word)' searches for hello.
        if (termContent.startsWith("\"")) {
            String what = termContent.substring(1);
            int i = what.lastIndexOf('"');

            if (i != -1) {
                what = what.substring(0, i);
            }

            return new MessageStringMatchItemSpace(
                db,
                new ItemSubspace(
                    db,
                    BBase.prefix().append('#')
                    ),
                what,
                getFlag(flags, "word"),
                getFlag(flags, "case"),
                getFlag(flags, "from"),
                getFlag(flags, "to"),
                getFlag(flags, "subj"),
                getFlag(flags, "text"),
                baseDir
                );
        }


        // Codes from BBase.isA select the kind; code 3 breaks out to the category range built at
        // the end.
        switch (BBase.isA(db, termContent)) {
        // Code 2: at least one of the from and to flags is required, and with both, either range
        // may match.
        case 2:
            boolean from = getFlag(flags, "from");
            boolean to = getFlag(flags, "to");

            ItemSpace fromSpace = from ?
                new ItemSubspace(
                    db,
                    BBase.prefix().append('\004').
                        append(termContent).
                        append('\001')
                    ) :
                    null;

            ItemSpace toSpace = to ?
                new ItemSubspace(
                    db,
                    BBase.prefix().append('\007').
                        append(termContent).
                        append('\001')
                    ) :
                    null;

            if (to && from) {
                return new OrSpace().
                    add(fromSpace).
                    add(toSpace);
            } else if (from) {
                return fromSpace;
            } else if (to) {
                return toSpace;
            } else {
                throw new InquiryDefinitionException(
                    "Error in match of inquiry '" +
                    stack[depth] +
                    "':\n" +
                    "\t'" + term + "' is a mailbox without (from) or (to)"
                    );
            }

        case 3:
            break;

        case 4:
            // A cleared inquiry has no stored results yet, so its definition is compiled inline;
            // otherwise its filed results are used like a category below.
            if (isCleared(db, termContent)) {
                return compile(db, termContent, depth + 1, stack, baseDir);
            }
            break;

        case 5:
            throw new InquiryDefinitionException(
                "Error in match of inquiry '" +
                stack[depth] +
                "':\n" +
                "\t'" + term + "' contains reserved characters \" / * [ or ]"
                );

        default:
            throw new InquiryDefinitionException(
                "Error in match of inquiry '" +
                stack[depth] +
                "':\n" +
                "\t'" + term + "' is a nonexistent category or inquiry."
                );
        }

        // Messages filed under the category: keys '\r' name '\001' message.
        return new ItemSubspace(db, BBase.prefix().append('\r').append(termContent).append('\001'));
    }


     /**
      * Plain substring test on the flags text, so '(from to)' sets both from and to.
      */
     static boolean getFlag(String flags, String flag) {
         if (flags.indexOf(flag) == -1) {
             return false;
         }

         return true;
    }


    /**
     * The marker is the key '\024' inq '\036' '\037'; clearing inserts it, and completing a run
     * deletes the values under '\024' inq '\036'.
     */
    static void setInquiryCleared(
        ItemSpace db,
        String inq,
        boolean isToBeCleared
        ) throws IOException {
        if (isToBeCleared) {
            DB.insert(
                db,
                BBase.prefix(),
                '\024',
                Cu.alloc(inq),
                '\036',
                '\037',
                true
                );
        } else {
            DB.deleteValues(
                db,
                BBase.prefix(),
                '\024',
                Cu.alloc(inq),
                '\036'
                );
        }
    }


    /**
     * True only when first returns the marker key's own length; -1 for a missing key, or an
     * IOException, gives false.
     */
    static boolean isCleared(ItemSpace db, String inq) {
        Cu cu = BBase.prefix().
            append('\024').
            append(inq).
            append('\036').
            append('\037')
            ;

        boolean rslt;

        try {
            rslt = ((db.first(cu, cu.length())) == cu.length());
        } catch (IOException e) {
            rslt = false;
        } finally {
            Cu.dispose(cu);
        }

        return rslt;
    }


    /**
     * Builds the dependency graph from inq and reports whether every inquiry in it is cleared; a
     * definition error counts as true and an IOException as false.
     */
    static boolean isDependentTreeCleared(ItemSpace db, String inq) {
        try {
            InquiryDependencyGraph idg = new InquiryDependencyGraph(db).addInquiry(inq);

            log("Inquiry.isDepTreeCleared: idg=" + idg);

            return idg.isAllCleared();

        } catch (InquiryDefinitionException e) {
            e.printStackTrace();
            return true;
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Cuts a trailing parenthesized flags group from its last '(' and trims, so ' &X (to) ' gives
     * '&X'; text ending in ')' with no '(' is kept whole.
     */
    static String removeFlags(String match) {
        match = match.trim();


        if (match.endsWith(")")) {
            int i = match.lastIndexOf("(");

            if (i != -1) {
                match = match.substring(0, i);
            }
        }

        return match.trim();
    }


     /**
      * Counterpart of removeFlags: returns the group from its last '(' including the parentheses,
      * such as '(to)', or an empty string.
      */
     static String getFlags(String s) {
          s = s.trim();
          String flags = "";


          if (s.endsWith(")")) {
               int i = s.lastIndexOf("(");

               if (i != -1) {
                    flags = s.substring(i);
               }
          }

          return flags;
     }


    /**
     * Writes or deletes one match key and, for terms of kind 3, 4 or 0, the reverse record '%'
     * term '\035' inq that rename uses to find dependent inquiries.
     */
    private static void insertOrDeleteMatchInverting(
        ItemSpace db,
        String inq,
        String match,
        boolean isInserting
        ) throws IOException {

        Cu cu = BBase.prefix().append('\024').
            append(inq).
            append('\025').
            append(match);


        Cu cuDependency = null;

        try {
            if (isInserting) {
                db.insert(cu);
            } else {
                db.delete(cu);
            }

            String term = getTermContentOfMatch(match);
            int isA = BBase.isA(db, term);

            if ((isA == 3) || (isA == 4) || (isA == 0)) {

                cuDependency = BBase.prefix().
                    append('%').
                    append(term).
                    append('\035').
                    append(inq);

                if (isInserting) {
                    db.insert(cuDependency);
                } else {
                    db.delete(cuDependency);
                }
            }
        } finally {
            Cu.dispose(cu);
            Cu.dispose(cuDependency);
        }
    }


     /**
      * Re-derives the reverse records for every current match of inq and inserts or deletes them
      * all; rename and delete call it while the inquiry range still holds the matches.
      */
     private static void invertOrUninvertDependencies(
        ItemSpace db,
        String inq,
        boolean isInvert
        ) throws IOException {
        Cu cuDependency = BBase.prefix().append('%');
        int plDependency = cuDependency.length();


        Cu cu = BBase.prefix().
            append('\024').
            append(inq).
            append('\025');

        int pl = cu.length();

        while (db.next(cu, pl) != -1) {
            String term = getTermContentOfMatch(cu.stringAt(pl));
            int isA = BBase.isA(db, term);


            if ((isA == 3) || (isA == 4) || (isA == 0)) {
                cuDependency.
                    setLength(plDependency).
                    append(term).
                    append('\035').
                    append(inq);

                if (isInvert) {
                    db.insert(cuDependency);
                } else {
                    db.delete(cuDependency);
                }
            }
        }

        Cu.dispose(cu);
        Cu.dispose(cuDependency);
    }


    /**
     * Diagnostics go to standard output.
     */
    private static void log(Object o) {
        System.out.println(o);
    }
}
