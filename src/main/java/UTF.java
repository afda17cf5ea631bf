import java.io.UTFDataFormatException;

/* 
 * Decode and encode Unicode from byte array to char array and vice versa.
 * 1) If ascii char, bit 7 off.
 *		one byte, bits 0-6 of value
 * 2) If two byte UTF char, bits 7-5 sequence 110.
 * 		First byte: bits 10-6 of value, Second byte: bits 5-0 of value
 * 3) If three byte UTF char, bits 7-4 sequence 1110.
 * 		First byte: bits 15-12 of value
 * 		Second byte: bits 11-6 of value
 * 		Third byte: bits 5-0 of value
 * decode: array 'from' contains Unicode byte array to be decoded.
 * Array 'to' receives new character array, possibly shorter.
 * Off is starting position in 'from' array.
 * Count is count of byte array bytes to decode.
 * compressedLength: pass 'from' character array, 'off' starting offset, 
 * and 'count' count of chars.  Returns compressed length in bytes.
 * encode(byte[] to, char[] from, int off, int count)
 * Parms:  to - Unicode byte array (at least compressedLength long).
 * 				 from - character array.
 * 				 off - starting offset.
 * 				 count - count of chars.
 * Returns:  count of bytes written.
 */
	
class UTF {
	/**
	 * Output starts at to[0], not at off, and takes 1 to 3 bytes per char. Returns the byte count.
	 */
	static int encode(byte[] to, char[] from, int off, int count) {
		int end = off + count;
		int j = 0;
		for (int i = off; i < end; ) {
			int c = from[i++];
			if (c <= 0x007F)
				to[j++] = (byte) c;
			else if (c <= 0x07ff) {
				to[j++] = (byte) (0xc0 | ((c >> 6) & 0x1f));
				to[j++] = (byte) (0x80 | (c & 0x3f));
			} else {
				// Chars from 0x0800 take three bytes, e.g. 0x20AC gives E2 82 AC.
				to[j++] = (byte) (0xe0 | ((c >> 12) & 0x0f));
				to[j++] = (byte) (0x80 | ((c >> 6) & 0x3f));
				to[j++] = (byte) (0x80 | (c & 0x3f));
			}
		}
		return(j);
	}
	/**
	 * The result is meant to size the 'to' array passed to encode.
	 */
	static int compressedLength(char[] from, int off, int count) {
		int i;
		int j = 0;
		int end = off + count;
		for (i = off; i < end; i++) {
			int c = from[i];
			if (c >= 0x0001 && c <= 0x007F)
				j++;
			else if (c <= 0x07ff)
				j+= 2;
			else										// 0x0800 to 0xffff
				j+= 3;
		}
		return(j);
	}
	/**
	 * Output starts at to[0]. Each char uses at least one byte, so to never needs more than count
	 * chars. Throws if a sequence runs past off + count or a lead byte is 0xf0 or higher.
	 */
	static int decode(char[] to, byte[] from, int off, int count) throws UTFDataFormatException {
		int j = 0;
		int end = off + count;
		int i = off;
		for (; i < end; ) {
			int b = from[i++] & 0xff;
			if (b < 0x80)
				to[j++] = (char) b;
			else if (b < 0xe0) {					// 0x80 to 0xdf.
				if (i >= end)
					throw new UTFDataFormatException("2 byte code overlaps end");
				int b2 = from[i++] & 0xff;
				// e.g. C3 A9: (0xC3 << 6) & 0x7c0 = 0x0C0, then | 0x29 gives 0xE9.
				to[j++] = (char) (((b << 6) & 0x07c0) |
													(b2 & 0x003f)); 
			} else if (b >= 0xf0)
				throw new UTFDataFormatException("UTF byte>=0xf0");
			else {							// 0xe0 to 0xef.
				if (i + 1 >= end)
					throw new UTFDataFormatException("3 byte code overlaps end");
				int b2 = from[i++] & 0xff;
				int b3 = from[i++] & 0xff;
				// The char cast keeps the low 16 bits, so the lead's 1110 marker shifted past bit
				// 15 drops out: 0xE2 << 12 becomes 0x2000.
				to[j++] = (char) ((b << 12) | 
													((b2 << 6) & 0xfc0) |
													(b3 & 0x03f));
			}
		}
		if (i != end)
			throw new UTFDataFormatException("code overlaps end!");
		return(j);
	}
}
