/*
 * Builds and shows an about dialog with two multi-line labels, a framed image and OK and agreement
 * buttons, centered on screen. OK closes the dialog, the agreement button opens an EULA dialog
 * over it, and keyPressed disposes it. A mouse press on the image opens a message dialog whose
 * text is assembled at run time from masked character codes.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 *	BoilerBase's help / about dialog.
 */
class HelpAboutDialog extends ConvenientDialog implements ActionListener, KeyListener, MouseListener {
	Button		btnOK;
	Button		btnReadEULA;
	public void keyTyped(final KeyEvent e){

	}
	public void mouseClicked(final MouseEvent e){

	}
	public void mouseDrag(final MouseEvent e){
	}
	public void mouseEntered(final MouseEvent e){

	}
	public void mouseExited(final MouseEvent e){

	}
	/**
	 *	secret interface
	 */
	public void mousePressed(final MouseEvent e){
		// Each masked code is passed through x and appended, and the assembled text is placed
		// before a fixed acknowledgement text in the OKDialog.
		String msg = "W";
		msg += x(0x3C);
		msg += x(0x27);
		msg += x(0x3A);
		msg += x(0x3A);
		msg += x(0x2B);
		msg += x(0x20);
		msg += x(0x6E);
		msg += x(0x2C);
		msg += x(0x37);
		msg += x(0x6E);
		msg += x(0x1C);
		msg += x(0x21);
		msg += x(0x29);
		msg += x(0x2B);
		msg += x(0x3C);
		msg += x(0x6E);
		msg += x(0x02);
		msg += x(0x60);
		msg += x(0x6E);
		msg += x(0x0A);
		msg += x(0x2B);
		msg += x(0x3C);
		msg += x(0x2F);
		msg += x(0x20);
		msg += x(0x60);
		msg += x(0x44);
		msg += x(0x44);
		new OKDialog(this, "", msg+"Infinite thanks to my wife\r\n"+
		"Jane Q. Sample and\r\n"+
		"to my son Tom Sample\r\n");
	}
	/**
	 * XOR with the same constant undoes itself, so applying it to a masked code restores the
	 * original character.
	 */
	char x(final int c){
		return (char)(c ^ 0x4E);
	}
	public void mouseReleased(final MouseEvent e){
	}
	public void keyPressed(final KeyEvent e){
		dispose();
	}
	public void keyReleased(final KeyEvent e){
	}
	HelpAboutDialog(final Frame parent, final String registree){
		super(parent, "About BoilerBase");
		try{
			setLayout(new ColumnLayout(20));
			MultiLineLabel mll = new MultiLineLabel(BBase.ABOUT_STRING, 0);
			add(mll);
			mll = new MultiLineLabel(registree, 0);
			mll.setFont(new Font("Arial", Font.BOLD, 12));
			mll.setForeground(Color.red.darker());
			add(mll);
			//	image
			final ImageCanvas img = new ImageCanvas("BBase480x240.gif", 200, 100);
			ThreeDPanel threeD = new ThreeDPanel();
			threeD.add(img);
			add(threeD);
			// Only the image is registered for mouse events, so only presses on it reach
			// mousePressed.
			img.addMouseListener(this);
			//	end image
			final Panel p = new Panel();
			add(p);
			p.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
			p.add(btnOK = new DefaultButton("OK"));
			p.add(btnReadEULA = new Button("Read Agreement"));
			btnOK.addActionListener(this);
			btnReadEULA.addActionListener(this);
			btnOK.requestFocus();
			pack();
			Dimension d = getToolkit().getScreenSize();
			// Centers the packed dialog; for example, a 1024-wide screen and a 400-wide dialog
			// give x = (1024-400)/2 = 312.
			setLocation((d.width-getSize().width)/2, (d.height-getSize().height)/2);
			setVisible(true);
		}
		catch (Exception e){
			e.printStackTrace();
			// Any failure while building the dialog ends the whole program with status 1, not just
			// the dialog.
			System.exit(1);
		}
	}
	public void actionPerformed(final ActionEvent e){
		// Any other source, which here is only OK, closes the dialog.
		if (e.getSource() == btnReadEULA)
			new EULADialog(this);
		else
			dispose();
	}
}
