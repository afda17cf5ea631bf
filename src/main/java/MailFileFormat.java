/*
 * Maps the mail file format constants to display names, extensions and paths, and detects the
 * format of an existing file from its first bytes. Before an export it shows warning dialogs, or
 * deletes the format's companion index file. Each dialog helper returns false when the user
 * cancels or when the change cannot go ahead.
 */
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class MailFileFormat {
  static final int NETSCAPE = 0;
  static final int EUDORA = 1;
  static final int OE = 2;
  static final int OE_MAC = 3;
  static final int INVALID = -1;

  /**
   * Exact, case-sensitive match against the strings from getNameForFormat; any other name gives
   * INVALID.
   */
  static int getFormatForName(String name) {
    if (name.equals("Netscape")) { return NETSCAPE; }
    if (name.equals("Eudora")) { return EUDORA; }
    if (name.equals("Outlook Express")) { return OE; }
    if (name.equals("Outlook Express for Macintosh")) { return OE_MAC; }
    return INVALID;
  }

  private static final void p(Object o) {
    System.out.println(o);
  }

  /**
   * Returns false only when the user cancels a dialog. NETSCAPE asks only when the file is
   * missing, EUDORA asks in both cases, and every other format returns true with no dialog.
   */
  static boolean NotifyUserOfRamificationsOfExporting(Component parent,
                                                      String path,
                                                      int fileFormat) {
    switch (fileFormat) {
    case NETSCAPE:
      if (!new File(path).exists()) {
        if (!new OKCancelDialog
          (parent,
           "Note: Netscape File Does not Exist",
           "Note that mail file\n"
           + "'" + path + "'\n"
           + "does not already exist, so you may have\n"
           + "to exit and re-open your Netscape mail window\n"
           + "after you do the export in order to see it.").getResult()) {
          return false;
        }
      }
      break;
    case EUDORA:
      if (!new File(path).exists()) {
        if (!new OKCancelDialog
          (parent,
           "Note: Eudora file Does not Exist",
           "Note that mail file\n"
           + "'" + path + "'\n"
           + "does not already exist, so you may have\n"
           + "to exit and re-open Eudora\n"
           + "after you do the export in order to see it.").getResult()) {
          return false;
        }
      } else {
        if (!new OKCancelDialog
          (parent,
           "Note: Eudora File Exists",
           "Note that mail file\n"
           + "'" + path + "'\n"
           + "already exists, so you must make sure\n"
           + "its Eudora window is closed before\n"
           + "exporting.\n"
           + "(Otherwise the '.toc' file will be corrupted\n"
           + "and will need to be deleted.)").getResult()) {
          return false;
        }
      }
      break;
    }
    return true;
  }

  /**
   * Only the file name counts, so dots in directory names are ignored, e.g. "Inbox" gives
   * NETSCAPE, "In.mbx" gives EUDORA and "a.txt" gives INVALID; the ".mbx" test is case-sensitive.
   */
  static int forPath(String path) {
    String name = new File(path).getName();
    if (name.indexOf('.') == -1) {
      return NETSCAPE;
    }
    if (name.endsWith(".mbx")) { return EUDORA; }
    return INVALID;
  }

  static String getNameForFormat(int fileFormat) {
    switch (fileFormat) {
    case NETSCAPE: return "Netscape";
    case EUDORA: return "Eudora";
    case OE: return "Outlook Express";
    case OE_MAC: return "Outlook Express for Macintosh";
    }
    return "";
  }

  /**
   * EUDORA and OE share ".mbx"; every other format gets an empty extension.
   */
  static String getExtensionFor(int format) {
    switch (format) {
    case EUDORA: return ".mbx";
    case OE: return ".mbx";
    }
    return "";
  }

  /**
   * Derives the companion path: NETSCAPE appends ".snm", EUDORA and OE replace the four-char
   * ".mbx" ending (checked case-insensitively) with ".toc" or ".idx", and OE_MAC uses "Index" in
   * the same directory. For example, EUDORA with "m/In.MBX" gives "m/In.toc". A missing ".mbx" or
   * an unknown format returns false with no dialog.
   */
  static boolean deleteShadowFile(Component parent,
                                  String mailFilePath,
                                  int fileFormat) {
    String shadowFilePath;
    switch (fileFormat) {
    case NETSCAPE:
      shadowFilePath = mailFilePath + ".snm";
      break;
    case EUDORA:
      if (!mailFilePath.toLowerCase().endsWith(".mbx")) { return false; }
      shadowFilePath =
        mailFilePath.substring(0, mailFilePath.length() - 4) + ".toc";
      break;
    case OE:
      if (!mailFilePath.toLowerCase().endsWith(".mbx")) { return false; }
      shadowFilePath =
        mailFilePath.substring(0, mailFilePath.length() - 4) + ".idx";
      break;
    case OE_MAC:
      String dir = new File(mailFilePath).getAbsoluteFile().getParent();
      shadowFilePath = dir + File.separator + "Index";
      break;
    default:
      return false;
    }
    File shadowFile = new File(shadowFilePath);
    // The result of delete is not used; the exists check decides, so a companion file that never
    // existed counts as success.
    shadowFile.delete();
    if (shadowFile.exists()) {
      new OKDialog
        (parent,
         "Cannot Change Mail File",
         "Your mail program may be displaying\n"
         + "the messages in file\n"
         + "'" + mailFilePath + "',\n"
         + "so it cannot be modified by BoilerBase.\n"
         + "Please select a different file to display\n"
         + "in your mail program temporarily.\n"
         + "(The 'table of contents' file cannot be deleted.)");
      return false;
    }
    return true;
  }

  // Returns the format matching the file's leading magic string (Netscape
  // and Eudora files are told apart by path), or INVALID if the file is not
  // recognized or cannot be read.  If the first few characters match more
  // than one format's magic string, it may return an "incorrect" (or maybe
  // not) format.
  static int getFileFormatOfExistingFile(String mailFilePath) {
    try {
      InputStream in = new FileInputStream(mailFilePath);
      String s = "";
      int i = 0;
      // Reads exactly LONGEST_MAGIC_STRING chars; a match on NS_FILE_MAGIC is then resolved by
      // path into NETSCAPE, EUDORA or INVALID.
      do {
        s += (char) (in.read() & 0xFF);
      } while (++i < MailFileFormat.LONGEST_MAGIC_STRING);
      in.close();
      if (s.startsWith(MailFileFormat.NS_FILE_MAGIC)) {
        return MailFileFormat.forPath(mailFilePath);
      } else if (s.startsWith(MailFileFormat.OE_FILE_MAGIC)) {
        return MailFileFormat.OE;
      } else if (s.startsWith(MailFileFormat.OE_MAC_FILE_MAGIC)) {
        return MailFileFormat.OE_MAC;
      }
    } catch (IOException e) {}
    return MailFileFormat.INVALID;
  }

  /**
   * Must be at least as long as the longest magic string, which is the 5-char NS_FILE_MAGIC, for
   * startsWith to match it.
   */
  private static final int LONGEST_MAGIC_STRING = 5;
  static final String NS_FILE_MAGIC = "From ";
  static final int NETSCAPE_DELETION_FLAG_MASK = 0x08;

  // Outlook Express for Windows file format.
  static final String OE_FILE_MAGIC = "JMF6";
  static final int OE_FILE_HEADER_LENGTH = 0x54;
  static final int OE_MESSAGE_ENTRY_HEADER_LENGTH = 0x10;
  static final int OE_MESSAGE_MAGIC_NUMBER = 0x7F007F;

  // Outlook Express for Macintosh file format.
  static final String OE_MAC_FILE_MAGIC = "FMDF";
  static final int OE_MAC_FILE_HEADER_LENGTH = 0x18;
  static final int OE_MAC_MESSAGE_ENTRY_HEADER_LENGTH = 0x24;
}
