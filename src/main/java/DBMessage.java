/**
 * Holds a time and a from string. appendTo writes the time, then the string, which is the layout
 * getObjectAt reads back for BBAY_MESSAGE; toString shows only the date.
 */
class DBMessage implements CuAppendable {
    
    long time;  // in milliseconds from midnight Jan.1, 1970 UTC
    String from;
    
    public String toString() {
	return new DBDate(time).toString();
    }
    long getTime() {
	return time;
    }
    String getFrom() {
	return from;
    }
    public void appendTo(Cu cu) {
	cu.append(time);
	cu.append(from);
    }
    DBMessage() {
	time = 0;
	from = "";
    }
    DBMessage(long time, String from) {
	this.time = time;
	this.from = from;
    }
    DBMessage(String s) {
	time = new DBDate(s).getTime();
	from = "";
    }
}
