import java.util.GregorianCalendar;

/**
 * Parses the bytes buf[0..len) from pos. A boolean method that fails consumes nothing and
 * outputs nothing. Methods named "...Out", and out(), append the chars they take to cuParse.
 */
class Parser {

	byte[] buf;
	int len;
	int pos;
	Cu cuParse = new Cu();
	char parsedChar;
	/** Milliseconds since 1970 UTC; Long.MIN_VALUE when a date did not parse. */
	long parsedTime = Long.MIN_VALUE;
	private int parsedInt;

	/** Thrown by syntax(); it is unchecked because no parse method declares exceptions. */
	static class SyntaxException extends RuntimeException
    {
		SyntaxException(String reason)
        {
			super(reason);
        }
    }

	Parser()
    {
    }

	/** Each char of s becomes one byte, so chars 0-255 read back unchanged. */
	Parser(String s)
    {
		len = s.length();
		buf = new byte[len];
		for (int i = 0; i < len; i++)
			buf[i] = (byte)s.charAt(i);
    }

	void resetParsePointer()
    {
		pos = 0;
		cuParse.setLength(0);
    }

	void syntax(String reason)
    {
		throw new SyntaxException(reason + " at " + pos);
    }

	boolean out(char c)
    {
		cuParse.append(c);
		return true;
    }

	boolean parse(char c)
    {
		if (pos < len && (char)(buf[pos] & 0xff) == c)
        {
			pos++;
			return true;
        }
		return false;
    }

	boolean parseOut(char c)
    {
		return parse(c) && out(c);
    }

	boolean parseChar()
    {
		if (pos >= len)
			return false;
		parsedChar = (char)(buf[pos++] & 0xff);
		return true;
    }

	boolean parseCharOut()
    {
		return parseChar() && out(parsedChar);
    }

	boolean parse(String s)
    {
		int n = s.length();
		if (pos + n > len)
			return false;
		for (int i = 0; i < n; i++)
			if ((char)(buf[pos + i] & 0xff) != s.charAt(i))
				return false;
		pos += n;
		return true;
    }

	/** s is given in lower case. */
	boolean parseNoCase(String s)
    {
		int n = s.length();
		if (pos + n > len)
			return false;
		for (int i = 0; i < n; i++)
			if (toLC((char)(buf[pos + i] & 0xff)) != s.charAt(i))
				return false;
		pos += n;
		return true;
    }

	boolean parseNoCase(char c)
    {
		if (pos < len && toLC((char)(buf[pos] & 0xff)) == c)
        {
			pos++;
			return true;
        }
		return false;
    }

	/** Takes the longest leading part of word, in any case; at least min chars must match. */
	boolean parsePrefixNoCase(String word, int min)
    {
		int n = 0;
		while (n < word.length() && pos + n < len
				&& toLC((char)(buf[pos + n] & 0xff)) == word.charAt(n))
			n++;
		if (n < min)
			return false;
		pos += n;
		return true;
    }

	boolean parseLetter()
    {
		if (pos >= len)
			return false;
		char c = (char)(buf[pos] & 0xff);
		if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'))
			return false;
		parsedChar = c;
		pos++;
		return true;
    }

	/** Skips blanks, then takes one or more decimal digits. */
	boolean parseInt()
    {
		int backupPos = pos;
		while (parse(' ') || parse('\t'))
			;
		int start = pos;
		long value = 0;
		while (pos < len && buf[pos] >= '0' && buf[pos] <= '9')
        {
			value = value * 10 + (buf[pos++] - '0');
			if (value > Integer.MAX_VALUE)
				value = Integer.MAX_VALUE;
        }
		if (pos == start)
        {
			pos = backupPos;
			return false;
        }
		parsedInt = (int)value;
		return true;
    }

	boolean parseInt(int min, int max)
    {
		int backupPos = pos;
		if (!parseInt())
			return false;
		if (parsedInt < min || parsedInt > max)
        {
			pos = backupPos;
			return false;
        }
		return true;
    }

	int getParsedInt()
    {
		return parsedInt;
    }

	String getParsedString()
    {
		return cuParse.toStringLiterally();
    }

	/** Skips trailing white space and line ends; true at the end of the buffer. */
	boolean parseEnd()
    {
		while (parse(' ') || parse('\t') || parse('\r') || parse('\n'))
			;
		return pos >= len;
    }

	static char toLC(char c)
    {
		return (c >= 'A' && c <= 'Z') ? (char)(c + ('a' - 'A')) : c;
    }

	/**
	 * Reads DBDate's text form, "wd MM/DD/YYYY HH:MM:SS" in the local zone, into parsedTime. A
	 * field left off takes its least value, so text still being typed parses. Without a number
	 * parsedTime is Long.MIN_VALUE.
	 */
	boolean parseGenericDate()
    {
		parsedTime = Long.MIN_VALUE;
		int[] field = { 1, 1, 1970, 0, 0, 0 };
		int nFields = 0;
		try
        {
			while (parseLetter() || parse(' ') || parse('\t'))
				;
			while (nFields < field.length && parseInt())
            {
				field[nFields++] = getParsedInt();
				if (!parse('/') && !parse(':'))
					while (parse(' ') || parse('\t'))
						;
            }
			if (nFields == 0)
				return false;
			GregorianCalendar cal = new GregorianCalendar(
				field[2], field[0] - 1, field[1], field[3], field[4], field[5]);
			parsedTime = cal.getTimeInMillis();
			return true;
        }
		catch (RuntimeException e)
        {
			return false;
        }
    }
}
