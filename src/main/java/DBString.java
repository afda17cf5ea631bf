/**
 * Wraps a String so that appendTo appends it and toString returns it.
 */
class DBString implements CuAppendable {
    String s;
    public String toString() {
	return s;
    }
    public void appendTo(Cu cu) {
	cu.append(s);
    }
    DBString(String s) {
	this.s = s;
    }
}
