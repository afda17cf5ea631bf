/**
 *	BoilerBase's search engine.
 */
class FindEngine {
	/**
	 * Shift per byte value 0..255, shared by both Boyer-Moore searches; they lock on this array
	 * while building and reading it.
	 */
	static int shifts[]    = new int[256];
	/**
	 * Pattern the table was last built for, so an unchanged pattern skips a rebuild; null before
	 * the first build.
	 */
	static byte currentWhat[] = null;
	static boolean currentIsNoCase = false;
	/**
	 * Lowers only ASCII A-Z and returns other chars unchanged, e.g. 'Q' (81) becomes 'q' (113).
	 */
	static private final char toLC(char c) {
	    if (!(c >= 'A' && c <= 'Z'))
	        return c;
	    return (char)(c + 97 - 65);
	}
	/**
	 *	Converts an ASCII lower case letter to upper case.
	 */
	static private final char toUC(char c) {
	    if (!(c >= 'a' && c <= 'z'))
	        return c;
	    return (char)(c + 65 - 97);
	}
	/**
	 * Byte-wise equality; null on either side is unequal, so the first table build never matches
	 * the null cache.
	 */
	static boolean equals(byte[] a, byte[] b){
		if (a == null || b == null || a.length != b.length)
			return false;
		for (int i=0;i<a.length;i++)
			if (a[i] != b[i])
				return false;
		return true;
	}
	private static void p(Object o){
		System.out.println(o);
	}
	private static boolean isLetterOrDigit(char c){
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9';
	}
	/**
	 *	Create shifts table.
	 */
	static private void generateBoyerMooreShifts(final byte what[], final boolean isNoCase){
		// Reuse the table when both the pattern and the case mode match the last build.
		if (equals(what, currentWhat) && currentIsNoCase == isNoCase)
			return;
		for (int i=0;i<shifts.length;i++)
			shifts[i] = 1;
		// A later occurrence overwrites an earlier one, so each pattern byte keeps minus its last
		// index; other bytes keep 1.
		for (int i=0;i<what.length;i++)
			if (isNoCase)
				shifts[toLC((char)(what[i] & 0xFF))] = -i;
			else
				shifts[what[i] & 0xFF] = -i;
		// Keep a private copy so the caller changing its array cannot leave the cache matching a
		// stale table.
		currentWhat = new byte[what.length];
		System.arraycopy(what, 0, currentWhat, 0, what.length);
		currentIsNoCase = isNoCase;
	}
	/**
	 *	Find last.  Searches backwards.
	 */
	static private int findLast(final byte text[], final byte what[], final int startT, final int endT){
		// Callers keep the end at most one past text length minus pattern length, so text[i+j] stays
		// in bounds.
		final byte what0 = what[0];
		main: for (int i=endT-1;i>=startT;i--){
			if (text[i] != what0)
				continue;
			for (int j=1;j<what.length;j++){
				if (text[i+j] != what[j])
					continue main;
			}
			return i;
		}
		return -1;
	}
	/**
	 *	Find last.
	 *	Case-insensitive.
	 */
	static private int findLastNoCase(final byte txt[], final byte wht[], final int startT, final int endT){
		// wht is already lower case; only text bytes are folded, and only ASCII A-Z.
		int i = endT-1;
		final byte wht0_lc = wht[0];	//	first letter of search
		// The first byte is tested against both cases before the rest are folded.
		final byte wht0_uc = (byte)toUC((char)(wht0_lc & 0xFF));
		main: for (;i>=startT;i--){
			final byte t_i = txt[i];
			if (!(t_i == wht0_lc || t_i == wht0_uc))
				continue;
			for (int j=1;j<wht.length;j++) {
				byte nextLet = txt[i+j];
				if (nextLet >= 'A' && nextLet <= 'Z')
					nextLet += 32;	//	toLowerCase()
				if (nextLet != wht[j])
					continue main;
			}
			return i;
		}
		return -1;
	}
	/**
	 *	Uses information from Boyer-Moore table.
	 */
	static private int findFirstBoyerMoore(final byte[] txt, final byte[] wht, final int startT, final int length){
		synchronized (shifts){
			if (txt == null || wht == null)
				return -1;
			generateBoyerMooreShifts(wht, false);
			// i runs up to length inclusive, so length must leave wht.length bytes after it.
			outer: for (int i=startT;i<=length;){
				int j = wht.length;
				do {
					j--;
					final byte txt_i_j = txt[i+j];
					if (txt_i_j != wht[j]){
						// Table values are minus the byte's last index in the pattern; a
						// non-positive result still advances by one.
						final int newDex = j + shifts[txt_i_j & 0xFF];
						i += newDex > 0 ? newDex : 1;
						continue outer;
					}
				} while (j != 0);
				return i;
			}
			return -1;

		}
	}
	/**
	 *	Straight-ahead.
	 */
	static private int findFirstNaive(final byte txt[], final byte wht[], final int start, final int endT){
		final byte wht0 = wht[0];
		main: for (int i=start;i<endT;i++){
			if (txt[i] != wht0)
				continue;
			for (int j=1;j<wht.length;j++){
				if (txt[i+j] != wht[j])
					continue main;
			}
			if (i < endT)
				return i;
		}
		return -1;
	}
	/**
	 *	Uses Boyer-Moore shifts array.
	 */
	static private int findFirstNoCaseBoyerMoore(final byte[] txt, final byte[] wht, final int startT, final int length){
		synchronized (shifts){
			if (txt == null || wht == null)
				return -1;
			generateBoyerMooreShifts(wht, true);
			outer: for (int i=startT;i<=length;){
				int j = wht.length;
				do {
					j--;
					byte nextLet = txt[i+j];
					if (nextLet >= 'A' && nextLet <= 'Z')
						nextLet += 7;
					if (nextLet != wht[j]){
						final int newDex = j + shifts[nextLet & 0xFF];
						i += newDex > 0 ? newDex : 1;
						continue outer;
					}
				} while (j != 0);
				return i;
			}
			return -1;
		}
	}
	/**
	 *	Case insensitive.
	 *	What has already been set to toLowerCase() before this method.
	 */
	static private int findFirstNoCaseNaive(final byte txt[], final byte wht_lc[], final int startT, final int endT){
		// The pattern must already be lower case; the byte find() lowers it before calling.
		final byte wht_lc0 = wht_lc[0];
		final byte wht_uc0 = (byte)toUC((char)(wht_lc0 & 0xFF));
		main: for (int i=startT;i<endT;i++){	//	i <= text.length - what.length
			final byte t_i = txt[i];
			if (!(t_i == wht_lc0 || t_i == wht_uc0))
				continue;
			for (int j=1;j<wht_lc.length;j++) {
				byte nextLet = txt[i+j];
				if (nextLet >= 'A' && nextLet <= 'Z')
					nextLet += 32;	//	toLowerCase()
				if (nextLet != wht_lc[j])
					continue main;
			}
			if (i < endT)
				return i;
		}
		return -1;
	}
	/**
	 *	Returns true if the len bytes at index are not bordered by a letter, digit or underscore.
	 */
	final static private boolean isWord(final byte[] txt, final int index, final int len){
		// The start of the text counts as a word boundary.
		if (index > 0){
			final char c = (char)(txt[index-1] & 0xFF);
			if (isLetterOrDigit(c) || c == '_')
				return false;
		}
		// The end of the text counts as a boundary too.
		if (index + len < txt.length){
			final char c = (char)(txt[index+len] & 0xFF);
			if (isLetterOrDigit(c) || c == '_')
				return false;
		}
		return true;
	}
	/**
	 *	Return value is absolute within txt.
	 */
	final static int find(byte[] txt, String what, final int index, final int end, final boolean isForwards, final boolean isWords, final boolean isMatchCase){
		// The pattern is lowered before encoding so the no-case scans only fold the text.
		if (!isMatchCase)
			what = what.toLowerCase();
		// Pattern bytes use the platform default charset; txt must be encoded the same way for
		// matches.
		byte[] wht = what.getBytes();
		if (wht.length == 0 || txt.length == 0)
			return -1;
		int startT;
		if (index < 0)
			startT = 0;
		else
			startT = index;
		final int textEnd;
		// endT is one past the last start that leaves room for the pattern: e.g. 100 bytes of
		// text, end 500 and a 5-byte pattern give textEnd 100 and endT 96.
		if (end > txt.length)
			textEnd = txt.length;
		else
			textEnd = end;
		int endT = textEnd - wht.length + 1;
		// An empty range, or a pattern longer than the range, returns -1.
		if (endT <= startT)
			return -1;
		if (isForwards){
			// When a hit fails the word test, i++ restarts the scan one byte past it.
			for (int i = startT; i < endT; i++){
				if (isMatchCase)
					i = findFirstNaive(txt, wht, i, endT);
				else
					i = findFirstNoCaseNaive(txt, wht, i, endT);
				if (i == -1)
					return -1;
				if (!isWords || isWord(txt, i, wht.length))
					return i;
			}
			return -1;
		}
		// Going backwards, each rejected hit becomes the new end of the next scan.
		for (int i=endT-1;i>=startT;i--){
			if (isMatchCase)
				i = findLast(txt, wht, startT, i+1);
			else
				i = findLastNoCase(txt, wht, startT, i+1);
			if (i == -1)
				return -1;
			if (!isWords || isWord(txt, i, wht.length))
				return i;
		}
		return -1;
	}
	/**
	 *	Returns the index of what in txt, or -1.
	 */
	final static int find(final String txt, String what, final int index, final boolean isForwards, final boolean isWords, final boolean isMatchCase){
		final int length = txt.length();
		final int whatLen = what.length();
		if (whatLen == 0 || length == 0)
			return -1;
		// The pattern is lowered char by char, the same way the text is folded below.
		if (!isMatchCase){
			String temp = "";
			for (int i=0;i<whatLen;i++)
				temp += Character.toLowerCase(what.charAt(i));
			what = temp;
		}
		final char chWhat = what.charAt(0);
		int i = index;
		while (true){
			if (isMatchCase){
				if (isForwards)
					i = txt.indexOf(what, i);
				else
					i = txt.lastIndexOf(what, i);
			}
			else {
			main: {
				final int shift = isForwards ? 1 : -1;
				// Going backwards, the scan starts at the last place the pattern fits.
				if (!isForwards && i+whatLen>length)
					i = length-whatLen;
				// Stops once the pattern would run past the end or i goes below zero.
				for (;i+whatLen<=length && i>=0;i+=shift){
					char c = txt.charAt(i);
					// ASCII takes a fast path; only chars above 0x7F go through
					// Character.toLowerCase.
					if (c >= 'A' && c <= 'Z')
						c += 32;	//	to LC
					else if (c > 0x7F)
						c = Character.toLowerCase(c);
					if (c != chWhat)
						continue;
					if (!(i+whatLen<=length))
						continue;
					int j;
					for (j=1;j<whatLen;j++){
						final char cT = txt.charAt(i+j);
						final char cNow; {
							if (cT >= 'A' && cT <= 'Z')
								cNow = (char)(cT + 32);	//	to LC
							else if (cT > 0x7F)
								cNow = Character.toLowerCase(cT);
							else
								cNow = cT;
						}
						if (what.charAt(j) != cNow)
							break;
					}
					if (j == whatLen)
						break main;
				}
				// Reached only when the scan ends without a full match.
				i = -1;
			}
			}
			// Character.isLetterOrDigit also treats non-ASCII letters as word chars, unlike the
			// byte search.
			if (i != -1 && isWords){
				if (i > 0){
					char c;
					// A word char on the left rejects the hit; step one place and search again.
					if (Character.isLetterOrDigit(c = txt.charAt(i-1)) || c == '_'){
						if (isForwards)
							i++;
						else
							i--;
						continue;
					}
				}
				// A match that ends at the end of the text has no right neighbour to check.
				if (!(i + whatLen >= length)) {
					char c;
					if (Character.isLetterOrDigit(c = txt.charAt(i+whatLen)) || c == '_'){
						if (isForwards)
							i++;
						else
							i--;
						continue;
					}
				}
			}
			return i;
		}
	}
}
/*
Boyer-Moore Pseudocode

	(init skip table)
		while (not at end of text)
			if mismatch found
			then
				if known character
				then
					increase text pointer by skip value for "character"
				else
					increase text pointer by pattern size
			else							//	  A B C X A B
				increase text pointer by pattern size
		(if pointer > text size, return notfound)
		(backup pattern pointer to pattern start)
	(end while)
	(return notfound)
	(else)
	found match;
	(end if)
	*/
