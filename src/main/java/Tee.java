/*
 * Copies every byte written to it to two output streams, os1 first and then os2. Flush and close
 * are passed on to both, and close still closes os2 when closing os1 throws.
 */
import java.io.IOException;
import java.io.OutputStream;


class Tee extends OutputStream {
OutputStream
               os1, os2;

   public void close()throws IOException {
        try { os1.close(); }
        finally { os2.close(); }
        }


Tee(OutputStream os1, OutputStream os2) { super();
	this.os1 = os1;
	this.os2 = os2;
	}

public void write(int c) throws IOException {
    os1.write(c);
    os2.write(c);
    }
public void write(byte buf[], int off, int len)throws IOException {
    os1.write(buf, off, len);
    os2.write(buf, off, len);
    }
public void flush()throws IOException {
	os1.flush();
    os2.flush();
    }


}
