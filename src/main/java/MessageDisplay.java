/*
 * Shows one message: a grid of optional header text fields above a MessageTextArea for the body.
 * The parallel arrays tie each attribute code to its label and text field, and a null field means
 * that row is hidden. setFieldVisible creates or drops a field and rebuilds the layout. read fills
 * the visible fields from the message's attributes and hands the body to the text area's
 * background read.
 */
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

class MessageDisplay extends ColumnPanel {
  /**
   * Index i links FIELD_ATTS[i], fieldLabels[i] and fields[i]. All three must keep the same order
   * and length.
   */
  private static char[] FIELD_ATTS = { '\003', '\006', '\f', '\016' };
  private static String[] fieldLabels = { "From:", "To:", "Subject", "Path" };

  BBase bb;
  private TextField[] fields = new TextField[FIELD_ATTS.length];
  MessageTextArea ta;

  /**
   * synchronized, so fields are not rebuilt while they are being filled.
   */
  synchronized void read(ItemSpace db, Cu cuMessage) throws IOException {
    try {
      Cu cu = BBase.prefix().append('\001').append(cuMessage);
      for (int i = 0; i < fields.length; ++i) {
        if (fields[i] != null) {
          String val = DB.readStringAttribute(db, cu, FIELD_ATTS[i], "");
          // The To field also shows the Cc attribute when it is non-empty, giving for example "a
          // (Cc: b)".
          if (FIELD_ATTS[i] == '\006') {
            String cc = DB.readStringAttribute(db, cu, '\t', "");
            if (!cc.equals("")) val = val + " (Cc: " + cc + ")";
          }
          fields[i].setText(val);
        }
      }
      ta.startBackgroundRead(db, cuMessage);
    } catch (FileNotFoundException e) {
      ta.setText(
        "No BoilerBase index file is open.\n\n" +
          "For help creating or opening a BoilerBase index file:\n" + "\n" +
          "  *  Click on tutorial.htm in the BoilerBase program group, or\n" +
          "  *  Browse " +
          bb.installDirectory + File.separator +
          "docs" + File.separator + "tutorial.htm, or\n" +
          "  *  Browse www.vendor.example/tutorial.htm.\n\n" +
          "");
      for (int i = 0; i < fields.length; ++i)
        if (fields[i] != null) fields[i].setText("");
    } catch (IOException e) {
      ta.setText("Error reading BoilerBase file:\r\n " + e);
    }
  }
  private void addEverything() {
    // Rebuilds from scratch so that hidden (null) fields drop out of the two-column grid.
    removeAll();
    Panel fieldsPanel = new Panel();
    fieldsPanel.setLayout(new FlexibleGridLayout(2, 0, 0));
    for (int i = 0; i < fields.length; ++i)
      if (fields[i] != null) {
        fieldsPanel.add(new Label(fieldLabels[i]));
        fieldsPanel.add("FillX StretchX", fields[i]);
      }
    add("Squishy", fieldsPanel);
    add("StretchyAndSquishy", ta);
    invalidate();
    validate();
  }
  private static void p(Object o) {System.out.println("" + o);}
  /**
   * An attribute code that matches no entry changes nothing. An existing field is kept, so its
   * text and clipboard handler survive.
   */
  void setFieldVisible(char fieldAtt, boolean makeVisible) {
    for (int i = 0; i < fields.length; ++i) {
      if (fieldAtt == FIELD_ATTS[i]) {
        if (makeVisible) {
          if (fields[i] == null) {
            fields[i] = new TextField(1);
            new ClipboardManager(fields[i]);
          }
        } else
          fields[i] = null;
        addEverything();
        return;
      }
    }
  }
  MessageDisplay(BBase bb) {
    this.bb = bb;
    ta = new MessageTextArea(bb);
    ta.setEditable(false);
    setFont(new Font("Helvetica", Font.PLAIN, 12));
    addEverything();
  }
}
