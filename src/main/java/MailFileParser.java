/*
 * Parses and formats mail header text by recursive descent: the "From " line that separates
 * messages, field names, RFC 822 addresses, mailboxes, groups and phrase lists, string lists,
 * dates in two layouts, and quoting. Each parse method reads the inherited buffer from pos and
 * appends the text it keeps to the inherited output cuParse. A failed alternative is undone by
 * restoring a saved pos and a saved cuParse length. A list with one item leaves it in cuParse,
 * while two or more items go into parsedVector. Date parsers set parsedTime, which is
 * Long.MIN_VALUE until a date is built, and the RFC 822 one uses parsedTimeZoneMinutes. A header
 * is normally read by calling parseFieldName, which moves past the colon and clears the output,
 * and then one of the value parsers.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

class MailFileParser extends Parser
{
	/**
	 * Case settings passed to parseAtomChar, parseAtom and parseWord. Quoted strings keep their
	 * case under either setting.
	 */
	static final int PRESERVE_CASE = 0;
	static final int CHANGE_TO_LOWER_CASE = 1;

	/**
	 * Output modes. FOR_ADDR_SPEC keeps only the bare address. FOR_NICKNAMED_MAILBOX keeps the
	 * phrase and the address in angle brackets.
	 */
	static final int FOR_ADDR_SPEC = 0;
	static final int FOR_NICKNAMED_MAILBOX = 1;

	/**
	 * Null while a list has at most one item, which then stays in cuParse. Set on the first comma
	 * of a list and by parseOptionallyQuotedStringList.
	 */
	private Vector parsedVector;

	static final int MAX_TEXT_LENGTH = 200;

	static final boolean DEBUG_DATES = false;

	/**
	 * Offset of the last parsed zone in minutes east of UTC. For example "-0500" gives -300.
	 */
	int parsedTimeZoneMinutes;
	/**
	 * Month from parseMonth, counted from 0 as Calendar does.
	 */
	int parsedMonth;

	/**
	 * Indexed by Date.getDay() and by Calendar.DAY_OF_WEEK - 1, both of which start at Sunday.
	 */
	static String [] WEEK_DAY =
	{
		"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat",
	};
	static String [] MONTH_NAME =
	{
		"Jan", "Feb", "Mar", "Apr", "May", "Jun",
		"Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
	};

	void resetParsePointer()
    {
		// The vector is cleared too, so a list from the previous line is not returned for the next
		// one.
		super.resetParsePointer();
		parsedVector = null;
    }

	boolean parseFromMessageDelimiter()
    {
		pos = 0;
		// Matches a mbox "From " line, case-sensitive and only at the start of the buffer. On
		// success pos is left just after the space.
		if (len >= 5
			&&
			buf [0] == 'F'
			&&
			buf [1] == 'r'
			&&
			buf [2] == 'o'
			&&
			buf [3] == 'm'
			&&
			buf [4] == ' '
		)
        {
			pos = 5;
			return true;
        }
		return false;
    }

	boolean parseAtomChar(int caseSetting)
    {
		if (pos >= len)
			return false;
		// The byte is masked to 0..255 so bytes above 0x7f are not read as negative values.
		// Control characters, space, DEL and all higher bytes are rejected.
		char c = (char)(buf [pos] & 0xff);
		if (c <= 0x20 || c >= 0x7f)
			return false;
		switch (c)
        {
		// These are the RFC 822 specials. Each one ends an atom without being consumed.
		case '(':
		case ')':
		case '<':
		case '>':
		case '@':
		case ',':
		case '.': 
		case ';':
		case ':':
		case '\\':
		case '"':
		case '[':
		case ']':
			return false;

		default:
			parseChar ();
			if (caseSetting == CHANGE_TO_LOWER_CASE)
				c = toLC (c);
			out (c);
			return true;
        }
    }

	/* White space may surround the commas between the mailboxes. */
	boolean parseMailBoxList(int forAddrSpec)
    {
		// The first mailbox stays in cuParse. The first comma moves it into the vector, and each
		// later mailbox is added after it is parsed. For "a@x, b@y" the vector ends as ["a@x",
		// "b@y"] and cuParse ends empty. For "a@x" alone the vector stays null and cuParse holds
		// "a@x".
		cuParse.setLength (0);
		parsedVector = null;
		if (!parseMailBox (forAddrSpec))
			return false;
		while (parseBreak () && parse (','))
        {
			if (parsedVector == null)
				cuParseToParsedVector ();
			parseMailBox (forAddrSpec);
			cuParseToParsedVector ();
        }
		cuParse.trim ();
		return true;
    }

	boolean parseSubDomain()
    {
		int backupCuParse;
		/* Skip leading white space without keeping it in the output. */
		backupCuParse = cuParse.length();
		parseBreak ();
		cuParse.setLength (backupCuParse);
		// Atoms are lowercased, so "Example.COM" becomes "example.com". A bracketed domain literal
		// keeps its case.
		return parseAtom (CHANGE_TO_LOWER_CASE) || parseDomainLiteral();
    }

	void parseNetScapeDate()
    {
		int year, month, monthDay, hours, minutes, seconds;
		// Long.MIN_VALUE marks failure. If MyCalendar throws, the assignment is skipped and this
		// value remains.
		parsedTime = Long.MIN_VALUE;
		// The layout is weekday, month, day, hh:mm:ss, year, as in "Tue Mar 14 10:30:00 2001". No
		// zone is read, so the fields go to getLongUTCTime unadjusted.
		if (!parseLetter() || !parseLetter() || !parseLetter())
        {
			syntax ("expected three-character weekday");
			return;
        }
		if (!parseMonth())
        {
			syntax ("bad month");
			return;
        }
		month = parsedMonth;
		if (!parseInt (1, 31))
        {
			syntax ("bad month day");
			return;
        }
		monthDay = getParsedInt();
		if (!parseInt (0, 23))
        {
			syntax ("bad hours");
			return;
        }
		hours = getParsedInt();
		// Breaks and colons are optional between the time fields.
		parseBreak();
		parse(':');
		if (!parseInt (0, 59))
        {
			syntax ("bad minutes");
			return;
        }
		minutes = getParsedInt();
		parseBreak();
		parse(':');
		if (!parseInt (0, 59))
        {
			syntax ("bad seconds");
			return;
        }
		seconds = getParsedInt();
		if (!parseInt (0, 9999))
        {
			syntax ("bad year");
			return;
        }

		year = getParsedInt();
		try
        {
			parsedTime
			=
			MyCalendar.getLongUTCTime (
				year, month, monthDay,
				hours, minutes, seconds);
        }
		catch (Exception e)
        {
        }
    }

	static String formatNetscapeDate (long time)
    {
		// The Date getters use the default time zone. getMonth counts from 0, so it indexes
		// MONTH_NAME directly, and getYear counts from 1900.
		Date d = new Date (time);
		return
			WEEK_DAY [d.getDay()]
			+
			" "
			+
			MONTH_NAME [d.getMonth()]
			+
			" "
			+
			pad (d.getDate())
			+
			" "
			+
			pad (d.getHours())
			+
			":"
			+
			pad (d.getMinutes())
			+
			":"
			+
			pad (d.getSeconds())
			+
			" "
			+
			(d.getYear() + 1900);
    }

	boolean parseLocalPart()
    {
		// Returns true even when no word is found, so parseAddrSpec depends on the following '@'
		// to reject input that is not an address. Each word is lowercased unless it is quoted, so
		// "John.Doe" gives "john.doe".
		parseWord (CHANGE_TO_LOWER_CASE);
		while (parseBreak () && parseOut ('.'))
        {
			parseWord (CHANGE_TO_LOWER_CASE);
        }
		return true;
    }

	boolean parseAddressList (int forAddrSpec)
    {
		// Uses the same vector protocol as parseMailBoxList, but each item may also be a group.
		cuParse.setLength (0);
		parsedVector = null;
		if (!parseAddress (forAddrSpec))
			return false;
		while (parseBreak () && parse (','))
        {
			if (parsedVector == null)
				cuParseToParsedVector ();
			parseAddress (forAddrSpec);
			cuParseToParsedVector ();
        }
		cuParse.trim ();
		return true;
    }

	boolean parseOptionallyQuotedStringList()
    {
		boolean isLast;
		// The vector is always created, so empty input gives one empty string. Items may be quoted
		// to hold commas. For `"a,b", c` the result is ["a,b", "c"]. After a quoted item, anything
		// other than a comma ends the list.
		parsedVector = new Vector();
		for (;;)
        {
			parseBreak();
			// The output is cleared after the break, so leading white space that parseBreak
			// emitted is not kept in the item.
			cuParse.setLength(0);
			isLast = false;
			if (parseQuotedString())
            {
				parseBreak();
				if (!parse(','))
					isLast = true;
            }
			else
            {
				// An unquoted item is copied character by character until a comma or the end of
				// the buffer.
				for (;;)
                {
					if (parse(','))
						break;
					if (!parseCharOut())
                    {
						isLast = true;
						break;
                    }
                }
            }
			cuParseToParsedVector();
			if (isLast)
				break;
        }
		return true;
    }

	boolean parseMailBox(int forAddrSpec)
    {
		int backupPos = pos;
		int backupCuParse = cuParse.length();
		// A bare addr-spec is tried first. If it fails, both pos and output are rewound before the
		// phrase and route-addr form is tried.
		if (parseAddrSpec())
        {
			if (forAddrSpec == FOR_NICKNAMED_MAILBOX)
            {
				pos = backupPos;
				cuParse.setLength (backupCuParse);
            }
			cuParse.trim ();
			return true;
        }
		pos = backupPos;
		cuParse.setLength (backupCuParse);

		boolean b;
		if (forAddrSpec == FOR_ADDR_SPEC)
        {
			// In address mode the display phrase is parsed only to skip it. Its output is cut
			// away, so only the address inside the brackets remains.
			backupCuParse = cuParse.length();
			parsePhrase();
			parseBreak();
			cuParse.setLength (backupCuParse);
			if (!parseRouteAddr (FOR_ADDR_SPEC))
				return false;
			cuParse.trim ();
			return true;
        }
		else
        {
			// In nickname mode the phrase is kept, and parseRouteAddr appends "<address>" after
			// it.
			if (parsePhrase())
            {
				b = parseRouteAddr (FOR_NICKNAMED_MAILBOX);
				cuParse.trim ();
				return b;
            }
			else
            {
				backupCuParse = cuParse.length();
				b = parseRouteAddr (FOR_NICKNAMED_MAILBOX);
				cuParse.setLength (backupCuParse);
				return b;
            }
        }
    }

	boolean parseRFC822Date()
    {
		int year, month, monthDay, hours, minutes, seconds;
		parsedTime = Long.MIN_VALUE;
		// Accepts, among other forms, "Tue, 14 Mar 2001 10:30 -0500", "Mar 14 2001" and
		// "3/14/2001". The weekday and most commas are optional.
		parseBreak();
		parseWeekDay();
		parseBreak();
		parse (',');

		month = -1;
		monthDay = -1;
		if (parseInt (1, 31))
        {
			monthDay = getParsedInt ();
			parseBreak();
			parse(',');
			parseBreak();
			if (parseMonth ())
				month = parsedMonth;
			else if (parse ('/'))
            {
				// When a slash follows, the first number is taken as the month, so a value above
				// 12 rejects the date. The calendar counts months from 0.
				if (monthDay > 12)
					return false;
				// For "3/14/2001": monthDay is first 3, month becomes 2, monthDay is then read as
				// 14, and the second slash is consumed before the year.
				month = monthDay - 1;
				parseBreak ();
				if (!parseInt (1, 31))
					return false;
				monthDay = getParsedInt ();
				parseBreak ();
				parse ('/');
            }
			else
				return false;
        }
		else
        {
			if (!parseMonth ())
				return false;
			month = parsedMonth;
			parseBreak ();
			if (!parseInt (1, 31))
				return false;
			monthDay = getParsedInt ();
        }
		parseBreak();
		parse(',');
		parseBreak();
		if (!parseInt ())
			return false;
		// Two-digit years are split at 70: "05" gives 2005 and "99" gives 1999. Values from 100 to
		// 1969 reject the date.
		if (getParsedInt () < 70)
			year = getParsedInt () + 2000;
		else if (getParsedInt () <= 99)
			year = getParsedInt () + 1900;
		else if (getParsedInt () >= 1970)
			year = getParsedInt ();
		else
			return false;
		parseBreak ();
		parse (',');
		
		// A date with no time, or with missing minutes or seconds, counts those fields as zero.
		hours = minutes = seconds = 0;

		if (parseInt (0, 23))
        {
			hours = getParsedInt ();
			parseBreak ();
			parse (':');
			if (parseInt (0, 59))
            {
				minutes = getParsedInt ();
            }
			parseBreak ();
			if (parse (':') && parseInt (0, 59))
            {
				seconds = getParsedInt ();
            }
        }

		parseBreak();
		parse(',');
		parseBreak();
		// These are 12-hour markers. "12 am" becomes 0, "1 pm" becomes 13, and "12 pm" stays 12.
		if (parseNoCase ("am"))
        {
			if (hours == 12)
				hours = 0;
        }
		if (parseNoCase ("pm"))
        {
			if (hours != 12)
				hours += 12;
        }
		parseBreak ();
		parse (',');
		parseBreak ();
		parseTimeZone ();
		try
        {
			parsedTime
			=
			MyCalendar.getLongUTCTime (
				year, month, monthDay,
				hours, minutes, seconds
				);
        }
		catch (Exception e)
        {
			e.printStackTrace ();
			return false;
        }
		/* Convert the local time to UTC. */
		parsedTime -= parsedTimeZoneMinutes * 60 * 1000;
		return true;
    }

	Vector getParsedVector()
    {
		// Null when the last list had only one item. In that case the item is in cuParse.
		return parsedVector;
    }

	boolean parseFieldName(byte[] fieldNameBuf)
    {
		char c;
		// Matching always starts at the buffer start. Buffer letters are lowercased, so the name
		// passed in must already be lowercase to match. Spaces or tabs may come before the colon.
		// For example "Subject :  hi" matches "subject" and leaves pos at "hi".
		pos = 0;
		int fieldNameLen = fieldNameBuf.length;
		if (len < fieldNameLen)
			return false;
		for (int index = 0; index < fieldNameLen; index++)
        {
			c = (char)(buf[pos] & 0xff);
			if (c >= 'A' && c <= 'Z')
				c += 'a' - 'A';
			if (c != (char)(fieldNameBuf[index] & 0xff))
				return false;
			pos++;
        }

		while (parse (' ') || parse ('\t'))
        {
        }
		if (parse (':'))
        {
			// The break is skipped before the output is cleared, so any space it emitted is
			// dropped.
			parseBreak ();
			cuParse.setLength (0);
			return true;
        }
		else
			return false;
    }

	/**
	 * Same logic as the byte-array overload, but the name is given as a String.
	 */
	boolean parseFieldName(String fieldName)
    {
		char c;
		pos = 0;
		int fieldNameLen = fieldName.length();
		if (len < fieldNameLen)
			return false;
		for (int index = 0; index < fieldNameLen; index++)
        {
			c = (char)(buf[pos] & 0xff);
			if (c >= 'A' && c <= 'Z')
				c += 'a' - 'A';
			if (c != fieldName.charAt (index))
				return false;
			pos++;
        }

		while (parse (' ') || parse ('\t'))
        {
        }
		if (parse (':'))
        {
			parseBreak ();
			cuParse.setLength (0);
			return true;
        }
		else
			return false;
    }

	boolean parseAtom(int caseSetting)
    {
		if (!parseAtomChar(caseSetting))
			return false;
		while (parseAtomChar(caseSetting))
			;
		return true;
    }

	boolean parseBreak()
    {
		// Always returns true, so callers can chain it with && as an optional step. Only the first
		// space or tab of a run is emitted, and a tab is emitted as a space. Later white space and
		// all comments are dropped, so each run becomes at most one space.
		if (parseOut(' ') || parse ('\t') && out (' ') || parseComment ())
        {
			for (;;)
            {
				if (parse (' ') || parse ('\t'))
					;
				else if (parseComment () && parseBreak ())
					;
				else
					break;
            }
        }
		return true;
    }

	boolean parseWord(int caseSetting)
    {
		parseBreak();
		// Leading white space goes to the output, so the words of a phrase stay separated by
		// single spaces.
		return parseQuotedString() || parseAtom(caseSetting);
    }

	void parseWeekDay()
    {
		// Optional. The result is ignored, so a date without a weekday still parses. The argument
		// 3 is passed as the shortest prefix length.
		if (parsePrefixNoCase ("monday", 3)
			||
			parsePrefixNoCase ("tuesday", 3)
			||
			parsePrefixNoCase ("wednesday", 3)
			||
			parsePrefixNoCase ("thursday", 3)
			||
			parsePrefixNoCase ("friday", 3)
			||
			parsePrefixNoCase ("saturday", 3)
			||
			parsePrefixNoCase ("sunday", 3)
		)
        {
        }
    }

	boolean parseRouteAddr(int forAddrSpec)
    {
		int backupPos, backupCuParse;
		parseBreak();
		if (!parse('<'))
			return false;
		// Angle brackets are copied only in nickname mode. In address mode the output is just the
		// addr-spec.
		if (forAddrSpec != FOR_ADDR_SPEC)
			out ('<');
		backupPos = pos;
		backupCuParse = cuParse.length();
		// A source route such as "@a,@b:" is skipped. On failure pos is restored, and in both
		// cases the output length is reset so no route text is kept.
		if (!parseRoute())
        {
			pos = backupPos;
        }
		cuParse.setLength (backupCuParse);
		if (!parseAddrSpec())
			syntax ("bad addr spec in route addr");
		// Semicolons are consumed before the closing bracket without being copied.
		while (parse (';'))
        {
        }
		if (!parse('>'))
			syntax ("no closing '>' in route addr");
		if (forAddrSpec != FOR_ADDR_SPEC)
			out ('>');
		return true;
    }

	boolean parseDomainLiteral()
    {
		if (!parseOut('['))
			return false;

		for (;;)
        {
			if (!parseChar())
				syntax ("unterminated domain-literal");
			// The brackets are copied, and a backslash copies the next character as it stands.
			if (parsedChar == ']')
				return out (']');
			else if (parsedChar == '\r')
				syntax ("unquoted CR in domain-literal");
			else if (parsedChar == '\\')
            {
				if (!parseCharOut ())
					syntax ("backslash at buf end");
            }
			else
				out (parsedChar);
        }
    }

	boolean parseQuotedString()
    {
		// The enclosing quotes are not copied. A backslash copies the next character, which may be
		// a quote, without ending the string.
		if (!parse('"'))
			return false;
		for (;;)
        {
			if (!parseChar())
				syntax ("unterminated quoted-string");
			if (parsedChar == '"')
				return true;
			else if (parsedChar == '\r')
				syntax ("unquoted CR in quoted-string");
			else if (parsedChar == '\\')
            {
				if (!parseCharOut())
					syntax ("backslash at buf end");
            }
			else
				out (parsedChar);
        }
    }

	boolean parseRoute()
    {
		parseBreak();
		int backupCuParse = cuParse.length();
		if (!parse('@'))
			return false;
		parseBreak();
		if (!parseDomain())
			syntax("bad domain after '@'");
		// Each further domain must be introduced by a comma and '@'. The route only counts if it
		// ends with ':'.
		while (parseBreak() && parse(',') && parseBreak() && parseOut('@'))
        {
			if (!parseDomain())
				syntax("bad domain after '@'");
        }
		parseBreak();
		if (!parse(':'))
			return false;
		cuParse.setLength (backupCuParse);
		return true;
    }

	boolean parseComment()
    {
		if (!parse('('))
			return false;
		for (;;)
        {
			if (!parseChar())
				syntax ("comment incomplete");
			if (parsedChar == ')')
				break;
			else if (parsedChar == '(')
            {
				// A nested '(' is pushed back so the recursive call can consume it as the start of
				// an inner comment. This is how nesting is handled. No comment text reaches the
				// output.
				--pos;  // Backup.
				parseComment ();
            }
			else if (parsedChar == '\r')
				syntax ("unquoted CR in comment");
			else if (parsedChar == '\\')
            {
				if (!parseChar())
					syntax ("backslash at buf end");
            }
        }
		return true;
    }

	private void cuParseToParsedVector()
    {
		StringBuffer sb;
		if (parsedVector == null)
			parsedVector = new Vector();
		// The current output is trimmed, copied into the vector as a String, and then cleared for
		// the next item.
		cuParse.trim ();
		sb = new StringBuffer (cuParse.length());
		cuParse.appendTo (sb);
		parsedVector.addElement (sb.toString());
		cuParse.setLength(0);
    }

	boolean parseMonth()
    {
		parseBreak();
		// Each name matches on a prefix of at least 3 letters, case-insensitive, so "Sep" and
		// "september" both give 8.
		parsedMonth = 0;
		if (parsePrefixNoCase("january", 3))
			parsedMonth = 0;
		else if (parsePrefixNoCase("february", 3))
			parsedMonth = 1;
		else if (parsePrefixNoCase("march", 3))
			parsedMonth = 2;
		else if (parsePrefixNoCase("april", 3))
			parsedMonth = 3;
		else if (parsePrefixNoCase("may", 3))
			parsedMonth = 4;
		else if (parsePrefixNoCase("june", 3))
			parsedMonth = 5;
		else if (parsePrefixNoCase("july", 3))
			parsedMonth = 6;
		else if (parsePrefixNoCase("august", 3))
			parsedMonth = 7;
		else if (parsePrefixNoCase("september", 3))
			parsedMonth = 8;
		else if (parsePrefixNoCase("october", 3))
			parsedMonth = 9;
		else if (parsePrefixNoCase("november", 3))
			parsedMonth = 10;
		else if (parsePrefixNoCase("december", 3))
			parsedMonth = 11;
		else
			return false;
		return true;
    }

	boolean parsePhraseList()
    {
		if (!parsePhrase())
			return false;
		// Commas between phrases are copied to the output along with the phrases.
		while (parseBreak () && parseOut(','))
        {
			if (!parsePhrase ())
				syntax ("no phrase after comma");
        }
		return true;
    }

	boolean parsePhrase()
    {
		// A phrase is one or more words with their case kept.
		if (!parseWord(PRESERVE_CASE))
			return false;
		while (parseWord(PRESERVE_CASE))
			;
		return true;
    }

	boolean parseTimeZone()
    {
		int timeZoneNumber, parsedHoursOrMinutes;
		parseBreak ();
		parse ('"');
		timeZoneNumber = 0;
		// Longer names are tried before their own prefixes, for example "utc" before "ut" before
		// "u", because a shorter match would consume part of the name. Optional quotes may
		// surround the zone name.
		if (parseNoCase ("gmt"))
			timeZoneNumber = 0;
		else if (parseNoCase ("utc"))
			timeZoneNumber = 0;
		else if (parseNoCase ("ut"))
			timeZoneNumber = 0;
		else if (parseNoCase ("u"))
			timeZoneNumber = 0;
		else if (parseNoCase ("greenwich mean time"))
			timeZoneNumber = 0;
		else if (parseNoCase ("edt"))
			timeZoneNumber = -4;
		else if (parseNoCase ("eastern daylight time"))
			timeZoneNumber = -4;
		else if (parseNoCase ("est"))
			timeZoneNumber = -5;
		else if (parseNoCase ("eastern standard time"))
			timeZoneNumber = -5;
		else if (parseNoCase ("cdt"))
			timeZoneNumber = -5;
		else if (parseNoCase ("central daylight time"))
			timeZoneNumber = -5;
		else if (parseNoCase ("cst"))
			timeZoneNumber = -6;
		else if (parseNoCase ("central standard time"))
			timeZoneNumber = -6;
		else if (parseNoCase ("mdt"))
			timeZoneNumber = -6;
		else if (parseNoCase ("mountain daylight time"))
			timeZoneNumber = -6;
		else if (parseNoCase ("mst"))
			timeZoneNumber = -7;
		else if (parseNoCase ("mountain standard time"))
			timeZoneNumber = -7;
		else if (parseNoCase ("pdt"))
			timeZoneNumber = -7;
		else if (parseNoCase ("pacific daylight time"))
			timeZoneNumber = -7;
		else if (parseNoCase ("pst"))
			timeZoneNumber = -8;
		else if (parseNoCase ("pacific standard time"))
			timeZoneNumber = -8;
		else if (parseNoCase ("nst"))
			timeZoneNumber = 12;
		else if (parseNoCase ("sst"))
			timeZoneNumber = 11;
		else if (parseNoCase ("aet"))
			timeZoneNumber = 10;
		else if (parseNoCase ("jst"))
			timeZoneNumber = 9;
		else if (parseNoCase ("ctt"))
			timeZoneNumber = 8;
		else if (parseNoCase ("vst"))
			timeZoneNumber = 7;
		else if (parseNoCase ("bst"))
			timeZoneNumber = 6;
		else if (parseNoCase ("plt"))
			timeZoneNumber = 5;
		else if (parseNoCase ("net"))
			timeZoneNumber = 4;
		else if (parseNoCase ("eat"))
			timeZoneNumber = 3;
		else if (parseNoCase ("art"))
			timeZoneNumber = 2;
		else if (parseNoCase ("eet"))
			timeZoneNumber = 1;
		else if (parseNoCase ("ect"))
			timeZoneNumber = 1;
		else if (parseNoCase ("cat"))
			timeZoneNumber = -1;
		else if (parseNoCase ("bet"))
			timeZoneNumber = -3;
		else if (parseNoCase ("agt"))
			timeZoneNumber = -3;
		else if (parseNoCase ("prt"))
			timeZoneNumber = -4;
		else if (parseNoCase ("ast"))
			timeZoneNumber = -9;
		else if (parseNoCase ("hst"))
			timeZoneNumber = -10;
		else if (parseNoCase ("mit"))
			timeZoneNumber = -11;
		else if (parseNoCase ("pht"))
			timeZoneNumber = 0;
		else if (parseNoCase('z'))
			timeZoneNumber = 0;
		else if (parseNoCase('a'))
			timeZoneNumber = -1;
		else if (parseNoCase('m'))
			timeZoneNumber = -12;
		else if (parseNoCase('n'))
			timeZoneNumber = 1;
		else if (parseNoCase('y'))
			timeZoneNumber = 12;
		parse ('"');
		
		// The hour table is converted to minutes, and any numeric offset that follows is added to
		// it. For example "GMT+2" gives 120.
		timeZoneNumber *= 60;

		parsedHoursOrMinutes = 0;
		// A sign before the digits is accepted in several ways: a plus sign, no sign, a minus
		// sign, or a doubled minus.
		if (parse ('+') && parseInt () || parseInt ())
			parsedHoursOrMinutes = getParsedInt ();
		else if (parse ('-'))
        {
			parse ('-');
			if (parseInt ())
				parsedHoursOrMinutes = - getParsedInt ();
        }
		
		// Small numbers are hours, larger ones are in the form hhmm.
		if (parsedHoursOrMinutes > -24 && parsedHoursOrMinutes < 24)
			timeZoneNumber += 60 * parsedHoursOrMinutes;
		else
			timeZoneNumber +=
				60 * (parsedHoursOrMinutes / 100) + parsedHoursOrMinutes % 100;

		parsedTimeZoneMinutes = timeZoneNumber;
		return true;
    }

	private static void p (Object o)
    {
		System.out.println (o);
    }

	/* Copies up to MAX_TEXT_LENGTH characters to the output and skips
	the rest of the buffer. */
	void parseText ()
    {
		// The second loop consumes whatever remains, so pos ends at the end of the buffer.
		int i = 0;
		for (;;)
        {
			parseCharOut ();
			if (++i == MAX_TEXT_LENGTH)
				break;
        }
		for (;;)
        {
			if (!parseChar ())
				break;
        }
    }

	boolean parseGroup (int forAddrSpec)
    {
		// The group name and colon are parsed only to check that this is a group. The output is
		// then cut back to where it was, so the name is not kept.
		int backupCuParse = cuParse.length();
		boolean isGroup;
		isGroup = parsePhrase () && parseBreak () && parse (':');
		cuParse.setLength (backupCuParse);
		if (!isGroup)
			return false;
		// parseMailBoxList clears both cuParse and parsedVector. The vector of earlier addresses
		// is therefore saved here and merged back after the group is parsed.
		Vector vectorBefore = parsedVector;
		parseMailBoxList (forAddrSpec);
		// Within a list, the group's mailboxes join those before it. The last one stays in
		// cuParse, where the list adds it.
		if (vectorBefore != null)
        {
			if (parsedVector != null)
            {
				for (int i = 0; i < parsedVector.size() - 1; i++)
					vectorBefore.addElement (parsedVector.elementAt (i));
				cuParse.appendLiterally ((String)parsedVector.lastElement ());
            }
			parsedVector = vectorBefore;
        }
		// White space after the group is skipped without being emitted, and then the closing
		// semicolons are consumed.
		backupCuParse = cuParse.length();
		parseBreak ();
		cuParse.setLength (backupCuParse);
		while (parse (';'))
        {
        }
		return true;
    }

	boolean parseAddrSpec()
    {
		// The output holds the local part, '@' and the domain. A local part without '@' returns
		// false and leaves output for the caller to rewind.
		if (!(parseLocalPart () && parseBreak() && parseOut('@')))
			return false;
		if (!parseDomain())
			syntax("bad domain in addr spec");
		return true;
    }

	static String quoteSpecialChars(String s)
    {
		StringBuffer sb = new StringBuffer(100);
		char c;
		for (int i = 0; i < s.length(); i++)
        {
			c = s.charAt(i);
			// The escaped characters are controls, comma, double quote, '=' and anything from 0x7f
			// up. For example "a,b" becomes "\"a\\,b\"" while "abc" is returned unchanged. The
			// result is quoted only if something was escaped, which is detected by the longer
			// length.
			if (c < 0x20 || c == ',' || c == '"' || c == '=' || c >= 0x7f)
				sb.append('\\');
			sb.append(c);
        }
		if (s.length() < sb.length())
			return '"' + sb.toString() + '"';
		else
			return sb.toString();
    }

	boolean parseDomain()
    {
		if (!parseSubDomain())
			return false;
		while (parseBreak() && parseOut('.'))
        {
			if (!parseSubDomain())
				syntax("expected sub-domain after '.'");
        }
		return true;
    }

	static String formatRFC822Date (long timeGMT)
    {
		// The offset combines the zone offset and the daylight offset in effect at that instant in
		// the default zone. A 330-minute offset is written as "+530" and a -300-minute offset as
		// "-500".
		Calendar cal = new GregorianCalendar (TimeZone.getDefault(), Locale.US);
		cal.setTime (new Date (timeGMT));
		int standardTimeZoneOffset = cal.get (Calendar.ZONE_OFFSET);
		int dstOffset = cal.get (Calendar.DST_OFFSET);
		int totalTzOffMinutes = (standardTimeZoneOffset + dstOffset) / 1000 / 60;
		return
			WEEK_DAY [cal.get (Calendar.DAY_OF_WEEK) - 1]
			+
			", "
			+
			pad (cal.get (Calendar.DATE))
			+
			" "
			+
			MONTH_NAME [cal.get (Calendar.MONTH)]
			+
			" "
			+
			cal.get (Calendar.YEAR)
			+
			" "
			+
			pad (cal.get (Calendar.HOUR_OF_DAY))
			+
			":"
			+
			pad (cal.get (Calendar.MINUTE))
			+
			":"
			+
			pad (cal.get (Calendar.SECOND))
			+
			" "
			+
			"GMT"
			+
			" "
			+
			((totalTzOffMinutes > 0) ? "+" : "")
			+
			(totalTzOffMinutes / 60)
			+
			pad (Math.abs (totalTzOffMinutes % 60));
    }

	static String pad (int n)
    {
		// Used for two-digit fields: 7 gives "07" and 14 gives "14".
		return (n < 10) ? ("0" + String.valueOf (n)) : String.valueOf (n);
    }

	boolean parseAddress(int forAddrSpec)
    {
		int backupPos;
		int backupCuParse;
		backupPos = pos;
		backupCuParse = cuParse.length();
		// A mailbox is tried first, with any trailing semicolons swallowed. If it fails, pos and
		// output are rewound and a group is tried instead.
		if (parseMailBox (forAddrSpec))
        {
			while (parse (';'))
            {
            }
			return true;
        }
		pos = backupPos;
		cuParse.setLength (backupCuParse);
		return parseGroup (forAddrSpec);
    }
}
