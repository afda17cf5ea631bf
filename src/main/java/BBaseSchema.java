/*
 * Builds a Schema from a fixed table of type rows and prints it to the console, then waits for
 * Enter so the output stays readable.
 */
import java.io.IOException;

class BBaseSchema {

  /**
   * Each row gives a name, then either null or another row's name with optional (final) and (Att)
   * prefixes, then pairs of a field type (long, String or a row name) and a field name.
   */
  private static String[][] schemaDesc = {
    {"Event", null, "long", "date"},
    {"Mailbox", null, "String", "addrSpec"},
    {"Message", null, "Event", "sent", "Mailbox", "from"},
    {"MailboxWithNickname", "(final)Mailbox", "String", "nickname"},
    {"Nickname", null, "String", "nickname"},
    {"NicknameWithMailbox", "(final)Nickname", "Mailbox", "mailbox"},
    {"MessageDate", "(final)Message", "Event", "fromDate"},
    {"MessageFrom", "Message", "Mailbox", "from"},
    {"MessageTo", "(final)Message", "Mailbox", "to"},
    {"MessageSubject", "(final)Message", "String", "subject"},
    {"EventMessage", "(final)Event", "Message", "from"},
    {"Subject", null, "String", "subject"},
    {"SubjectMessage", "(Att)Subject", "Message", "message"},
    {"MailboxFrom", "(Att)(final)Mailbox", "Message", "from"},
    {"MailboxTo", "(final)Mailbox", "Message", "to"},
  };

  public static void main(String[] args) {
    System.out.println("BBaseSchema main");
    // Any exception thrown while the Schema is built is printed, and main still reaches the Enter
    // prompt.
    try {
      Schema schema = new Schema(schemaDesc);
      System.out.println("schema=\n");
      System.out.print(schema);
    } catch (Exception e) {e.printStackTrace();}
    System.out.println("main done. press Enter.");
    // Blocks until one byte of input arrives; the byte is discarded and a read failure is ignored.
    try {System.in.read();}catch(IOException e){}
  }
  
}
