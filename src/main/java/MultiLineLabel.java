import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**Canvas that displays multiple lines of text without word-wrapping.*/
class MultiLineLabel extends Canvas{
int margin;  //Size of gap around text.
Vector lines=new Vector();  //All lines of text. Will be no less than one in count.

public void paint(Graphics g){
	int fh=g.getFontMetrics().getHeight();  //Line height.
	int fa=g.getFontMetrics().getAscent();  //Line ascent.

	//First baseline:
	int y=fa;

	for(int i=0;i<lines.size();i++){

		g.drawString((String)lines.elementAt(i),margin,margin+y);
		y+=fh;}}

private static void p(Object o){System.out.println(o);}

/*Note that getMinimumSize() is just the width of the longest line and
the requred height, so there shouldn't be a need to scroll horizontally.*/
public Dimension getMinimumSize(){return getPreferredSize();}

public Dimension getPreferredSize(){
	FontMetrics fm=getFontMetrics(getFont());

	int w=0;
	for(int i=0;i<lines.size();i++)
		w=Math.max(w,fm.stringWidth((String)lines.elementAt(i)));

	// The descent is added once so that the last line's descenders are not clipped.
	int h=fm.getHeight()*lines.size()+fm.getDescent();
	return new Dimension(w+margin*2,h+margin*2);}

/**Split the text into lines and remember them.
@param s String with 0 or more newline separators. Shouldn't have tab characters.
@param margin Size of blank gap around lines of text.
*/
MultiLineLabel(String s,int margin){
	this.margin=margin;

	// "\r\n" leaves a trailing space, not a second line break.
	s=s.replace('\r',' ');

	int off=0;
	int lastOff=0;
	while(true){
		off=s.indexOf('\n',lastOff);
		if(off==-1){
			// At least one line is always added. "" gives one empty line, and "a\n" gives "a" and
			// "".
			lines.addElement(s.substring(lastOff));
			break;}
		lines.addElement(s.substring(lastOff,off));
		lastOff=off+1;}}}
