import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

class Exporter implements Runnable {

    static final String CATEGORY_FILE_MAGIC_NUMBER_STRING="1EA9F7BEF93826BE";

    BBase bb;
    String path;
    int fileFormat;
    boolean isMail;
    static final int MAX_LINE_LEN = 60;

    Exporter(BBase bb, boolean isMail) {
        this.bb = bb;
        this.isMail = isMail;
        if (bb.notifyUserOnExistingBackgroundThread())
            return;
        if (bb.idb == null) {
            new OKDialog(bb, "Exporting "
              + (isMail ? "Mail File" : "Category File"),
                    "A BoilerBase file must be open" + "\n"
              + "before exporting a "
              + (isMail ? "Mail File." : "Category File."));
            return;
        }
        if (isMail) {
            /* Get file path: */
            ExportMailFileDialog d = new ExportMailFileDialog(bb, false);
            path = d.getPath();
            if (path == null) return;
            fileFormat = d.getFileFormat();
            p("path=" + path + " fmt=" + fileFormat);
            if (!MailFileFormat.NotifyUserOfRamificationsOfExporting(bb, path,
              fileFormat)) return;
            if (!MailFileFormat.deleteShadowFile(bb, path, fileFormat)) return;
        } else {
            /* Get file path: */
            path = bb.doFileDialog("Export Category File", bb.getProperty(
                    "last.exported.category.file", ""), "bbc", true);
            if (path == null) return;
            bb.putProperty("last.exported.category.file", path);
        }
        /* Begin thread: */
        Thread th = new Thread(this);
        th.setPriority(Thread.MIN_PRIORITY);
        th.start();
    }

    private void completeWorkSet() throws IOException {
        /* Init workset evaluation: */
        Cu cuWorkSet = BBase.prefix().append('"');
        int plWorkSet = cuWorkSet.length();
        boolean more = false;
        while (true) {
            p("Complete workset: outer loop");
            /* For each element in workset: */
            while (true) {
                if (bb.db.next(cuWorkSet, plWorkSet) == -1) {
                    /* End of workset elements: */
                    /* If not requery needed then return: */
                    if (!more) {
                        Cu.dispose(cuWorkSet);
                        return;
                    }
                    /* Else requery needed: */
                    more = false;
                    break;
                }
                p("Complete workset,workset loop: cuWorkSet=" + cuWorkSet);
                /* Make a cursor at a match for term: */
                Cu cuMatch = BBase.prefix().append('\u0014').append(
                  cuWorkSet, plWorkSet).append('\u0015');
                int plMatch = cuMatch.length();
                /* For each match: */
                while (DB.move(bb.db, cuMatch, plMatch, DB.STRING, false, true, false)
                  != -1) {
                    p("Complete workset: match loop: cuMatch=" + cuMatch);
                    String term = Inquiry.getTermContentOfMatch(cuMatch
                      .stringAt(plMatch));
                    p("Complete workset: match loop: term=" + term);
                    if (term != null && !term.equals(""))
                    /* If term is an inquiry: */
                    if (Inquiry.isAnInquiry(bb.db, term)) {
                        p("Complete workset. isInq. term=" + term);
                        /* If term is not in workset then add it: */
                        Cu cuTest = BBase.prefix().append('"').append(term);
                        if (!DB.exists(bb.db, cuTest)) {
                            more = true;
                            p("Complete workset. more=true");
                            bb.db.insert(cuTest);
                        }
                        Cu.dispose(cuTest);
                    }
                }
                Cu.dispose(cuMatch);
            }
        }
    }

    private static void exportAMessage(BBase bb, ItemSpace space, Cu cuMessage,
      DataOutputStream out, int fileFormat) throws IOException {
        InputStream in = new BufferedInputStream(new MessageInputStream(bb,
          space, cuMessage,
          true));
        try {
            long time = cuMessage.longAt(0);
            boolean outputReturn = true;
            boolean outputNewline = true;
            switch (fileFormat) {
            case MailFileFormat.NETSCAPE:
            case MailFileFormat.EUDORA:
                out.writeBytes("From x@x "
                  + MailFileParser.formatNetscapeDate(time) + "\r\n");
                break;
            case MailFileFormat.OE_MAC:
                {
                    /* Construct a per-message header: */
                    Cu cu = BBase.prefix().append('\u0001').append(
                      cuMessage);
                    Cu cuMessagePointer = DB.readAttribute(space, cu,
                      '\u000e');
                    long headerLength = -1;
                    long contentLength = -1;
                    try {
                        headerLength = cuMessagePointer.longAt(cuMessagePointer.skipLong(cuMessagePointer.skipString(0)));
                    } catch (Exception e) {
                        /* Fall back to the stored header length: */
                        headerLength = DB.readLongAttribute(bb.db, cu,
                          '\u0011', -1);
                    }
                    Cu.dispose(cuMessagePointer);
                    contentLength = DB.readLongAttribute(bb.db, cu,
                      '\u0012', -1);
                    Cu.dispose(cu);
                    out.write('M');
                    out.write('S');
                    out.write('u');
                    out.write('m');
                    out.writeInt(MailFileFormat.OE_MAC_MESSAGE_ENTRY_HEADER_LENGTH);
                    out.writeInt(0x00010003);
                    out.writeInt(0);
                    out.writeInt((int)headerLength);
                    out.writeInt(0x01000001);
                    out.writeInt((int)contentLength);
                    out.writeInt(0x00008006);
                    out.writeInt(0);
                    outputNewline = false;
                    break;
                }
            default:
                throw new RuntimeException("Bad file format code");
            }
            /* For each char in message */
            byte[] inBuf = new byte[10000];
            byte[] outBuf = new byte[1000];
            int lastc = -2; /* really a character integer */
            int len = 0; /* remaining in inBuf */
            int inOff = 0;
            int outOff = 0;
            while (true) {
                if (len == 0) {
                    int n = in.read(inBuf);
                    if (n == -1) break;
                    len = n;
                    inOff = 0;
                }
                int c = inBuf[inOff++];
                len--;
                /* Convert nl and cr into crlf: */
                if (c >= 32) {
                    /* Buffer printable chars rather than writing one at a time: */
                    if (outOff == outBuf.length) {
                        out.write(outBuf);
                        outOff = 0;
                    }
                    outBuf[outOff++] = (byte)c;
                } else
                    if (c == '\n') {
                        out.write(outBuf, 0, outOff);
                        outOff = 0;
                        if (lastc != '\r') {
                            if (outputReturn) out.write('\r');
                            if (outputNewline) out.write('\n');
                        }
                    } else
                        if (c == '\r') {
                            out.write(outBuf, 0, outOff);
                            outOff = 0;
                            if (outputReturn) out.write('\r');
                            if (outputNewline) out.write('\n');
                        } else {
                            out.write(outBuf, 0, outOff);
                            outOff = 0;
                            out.write(c);
                        }
                lastc = c;
            }
            out.write(outBuf, 0, outOff);
            if (outputReturn) out.write('\r');
            if (outputNewline) out.write('\n');
        } finally {
            in.close();
        }
    }

    private static boolean exportCategoriesForAMessage(ItemSpace db,
      Cu cuMessage, DataOutputStream out) throws IOException {
        Cu cuMessageSubspace = BBase.prefix().append(
          '\u0001').append(cuMessage);
        /*
         * If message categories include inquiry categories then add the
         * inquiries to the workset:
         */
        Cu cuCategories = Cu.alloc(cuMessageSubspace).append(
          '\r');
        int plCategories = cuCategories.length();
        while (db.next(cuCategories, plCategories) != -1) {
            String cat = cuCategories.stringAt(plCategories);
            if (Inquiry.isAnInquiry(db, cat)) {
                Cu cuWorkSet = BBase.prefix().append('"').append(cat);
                db.insert(cuWorkSet);
                Cu.dispose(cuWorkSet);
            }
        }
        /*
         * If the message has no non-inquiry categories then
         * give up on this message:
         */
        if (!Inquiry.messageHasNonInquiryCategories(db, cuMessage)) return false;
        /*
         * Ensure message has a from field:
         */
        String fromText = DB.readStringAttribute(db, cuMessageSubspace,
          '\u0003', "").trim();
        if (fromText.equals("")) return false;
        /* Output a minimal header: */
        out.writeBytes("From: " + fromText + "\r\n");
        long time = cuMessage.longAt(0);
        out.writeBytes("Date: " + MailFileParser.formatRFC822Date(time)
          + "\r\n");
        /* Output categories field: */
        cuCategories.setLength(plCategories);
        Cu cuInq = BBase.prefix().append('\u0014');
        exportAQuotedList(db, cuCategories, out, "Categories: ", cuInq);
        Cu.dispose(cuInq);
        out.writeBytes("\r\n");
        Cu.dispose(cuMessageSubspace);
        Cu.dispose(cuCategories);
        return true;
    }

    /**
     *
     * All but the last element in display order will have "," appended.
     *
     * @param cuHoldBack
     *            If the content String of the elements in cu, appended to this
     *            cursor match anything in the database, then the element will be
     *            held back (not output).
     */
    static void exportAQuotedList(ItemSpace db, Cu cu, DataOutputStream out,
      String fieldName, Cu cuHoldBack) throws IOException {
        int pl = cu.length();
        int plHoldBack = (cuHoldBack != null) ? cuHoldBack.length() : 0;
        boolean anElementHasBeenOutput = false;
        int charCount = 0;
        /* For each element: */
        while (true) {
            if (db.next(cu, pl) == -1) break;
            /* If holdBackCursor ... */
            if (cuHoldBack != null) {
                cuHoldBack.setLength(plHoldBack);
                cuHoldBack.append(cu, pl);
                /* If holdBack ... */
                if (db.first(cuHoldBack, cuHoldBack.length()) != -1) continue;
            }
            if (!anElementHasBeenOutput) {
                /* Output header: */
                out.writeBytes(fieldName);
                charCount = fieldName.length();
            }
            /* Output element in quotes: */
            String element = cu.stringAt(pl).trim();
            element = MailFileParser.quoteSpecialChars(element);
            if (anElementHasBeenOutput) {
                out.writeByte(','); /*
                                                               * Even if a newline is
                                                               * required, this
                                                               * comma is required, in
                                                               * every case!
                                                               */
                charCount++;
            }
            if (charCount + element.length() > MAX_LINE_LEN) {
                out.writeBytes("\r\n ");
                charCount = 1;
            }
            out.writeBytes(element);
            charCount += element.length();
            anElementHasBeenOutput = true;
        }
        /* If header was output then output footer: */
        if (anElementHasBeenOutput) out.writeBytes("\r\n");
        /* If no header was output then do nothing: */
    }

    private static void p(Object o) {
        System.out.println(o);
    }

    private static void exportAnInquiry(ItemSpace db, DataOutputStream out,
      Cu cuInq) throws IOException {
        /* Output inq: */
        String inq = cuInq.stringAt(0);
        out.writeBytes("Inquiry: " + inq + "\r\n");
        /* Output matching categories: */
        Cu cuMatch = BBase.prefix().append('\u0014').append(inq).append(
          '\u0015');
        exportAQuotedList(db, cuMatch, out, "Matches: ", null);
        out.writeBytes("\r\n");
    }

    static void setSnapshotFile(BBase bb) {
        /* Get file path: */
        ExportMailFileDialog d = new ExportMailFileDialog(bb, true);
        String path = d.getPath();
        if (path == null) return;
        bb.putProperty("current.snapshot.mail.file.path", path);
        /* Get format: */
        int fileFormat = d.getFileFormat();
        bb.putProperty("current.snapshot.mail.file.format", MailFileFormat
          .getNameForFormat(fileFormat));
    }

    static void snapshot(BBase bb) {
        /* Check that path property is set: */
        String snapshotFilePath = bb.getProperty(
          "current.snapshot.mail.file.path", "");
        if (snapshotFilePath.equals("")) {
            new OKDialog(bb, "Snapshot", "The snapshot file is not set."
              + "\n" + "Please use 'File/Set Snapshot File'.");
            return;
        }
        /* Get format: */
        int fileFormat = MailFileFormat.getFormatForName(bb.getProperty(
          "current.snapshot.mail.file.format", ""));
        try {
            if (!MailFileFormat.NotifyUserOfRamificationsOfExporting(bb,
              snapshotFilePath, fileFormat)) return;
            if (!MailFileFormat.deleteShadowFile(bb, snapshotFilePath,
              fileFormat)) return;
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
              new FileOutputStream(snapshotFilePath)));
            /* For the selected message. */
            View v = bb.view[bb.currentView];
            ItemSpace space = v.rightTable.getSpace();
            try {
                exportAMessage(bb, space, v.rightTable.getSelectedEntity(), out,
                  fileFormat);
            } finally {
                out.close();
            }
            bb.tfStatus.setText("Snap: '" + snapshotFilePath + "'");
        } catch (IOException e) {
            new OKDialog(bb, "Snapshot File Write Error", "Cannot write to file '"
              + snapshotFilePath + "'\r\n" + e.getMessage());
            return;
        }
    }

    public void run() {
        if (!bb.beginBackgroundThread("Exporting"))
            return;
        try {
            try (DataOutputStream out = new DataOutputStream(
                        new BufferedOutputStream(new FileOutputStream(path)))) {
                if (!isMail) {
                    /* Write category file header and clear the workset: */
                    out.writeBytes(
                            CATEGORY_FILE_MAGIC_NUMBER_STRING + ": Identifies this file type.\r\n"
                            + "Creator-Program: "
                            + "BoilerBase Email indexer and categorizer\r\n"
                            + "Program-Version: " + BBase.VERSION + ""
                            + "\r\n"
                            + "File-Type: Category Export\r\n"
                            + "File-Format-Version: 1.0\r\n"
                            + "Reference-URL: http://www.mailindexer.example\r\n"
                            + "Creation-Date: "
                            + MailFileParser.formatRFC822Date(new Date().getTime())
                            + "\r\n\r\n");
                    Cu cuInq = BBase.prefix().append('"');
                    DB.deleteSubspace(bb.db, cuInq);
                } else
                    if (fileFormat == MailFileFormat.OE_MAC) {
                        out.writeBytes(MailFileFormat.OE_MAC_FILE_MAGIC);
                        out.writeInt(0x20000);
                        out.writeInt(MailFileFormat.OE_MAC_FILE_HEADER_LENGTH);
                        out.writeInt(0x1CA917F7);
                        out.writeInt(0x10005);
                        out.writeInt(0);
                    }
                int nMessagesExported = 0;
                int nUnreadableMessages = 0;
                /* For each message in the current view's right table: */
                View v = bb.view[bb.currentView];
                ItemSpace space = v.rightTable.getSpace();
                Cu cu = v.rightTable.getSubspace();
                int pl = cu.length();
                int entityType = v.rightTable.getEntityType();
                Cu cuMessage = Cu.alloc();
                String status = "";
                while (true) {
                    if (DB.move(space, cu, pl, entityType, false, true,
                            false) == -1)
                        break;
                    cuMessage.copyFrom(cu, pl);
                    if (bb.isBackgroundThreadStopping()) {
                        /* Select that in-progress message: */
                        v.rightTable.setSelectedEntity(cuMessage);
                        bb.rightTableSelectionChanged();
                        bb.tfStatus.setText("Stopped. " + status);
                        out.close();
                        return;
                    }
                    try {
                        if (isMail) {
                            exportAMessage(bb, space, cuMessage, out, fileFormat);
                            nMessagesExported++;
                        } else
                            if (exportCategoriesForAMessage(space, cuMessage, out)) nMessagesExported++;
                    } catch (IOException unreadable) {
                        /* Ignore this message, unless the output file cannot be written, which flush
                           reports again and which ends the export: */
                        out.flush();
                        nUnreadableMessages++;
                    }
                    status = nMessagesExported + " exported " + nUnreadableMessages
                            + " unreadable";
                    bb.tfStatus.setText(status);
                }
                if (!isMail) {
                    /*
                     * Because the inquiry exports require a complete
                     * workset:
                     */
                    completeWorkSet();
                    Cu cuWorkSet = BBase.prefix().append('"');
                    int plWorkSet = cuWorkSet.length();
                    while (bb.db.next(cuWorkSet, plWorkSet) != -1) {
                        /* For each elem. of inquiry workset: */
                        exportAnInquiry(bb.db, out, cuWorkSet.cuAt(plWorkSet));
                    }
                }
                out.close();
                bb.tfStatus.setText("Done: " + status);
            } catch (IOException e) {
                new OKDialog(bb, "File Input/Output Error", "File: '" + path + "'\r\n"
                        + e.getMessage());
            } catch (Throwable e) {
                ThrowableFrame.display(e, "During Export");
            }
        } finally {
            bb.endBackgroundThread();
        }
    }

}
