/*
 * Brings the index in line with one mail file, message by message. indexAMailFile checks the
 * format, skips to the first "From " delimiter line, then for each message parses the header lines
 * into a MessageFields, measures header and content lengths by file pointer, and passes dated,
 * undeleted messages to indexMessage. The inquiry graph runs on each message that indexMessage
 * reports as new. A run that was not stopped then drops index entries for messages it did not
 * meet; every run that ends without an exception writes a log entry and refreshes the tables.
 * mailFilePath must be set before indexAMailFile is called.
 */
import java.io.IOException;
import java.util.HashSet;
import java.util.Vector;

/**
 * Indexes one Netscape or Eudora (mbox) mail file, named by mailFilePath. Each message is keyed
 * by its Date and its first From address; the messages that the file no longer holds leave the
 * index, the inquiries are run on new messages, and each run adds an entry to the indexing log.
 */
class MailFileIndexer {

  // Attributes of an indexing log entry, under '\026' and the start time of the run.
  static final char LOG_PATH = '\016';
  static final char LOG_DESCRIPTION = '\023';
  static final char LOG_MESSAGES = '\030';
  static final char LOG_NEW_MESSAGES = '\031';
  static final char LOG_REMOVED_MESSAGES = '\032';
  static final char LOG_DELETED_MESSAGES = '\033';
  static final char LOG_UNINDEXABLE_MESSAGES = '\034';
  static final char LOG_KBYTES = '\035';
  static final char LOG_SECONDS = '\036';
  /**
   * Computed in writeLogEntry from the whole file length and the elapsed milliseconds, not from
   * the bytes of indexed messages alone.
   */
  static final char LOG_KBYTES_PER_SECOND = '\037';

  /**
   * Replaced by the argument of indexAMailFile, so the constructor's value holds only until the
   * first run.
   */
  BBase bb;
  /**
   * Kept as given and written as is into the index keys and the log; indexAMailFile makes it
   * absolute only to test the format and open the file.
   */
  String mailFilePath;

  /**
   * Reset at the start of each run. Each message counts in exactly one of nMessages,
   * nDeletedMessages or nUnindexableMessages; nNewMessages counts a subset of nMessages, and
   * nRemovedMessages counts index entries dropped after the pass.
   */
  long nMessages;
  long nNewMessages;
  long nRemovedMessages;
  long nDeletedMessages;
  long nUnindexableMessages;

  MailFileIndexer(BBase bb) {
    this.bb = bb;
  }

  /**
   * Returns false when the user stopped it. A file in another format throws
   * UnknownFileFormatException.
   */
  boolean indexAMailFile(BBase bb) throws IOException, UnknownFileFormatException {
    this.bb = bb;
    ItemSpace db = bb.db;
    String path = mailFilePath;
    String absolutePath = bb.makeAbsoluteMailFilePath(path);
    // The format is checked before any counter is reset or any status text is shown, so a refused
    // file leaves the previous run's counts in place.
    int format = MailFileFormat.getFileFormatOfExistingFile(absolutePath);
    if (format != MailFileFormat.NETSCAPE && format != MailFileFormat.EUDORA)
      throw new UnknownFileFormatException();
    long startTime = System.currentTimeMillis();
    nMessages = nNewMessages = nRemovedMessages = nDeletedMessages = nUnindexableMessages = 0;
    // Built once per run and reused for every new message.
    InquiryDependencyGraph idg = new InquiryDependencyGraph(db).addAll(false);
    // Holds the literal string of every message key met in this pass, so removeMessagesNotSeen can
    // tell which indexed messages the file no longer holds.
    HashSet<String> messagesSeen = new HashSet<String>();
    bb.tfStatus.setText("Indexing '" + path + "'..");

    BufferedRandomAccessFile in = new BufferedRandomAccessFile(absolutePath);
    boolean isStopped = false;
    long fileLength;
    try {
      fileLength = in.length();
      MailFileInputParser parser = new MailFileInputParser(in);
      // Text before the first delimiter line is skipped; if none is found, isLine is false and the
      // main loop never runs.
      boolean isLine = parser.readln();
      while (isLine && !parser.parseFromMessageDelimiter())
        isLine = parser.readln();
      while (isLine) {
        // Checked once per message, before its header is read, so a stop never leaves a message
        // half indexed.
        if (bb.isBackgroundThreadStopping()) {
          isStopped = true;
          break;
        }
        // The header follows the "From " line and ends after its blank line.
        long headerFileOff = in.getFilePointer();
        MessageFields fields = new MessageFields();
        // Stops at the first empty line or at end of file; each line before that is offered to
        // parseField.
        while (parser.readlnFolding() && parser.len > 0)
          fields.parseField(parser);
        // Runs after all fields are read, so a From field with text but no parsable mailbox still
        // gives the message a key.
        fields.useFromTextWithoutAddress();
        long headerLength = in.getFilePointer() - headerFileOff;
        long lineStart;
        // lineStart is taken before each read, so when a delimiter line stops the loop, lineStart
        // is that line's offset and the content excludes it; at end of file the content runs to
        // the end.
        do {
          lineStart = in.getFilePointer();
          isLine = parser.readln();
        } while (isLine && !parser.parseFromMessageDelimiter());
        // For example, a header at offset 1000 of length 200, followed by a delimiter at 1500,
        // gives a content length of 300.
        long contentLength = lineStart - (headerFileOff + headerLength);

        // A deleted message is not added to messagesSeen, so if an earlier run indexed it,
        // removeMessagesNotSeen drops it now.
        if (fields.isDeleted) {
          nDeletedMessages++;
        } else if (fields.date == Long.MIN_VALUE) {
          nUnindexableMessages++;
        } else {
          // Two messages with the same date and first address share this key: the second is not
          // new, and its offset replaces the first one's, though nMessages counts both.
          Cu cuMessage = Cu.alloc().append(fields.date).append(fields.fromAddress);
          messagesSeen.add(cuMessage.toStringLiterally());
          if (indexMessage(db, path, cuMessage, fields, headerFileOff, headerLength, contentLength)) {
            nNewMessages++;
            idg.execute(cuMessage, bb.getBaseDir());
          }
          Cu.dispose(cuMessage);
          nMessages++;
        }
        // The running total grows by one on each pass of the loop, counting deleted and
        // unindexable messages too, so the status is updated on every hundredth message of any
        // kind.
        if ((nMessages + nUnindexableMessages + nDeletedMessages) % 100 == 0)
          bb.tfStatus.setText("Indexing '" + path + "': " + status());
      }
    } finally {
      // Closed even when parsing throws; in that case no messages are removed and no log entry is
      // written.
      in.close();
    }

    // A stopped run has not seen the rest of the file, so removing unseen messages would drop
    // entries for messages that are still there.
    if (!isStopped)
      removeMessagesNotSeen(db, path, messagesSeen);
    // At least 1, so the kilobytes-per-second division in writeLogEntry cannot divide by zero.
    long millis = Math.max(1, System.currentTimeMillis() - startTime);
    // Integer division truncates: a 2047-byte file logs 1 kilobyte.
    writeLogEntry(db, startTime, path, fileLength / 1024, millis);
    String result = (isStopped ? "Stopped. " : "Indexed '" + path + "': ") + status();
    bb.tfStatus.setText(result);
    bb.statusFrame.println(result);
    bb.readTablesAfterDatabaseContentChanged();
    return !isStopped;
  }

  private String status() {
    return nMessages + " messages, " + nNewMessages + " new, " + nRemovedMessages + " removed, "
        + nDeletedMessages + " deleted, " + nUnindexableMessages + " unindexable";
  }

  /** Writes the message's keys; true when the message was not in the index before. */
  private boolean indexMessage(ItemSpace db, String path, Cu cuMessage, MessageFields fields,
      long headerFileOff, long headerLength, long contentLength) throws IOException {
    Cu cuPrefix = BBase.prefix();
    // Read before the insert, so indexing the same message again returns false.
    Cu cu = BBase.prefix().append('#').append(cuMessage);
    try {
      boolean isNew = !DB.exists(db, cu);
      db.insert(cu);
      // A pointer left by an earlier indexing of this file may be stale.
      cu.setLength(cuPrefix.length()).append('\001').append(cuMessage).append('\016').append(path);
      // Clearing this path's subspace first leaves at most one offset and length for the message
      // from this file.
      DB.deleteSubspace(db, cu);
      db.insert(cu.append(headerFileOff).append(headerLength));
      DB.insert(db, cuPrefix, '\001', cuMessage, '\021', headerLength, true);
      DB.insert(db, cuPrefix, '\001', cuMessage, '\022', contentLength, true);
      DB.insert(db, cuPrefix, '\001', cuMessage, '\003', fields.fromText, true);
      DB.insert(db, cuPrefix, '\001', cuMessage, '\006', fields.toText, true);
      DB.insert(db, cuPrefix, '\001', cuMessage, '\t', fields.ccText, true);
      DB.insert(db, cuPrefix, '\001', cuMessage, '\f', fields.subject, true);
      // Each mailbox under the message, and the message under the mailbox.
      DB.insert(db, cuPrefix, '\001', cuMessage, '\004', fields.fromAddress, '\004', '\001', false);
      DB.insert(db, cuPrefix, '\001', cuMessage, '\007', fields.toAddresses, '\007', '\001', false);
      // This reverse key, from the path to the message, is the one removeMessagesNotSeen walks.
      cu.setLength(cuPrefix.length()).append('\016').append(path).append('\001').append(cuMessage);
      db.insert(cu);
      return isNew;
    } finally {
      Cu.dispose(cu);
      Cu.dispose(cuPrefix);
    }
  }

  /**
   * Walks the reverse keys that indexMessage wrote under this path and unindexes each message
   * whose key is not in messagesSeen.
   */
  private void removeMessagesNotSeen(ItemSpace db, String path, HashSet<String> messagesSeen)
      throws IOException {
    Cu cu = BBase.prefix().append('\016').append(path).append('\001');
    int pl = cu.length();
    Cu cuMessage = Cu.alloc();
    try {
      while (DB.move(db, cu, pl, DB.BBAY_MESSAGE, false, true, false) != -1) {
        // The part of cu after pl is the message key in the same form indexAMailFile builds, so
        // its literal string matches the one stored in messagesSeen.
        cuMessage.setLength(0).append(cu, pl);
        if (!messagesSeen.contains(cuMessage.toStringLiterally())) {
          BBase.unindexMessage(db, path, cuMessage);
          nRemovedMessages++;
        }
      }
    } finally {
      Cu.dispose(cu);
      Cu.dispose(cuMessage);
    }
  }

  private void writeLogEntry(ItemSpace db, long startTime, String path, long kBytes, long millis)
      throws IOException {
    Cu cuPrefix = BBase.prefix();
    // Entries are keyed by the start time in milliseconds, so two runs that start in the same
    // millisecond write into one entry.
    Cu cuEntry = Cu.alloc().append(startTime);
    try {
      DB.insert(db, cuPrefix, '\026', cuEntry, LOG_PATH, path, true);
      DB.insert(db, cuPrefix, '\026', cuEntry, LOG_DESCRIPTION, "", true);
      DB.insert(db, cuPrefix, '\026', cuEntry, LOG_MESSAGES, nMessages, true);
      DB.insert(db, cuPrefix, '\026', cuEntry, LOG_NEW_MESSAGES, nNewMessages, true);
      DB.insert(db, cuPrefix, '\026', cuEntry, LOG_REMOVED_MESSAGES, nRemovedMessages, true);
      DB.insert(db, cuPrefix, '\026', cuEntry, LOG_DELETED_MESSAGES, nDeletedMessages, true);
      DB.insert(db, cuPrefix, '\026', cuEntry, LOG_UNINDEXABLE_MESSAGES, nUnindexableMessages, true);
      DB.insert(db, cuPrefix, '\026', cuEntry, LOG_KBYTES, kBytes, true);
      // Rounded up: 1500 ms logs 2 seconds.
      DB.insert(db, cuPrefix, '\026', cuEntry, LOG_SECONDS, (millis + 999) / 1000, true);
      // For example, 2048 kilobytes in 4000 ms gives 512.
      DB.insert(db, cuPrefix, '\026', cuEntry, LOG_KBYTES_PER_SECOND, kBytes * 1000 / millis, true);
    } finally {
      Cu.dispose(cuPrefix);
      Cu.dispose(cuEntry);
    }
  }

  /** The header fields of one message that the index keeps. */
  static class MessageFields {
    /**
     * Empty defaults make indexMessage write "" for any field the header lacks.
     */
    String fromText = "";
    String fromAddress = "";
    String toText = "";
    String ccText = "";
    String subject = "";
    Vector<String> toAddresses = new Vector<String>();
    long date = Long.MIN_VALUE;
    boolean isDeleted;

    /**
     * A line matches at most one field name, and other names are ignored. A repeated From, To, Cc
     * or Subject field replaces the earlier text, while To and Cc addresses collect in
     * toAddresses.
     */
    void parseField(MailFileInputParser parser) {
      try {
        if (parser.parseFieldName("from")) {
          fromText = parseText(parser);
          parser.parseFieldName("from");
          fromAddress = parser.parseMailBox(MailFileParser.FOR_ADDR_SPEC) ? parser.getParsedString().trim() : "";
        } else if (parser.parseFieldName("to")) {
          toText = parseText(parser);
          parseAddresses(parser, "to");
        } else if (parser.parseFieldName("cc")) {
          ccText = parseText(parser);
          parseAddresses(parser, "cc");
        } else if (parser.parseFieldName("subject")) {
          subject = parseText(parser);
        } else if (parser.parseFieldName("date")) {
          // A later Date field that fails resets date even when an earlier one parsed, which makes
          // the message unindexable.
          if (!parser.parseRFC822Date())
            date = Long.MIN_VALUE;
          else
            date = parser.parsedTime;
        } else if (parser.parseFieldName("x-mozilla-status")) {
          isDeleted = (parseHex(parser) & MailFileFormat.NETSCAPE_DELETION_FLAG_MASK) != 0;
        }
      } catch (Parser.SyntaxException e) {
        // The field keeps what was parsed before the error.
      }
    }

    /** Without a mailbox, the From text is used, marked with '@' as a mailbox name is. */
    void useFromTextWithoutAddress() {
      // For example, From text "Alice Smith" with no mailbox gives the address "Alice Smith@".
      if (fromAddress.equals("") && !fromText.equals(""))
        fromAddress = fromText.indexOf('@') >= 0 ? fromText : fromText + "@";
    }

    private static String parseText(MailFileInputParser parser) {
      parser.parseText();
      return parser.getParsedString().trim();
    }

    /**
     * If the address list does not parse, nothing is added. A null vector means a single address,
     * taken from the parsed string.
     */
    private void parseAddresses(MailFileInputParser parser, String fieldName) {
      parser.parseFieldName(fieldName);
      if (!parser.parseAddressList(MailFileParser.FOR_ADDR_SPEC))
        return;
      Vector v = parser.getParsedVector();
      if (v == null)
        addAddress(parser.getParsedString().trim());
      else
        for (int i = 0; i < v.size(); i++)
          addAddress((String)v.elementAt(i));
    }

    /**
     * Skips empty and duplicate addresses and keeps the order of first appearance.
     */
    private void addAddress(String address) {
      if (!address.equals("") && !toAddresses.contains(address))
        toAddresses.addElement(address);
    }

    /**
     * Reads hex digits until a non-hex char or the end of the line: "0009" gives 9, and a value
     * that starts with a non-hex char gives 0.
     */
    private static int parseHex(MailFileInputParser parser) {
      int value = 0;
      while (parser.parseChar()) {
        int digit = Character.digit(parser.parsedChar, 16);
        if (digit < 0)
          break;
        value = value * 16 + digit;
      }
      return value;
    }
  }
}
