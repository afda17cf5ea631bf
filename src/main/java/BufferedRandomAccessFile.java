/*
 * Wraps a read-only RandomAccessFile with a 20000-byte buffer holding the bytes just before the
 * file's real pointer, where buf[off..len) are the bytes not yet consumed. Byte, block, big- and
 * little-endian int and line reads draw from the buffer and refill it when off reaches len. seek
 * and skip reuse the buffer when the target lies inside it, and otherwise drop it and move the
 * real file pointer. readln counts lone CR and lone LF line endings in nBareCRs and nBareLFs.
 */
import java.io.IOException;
import java.io.RandomAccessFile;

class BufferedRandomAccessFile {

	final static boolean DEBUG = false;
	final static int BUF_LENGTH = 20000;
	byte [] buf = new byte [BUF_LENGTH];
	/**
	 * len is the count of valid bytes in buf and off is the next byte to return; the real file
	 * pointer sits just past buf[len-1].
	 */
	int len, off;
	RandomAccessFile raf;
	int nBareCRs, nBareLFs;

	void close() throws IOException {
		raf.close();
		len = 0;
		buf = null;
	}

	int read() throws IOException {
		if(off == len) {
			fillBuffer();
			if(off == len) {
				return -1;
			}
		}
		return buf[off++] & 0xff;
	}

	int read(byte [] readBuf, int readOff, int readCount) throws IOException {
		if(off == len) {
			if(readCount > buf.length) {
				// A request larger than the buffer, made while the buffer is empty, reads straight
				// from the file.
				return raf.read(readBuf, readOff, readCount);
			}
			fillBuffer();
			if(off == len) {
				return -1;
			}
		}
		// Returns at most what remains buffered, so a call can return fewer than readCount bytes
		// before end of file; e.g. len 20000, off 19990 and readCount 100 copy 10.
		int actualReadSize = len - off < readCount ? len - off : readCount;
		System.arraycopy(buf, off, readBuf, readOff, actualReadSize);
		off += actualReadSize;
		return actualReadSize;
	}

	int read(byte [] buf) throws IOException {
		return read(buf, 0, buf.length);
	}

	private static void p(Object o) {
		System.out.println(o);
	}

	void seek(long pos) throws IOException {
		long fp = raf.getFilePointer();
		// The buffer covers positions fp-len to fp; e.g. fp 40000, len 20000 and a seek to 25000
		// set off to 5000 with no I/O.
		if(pos <= fp && pos >= fp - len) {
			off = (int)(pos - (fp - len));
		} else {
			off = 0;
			len = 0;
			raf.seek(pos);
		}
	}

	private void fillBuffer() throws IOException {
		off = 0;
		len = 0;
		int n = raf.read(buf);
		// At end of file read returns -1 and len stays 0, so callers see off == len.
		if(n >= 0) len = n;
	}

	long getFilePointer() throws IOException {
		return raf.getFilePointer() - len + off;
	}

	void skip(int n) throws IOException {
		int newOff = off + n;
		// Stays inside the buffer when the new offset is within 0..len; a negative n moves back,
		// as readln's skip(-1) relies on.
		if(newOff <= len && newOff >= 0) {
			off = newOff;
		} else {
			long pos = getFilePointer() + n;
			off = 0;
			len = 0;
			raf.seek(pos);
		}
	}

	/**
	 * At end of file read returns -1, which the mask turns into 255, so a short file yields bytes
	 * of 255 instead of an error.
	 */
	int readInt() throws IOException
	{ return ((read()&0xff)<<24) + ((read()&0xff)<<16) + ((read()&0xff)<<8) + (read()&0xff); }

	int littleEndianReadInt() throws IOException
	{ return (read()&0xff) + ((read()&0xff)<<8) + ((read()&0xff)<<16) + ((read()&0xff)<<24); }

	long length() throws IOException {
		return raf.length();
	}

	private static void exc(String s) {
		throw new RuntimeException(s);
	}

	/**
	 * Copies one line with its CR, LF or CRLF ending into rbuf from readOff and returns the byte
	 * count, or -1 at end of file; rbuf must have room for the whole line.
	 */
	int readln(byte [] rbuf, int readOff) throws IOException {
		int rlen = readOff;
		int c = read();
		if(c < 0) return -1;
		for( ; true; rlen++) {
			rbuf[rlen] = (byte)c;
			if(c < 32) {
				if(c < 0) {
					break;
				} else if(c == '\n') {
					rlen++;
					nBareLFs++;
					break;
				} else if(c == '\r') {
					rlen++;
					int c2 = read();
					if(c2 == '\n') {
						rbuf[rlen++] = '\n';
						break;
					} else {
						if(c2 >= 0) {
							// The byte after a lone CR is pushed back so it starts the next line.
							skip(-1);
							nBareCRs++;
						}
						break;
					}
				}
			}
			if(off == len) {
				fillBuffer();
				if(off == len) {
					// At end of file the byte already stored in rbuf is counted before stopping.
					rlen++;
					break;
				}
			}
			c = buf[off++] & 0xff;
		}
		return rlen - readOff;
	}

	BufferedRandomAccessFile(String fileName) throws IOException {
		raf = new RandomAccessFile(fileName, "r");
	}

}
