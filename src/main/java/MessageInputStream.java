import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads one message's bytes from its mail file, located by the message's pointer attribute: the
 * path, the header offset and the header length. len counts the bytes left in the slice, and both
 * read methods return -1 once it reaches zero, even when the file continues.
 */
class MessageInputStream extends InputStream {
  RandomAccessFile raf;
  long len;

  public void close() throws IOException {
    raf.close();
  }

  /* read single byte */
  public int read() throws IOException {
    if (len == 0) return -1;
    --len;
    return raf.read();
  }
  /* read into array */
  public int read(byte[] buf, int off, int count) throws IOException {
    if (len == 0) return -1;
    // Shrinks the request so a read never runs past the end of the message.
    if (len < count) count = (int)len;
    int n = raf.read(buf, off, count);
    if (n < 0) return n;
    len -= n;
    return n;
  }
  private static void p(Object o) {System.out.println(o);}
  MessageInputStream(BBase bb, ItemSpace space, Cu cuMessage,
    boolean includeHeader) throws IOException {
    Cu cu = BBase.prefix().append('\001').append(cuMessage);
    Cu cuMessagePointer;
    if ((cuMessagePointer = DB.readAttribute(space, cu, '\016')) ==
        null) throw new IOException("bad mail file pointer");

    String mailFilePath = cuMessagePointer.stringAt(0);
    mailFilePath = bb.makeAbsoluteMailFilePath(mailFilePath);
    long headerFileOff = -1;
    try {
      // The offset follows the path string. If it is absent it stays -1, and the check below
      // throws.
      headerFileOff = cuMessagePointer.longAt(cuMessagePointer.skipString(0));
    } catch (ArrayIndexOutOfBoundsException e) {}
    long headerLength = -1;
    try {
      // The header length follows the offset. Pointers without it fall back to a separate
      // attribute.
      headerLength = cuMessagePointer.longAt(cuMessagePointer.skipLong(cuMessagePointer.skipString(0)));
    } catch (ArrayIndexOutOfBoundsException e) {
      headerLength = DB.readLongAttribute(space, cu, '\021', -1L);
    }
    Cu.dispose(cuMessagePointer);
    long contentLength =
      DB.readLongAttribute(space, cu, '\022', -1L);

    if (headerFileOff < 0 || headerLength < 0 || contentLength < 0)
      throw new IOException("bad mail file pointer");

  // Make a file for reading
    raf = new RandomAccessFile(mailFilePath, "r");
    // For example, with offset 5000, header length 200 and content length 1000, including the
    // header reads bytes 5000 to 6199. Excluding it seeks to 5200 and reads 1000 bytes.
    len = (int)contentLength; /* header length is added below if included */
    try {
      if (includeHeader) {
        raf.seek(headerFileOff);
        len += (int)headerLength;
      } else {
        raf.seek(headerFileOff + headerLength);
      }
    } catch (IOException e) {
      // The file is closed before the error is rethrown, since the caller never receives the
      // stream.
      raf.close();
      throw e;
    }
  }
  private static void exc(String s) {
    throw new RuntimeException(s);
  }
}
