/*
 * Adapts a DataOutput into an OutputStream by collecting bytes in a fixed buffer and passing them
 * on only when the buffer fills or flush is called.
 */
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/** 
 * Converts a DataOutput into an OutputStream that buffers 10000 bytes at a time. 
 * You can use for example: new DataOutputOutputStream(new RandomAccessFile);.
 */
class DataOutputOutputStream extends OutputStream {
    static final int BUF_LENGTH = 10000;
    DataOutput out;
    byte[] buf;
    int bufLen;
    public String toString() {
	return "DataOutputOutputStream["+bufLen+"]";
    }
    DataOutputOutputStream(DataOutput out) {
	this.out = out;
	buf = new byte[BUF_LENGTH];
	bufLen = 0;
    }
    public void write(int b) throws IOException {
	if (bufLen == BUF_LENGTH) {
	    out.write(buf);
	    bufLen = 0;
	}
	buf[bufLen++] = (byte)b;
    }
    public void write(byte[] b) throws IOException {
	write(b, 0, b.length);
    }
    public void write(byte[] b, int off, int len) throws IOException {
	// For example, with bufLen=9000 and len=3000, 1000 bytes fill the buffer, which is written,
	// and the other 2000 are then copied in.
	while (bufLen+len > BUF_LENGTH) {
	    int n = BUF_LENGTH - bufLen;
	    System.arraycopy(b, off, buf, bufLen, n);
	    out.write(buf);
	    bufLen = 0;
	    off += n;
	    len -= n;
	}
	System.arraycopy(b, off, buf, bufLen, len);
	bufLen += len;
    }
    public void flush() throws IOException {
	// Writes only the filled part and empties the buffer; the DataOutput itself is not flushed.
	out.write(buf, 0, bufLen);
	bufLen = 0;
    }
}
