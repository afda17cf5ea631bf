/*
 * A modal-style agreement window that shows the registree text in dark red and an agreement line
 * above three buttons. It is sized by pack, centred on the screen and shown from the constructor.
 * actionPerformed sends each button to its own outcome.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrialAgreementDialog extends ConvenientDialog implements ActionListener {
	Button btnIAgree;
	Button btnReadEULA;
	Button btnQuit;
	
	TrialAgreementDialog(Component parent, String registree) {
		super(parent, "Trial Period Agreement");
		setLayout(new ColumnLayout(10, 20));
		MultiLineLabel mll = new MultiLineLabel(registree, 0);
		mll.setFont(new Font("Arial", Font.BOLD, 12));
		mll.setForeground(Color.red.darker());
		add(mll);
		mll = new MultiLineLabel("I have read and agree to the\n" +
														 "BoilerBase End-User License Agreement.",
														  0);
		add(mll);
		Panel p = new RowPanel(10);
		p.add(btnIAgree = new DefaultButton("I Agree"));
		p.add(btnReadEULA = new Button("Read Agreement"));
		p.add(btnQuit = new Button("Quit"));
		add(p);
		btnIAgree.requestFocus();	
		btnIAgree.addActionListener(this);
		btnReadEULA.addActionListener(this);
		btnQuit.addActionListener(this);
		pack();
		// Center on screen.
		Dimension d = getToolkit().getScreenSize();
		// The dialog is centred on the screen: a 1024-wide screen and a 300-wide dialog give x =
		// 362.
		setLocation((d.width - getSize().width) / 2, (d.height - getSize().height) / 2);
		setVisible(true);
	}
  public void actionPerformed(ActionEvent evt) {
    // I Agree only closes the dialog, Read Agreement opens the agreement dialog and leaves this
    // one open, and Quit disposes it and ends the JVM with status 0.
    if (evt.getSource() == btnIAgree)
    	dispose();
    else if (evt.getSource() == btnReadEULA) 
    	new EULADialog(this);
    else if (evt.getSource() == btnQuit) {
    	dispose();
    	System.exit(0);
    }
	}
}
