import java.util.Date;

/**
  Represents a Date in a database-friendly way. Has a string representation that can be parsed by Parser.parseGenericDate().
 */

class DBDate implements CuAppendable {
    /**
     * Caches toString(); it is built only once, from time.
     */
    String s;
    long time;
    /**
     * Indexed by Date.getDay(), where 0 is Sunday.
     */
    static String[] WEEK_DAY = { "su", "m", "tu", "w", "th", "f", "sa" };
    public String toString() {
	if (s == null) {
	    Date d = new Date(time);
	    // The deprecated Date getters use the local time zone. pad keeps fields two digits wide;
	    // pad(7) gives "07".
	    s =	WEEK_DAY[d.getDay()] + " " +
		pad(d.getMonth()+1) + "/" + pad(d.getDate()) + "/" + (d.getYear()+1900) + " " +
		pad(d.getHours()) + ":" + pad(d.getMinutes()) + ":" + pad(d.getSeconds());
	}
	return s;
    }
    /** number of milliseconds since January 1, 1970, 00:00:00 GMT. */
    public long getTime() {
	return time;
    }
    public void appendTo(Cu cu) {
	// Only time is stored, which DB.DATE reads back with longAt; the text form is not saved.
	cu.append(time);
    }
    /** Convenience method. */
    private final static void p(Object o) {
	System.out.println(o);
    }
    DBDate(long time) {
	this.time = time;
    }
    DBDate(String s) {
	Parser p = new Parser(s);
	p.parseGenericDate();
	this.time = p.parsedTime;
    }
    static String pad(int n) {
	if (n < 10) {
	    return "0"+String.valueOf(n);
	} else {
	    return String.valueOf(n);
	}
    }
}
