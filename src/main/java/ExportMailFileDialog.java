/*
 * Shows a dialog for choosing a Netscape or Eudora mail file format and then a file path, for
 * either a message snapshot or a mail export. The constructor checks the box for the format saved
 * in a property whose key depends on the mode. Each checkbox change writes the new format name
 * back to that property at once. OK reads the format back from the property, asks for a path and
 * saves it under the mode's path property. Every button closes the dialog, and getPath stays null
 * unless OK got both a valid format and a path.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ExportMailFileDialog extends ConvenientDialog implements ItemListener,
  ActionListener {

  BBase bb;
  boolean isSnapshot;
  String pathProperty;
  String formatProperty;
  String path;
  int fileFormat;
  Checkbox cbNetscape;
  Checkbox cbEudora;
  Button btnCancel;
  Button btnOK;

  ExportMailFileDialog(BBase bb, boolean isSnapshot) {
    super(bb, isSnapshot ? "Message Snapshot" : "Export Mail File");
    this.bb = bb;
    this.isSnapshot = isSnapshot;
    // Keys differ only by mode, giving "current.snapshot.mail.file.path" or
    // "current.export.mail.file.path".
    this.pathProperty = "current." + (isSnapshot ? "snapshot" : "export")
      + ".mail.file.path";
    this.formatProperty = "current." + (isSnapshot ? "snapshot" : "export")
      + ".mail.file.format";
    setLayout(new ColumnLayout(7, 20));
    Panel p = new ColumnPanel(0, 0);
    CheckboxGroup cbg = new CheckboxGroup();
    p.add(cbNetscape = new Checkbox("Netscape", cbg, false));
    p.add(cbEudora = new Checkbox("Eudora", cbg, false));
    add(p);
    RowPanel row = new RowPanel(10, 10, 0, 0, 0);
    row.add(btnOK = new Button("OK"));
    row.add(btnCancel = new Button("Cancel"));
    add(row);
    cbNetscape.addItemListener(this);
    cbEudora.addItemListener(this);
    btnOK.addActionListener(this);
    btnCancel.addActionListener(this);
    fileFormat = MailFileFormat.getFormatForName(bb.getProperty(formatProperty,
      ""));
    // A stored name that matches neither format leaves both boxes unchecked, so OK does nothing
    // until one is picked.
    switch (fileFormat) {
    case MailFileFormat.NETSCAPE:
      cbNetscape.setState(true);
      break;
    case MailFileFormat.EUDORA:
      cbEudora.setState(true);
      break;
    }
    setResizable(true);
    pack();
    setVisible(true);
  }

  public void itemStateChanged(ItemEvent evt) {
    Object src = evt.getSource();
    if (src == cbNetscape)
      fileFormat = MailFileFormat.NETSCAPE;
    else
      if (src == cbEudora)
        fileFormat = MailFileFormat.EUDORA;
    bb.putProperty(formatProperty, MailFileFormat.getNameForFormat(fileFormat));
    // The choice is already saved as a property, so leaving the dialog no longer cancels it.
    btnCancel.setLabel("Close");
  }

  int getFileFormat() {
    return fileFormat;
  }

  public void actionPerformed(ActionEvent evt) {
    try {
      if (evt.getSource() == btnOK) {
        fileFormat = MailFileFormat.getFormatForName(bb.getProperty(
          formatProperty, ""));
        // The early return still passes through the finally block, so the dialog closes and the
        // path stays null.
        if (fileFormat == MailFileFormat.INVALID) return;
        path = bb.doFileDialog(isSnapshot ? "Snapshot File"
          : "Export Mail File", bb.getProperty(pathProperty, ""),
          MailFileFormat.getExtensionFor(fileFormat), true);
        if (path == null) return;
        bb.putProperty(pathProperty, path);
        bb.tfStatus.setText(path);
      }
    } finally {
      dispose();
    }
  }

  String getPath() {
    return path;
  }

}
