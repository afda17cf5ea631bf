/*
 * Builds a Schema from the same fixed table of type rows and prints it, then waits for Enter; any
 * failure is shown through ThrowableFrame rather than printed as a stack trace.
 */
import java.io.IOException;

class BBaseSchema1 {

  /**
   * The rows match BBaseSchema: a name, then null or a row name with optional (final) and (Att)
   * prefixes, then pairs of field type and field name.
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
    p("BBaseSchema main");
    try {
      Schema schema = new Schema(schemaDesc);
      p("schema=\n");
      System.out.print(schema);
    } catch (Throwable e) {ThrowableFrame.display(e);}
    p("main done. press Enter.");
    // Waits for one byte of input and ignores a read failure.
    try {System.in.read();}catch(IOException e){}
  }
  
  private static void p(Object o) {System.out.println(o);}

}
