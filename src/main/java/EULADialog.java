/*
 * Shows the license text in a read-only text area, centred on screen, with an OK button that
 * closes the dialog. The text is read from a file in the working directory. If reading fails, the
 * error message is shown in the text area instead. Any other failure while building the dialog
 * ends the program with status 1.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class EULADialog
  extends ConvenientDialog
  implements ActionListener
{
  EULADialog(Component parent) {
    super(parent, "BoilerBase End-User License Agreement");
    try {
      setLayout(new ColumnLayout(7,7));
      TextArea ta = new TextArea(25,60);
      ta.setEditable(false);
      add("Center",ta);
      Button btnOK = new DefaultButton("OK");
      add(btnOK);
      btnOK.addActionListener(this);
      setBackground(SystemColor.control);
      pack();
      // center on screen...
      Dimension d = getToolkit().getScreenSize();
      // Centres the dialog, e.g. a 1024-wide screen and a 500-wide dialog give x = (1024 - 500) /
      // 2 = 262.
      setLocation((d.width - getSize().width) / 2, 
		  (d.height - getSize().height) / 2);

      try {
	// get the LICENSE FILE (& show a message if not found)
	InputStream in = 
	  new FileInputStream("EndUserLicenseAgreement.txt");
	if (in != null) {
	  StringBuffer sb = new StringBuffer();
	  int c = 0;
	  // Reads one byte at a time and drops every '\r', so CR-LF line ends appear as single line
	  // breaks.
	  while ((c = in.read()) >= 0) {
	    if (c != '\r')
	      sb.append((char) c);
	  }
	  ta.setText(sb.toString());
	}
	else
	  ta.setText("Cannot find file '" + "EndUserLicenseAgreement.txt" + "'");
      } catch (IOException e) {ta.setText(e.getMessage());e.printStackTrace();}
      setVisible(true);
    } catch (Exception e) {e.printStackTrace();System.exit(1);}
  }

  public void actionPerformed(ActionEvent evt) {
    dispose();
  }
}
