/*
 * Encodes items on a byte stream as a two-byte big-endian length that counts its own two bytes,
 * followed by each char as two big-endian bytes. writeItem and readItem mirror each other. A
 * 3-char Cu gives length 3*2+2 = 8, so 8 bytes are written in all. The 16-bit length field holds
 * Cu lengths of at most 32766 chars.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class ItemStream {

  /**
   * Returns false only when EOF comes before the first length byte; EOF at any later point throws
   * RuntimeException, and a length below 2 reads no chars.
   */
  static boolean readItem(InputStream in, Cu cu) throws IOException {
    int lenHigh = in.read();
    if (lenHigh < 0) { return false; } //EOF (only at first byte)
    int lenLow = in.read();
    if (lenLow < 0) {
      throw new RuntimeException("EOF at second byte of length");
    }
    int len = (((lenHigh & 0xFF) << 8) | (lenLow & 0xFF));
    int cuLen = (len - 2) / 2;
    cu.setLength(0);
    for (int i = 0; i < cuLen; i++) {
      int cHigh = in.read();
      int cLow = in.read();
      if (cHigh < 0 || cLow < 0) {
        throw new RuntimeException("EOF in the middle of an Item");
      }
      char c = (char) ((cHigh << 8) | (cLow & 0xFF));
      cu.append(c);
    }
    return true;
  }

  static void writeItem(OutputStream out, Cu cu) throws IOException {
    int len = cu.length();
    int sortItemLen = len * 2 + 2;
    out.write((sortItemLen >> 8) & 0xFF);
    out.write(sortItemLen & 0xFF);
    for (int i = 0; i < len; i++) {
      char c = cu.charAt(i);
      out.write((c >> 8) & 0xFF);
      out.write(c & 0xFF);
    }
  }
}
