/*
 * Tests the mail parsers on in-memory bytes and one small file: RFC 822 dates in many forms and
 * zones, the Netscape From-line date, mailbox and address lists with groups, line reading through
 * BufferedRandomAccessFile, and DBDate text. The parser helper fills buf and len directly, so most
 * tests need no file at all. The utc helper builds expected instants in GMT, so the date checks do
 * not depend on the machine's zone.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.Test;

public class MailFileParserTest {

    /**
     * Setting len to the whole buffer makes the string's last byte the end of input.
     */
    static MailFileParser parser(String s) {
        MailFileParser p = new MailFileParser();
        p.buf = s.getBytes();
        p.len = p.buf.length;
        return p;
    }

    /**
     * The month is 1-based here and turned into Calendar's 0-based month, so utc(2003, 3, 4, ...)
     * sets index 2, March. clear() zeroes the milliseconds, so equal arguments always give equal
     * results.
     */
    static long utc(int year, int month, int day, int h, int m, int s) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(year, month - 1, day, h, m, s);
        return c.getTimeInMillis();
    }

    /**
     * Uses the input as the assertion message, so a failing form names itself.
     */
    static long rfc822(String s) {
        MailFileParser p = parser(s);
        assertTrue(s, p.parseRFC822Date());
        return p.parsedTime;
    }

    @Test public void rfc822DatesInTheirFormsAndZones() {
        // A -0500 offset is five hours behind UTC, so 09:05:07 local becomes 14:05:07 UTC.
        assertEquals(utc(2003, 3, 4, 14, 5, 7), rfc822("Tue, 4 Mar 2003 09:05:07 -0500"));
        assertEquals(utc(2003, 3, 4, 14, 5, 7), rfc822("Tuesday, March 04, 2003 9:05:07 EST"));
        // The two-digit year 03 is read as 2003, missing seconds count as 0, and +0200 takes two
        // hours off, giving 07:05.
        assertEquals(utc(2003, 3, 4, 7, 5, 0), rfc822("4 Mar 03 09:05 +0200"));
        // 98 is read as 1998, and 10:00:00 PM becomes 22:00.
        assertEquals(utc(1998, 12, 31, 22, 0, 0), rfc822("Thu, 31 Dec 98 10:00:00 PM GMT"));
        // The numeric form puts the month first, so 3/4 is March 4.
        assertEquals(utc(2003, 3, 4, 10, 0, 0), rfc822("3/4/2003 10:00 GMT"));
        // The spelled-out zone is eight hours behind, so 09:00 becomes 17:00 UTC.
        assertEquals(utc(2003, 3, 4, 17, 0, 0), rfc822("Tue, 4 Mar 2003 09:00:00 pacific standard time"));
        // 13 cannot be a month in the month-first form, so the parse fails.
        assertFalse(parser("13/4/2003").parseRFC822Date());
        MailFileParser p = parser("no date here");
        assertFalse(p.parseRFC822Date());
        // A failed parse leaves parsedTime at Long.MIN_VALUE.
        assertEquals(Long.MIN_VALUE, p.parsedTime);
    }

    @Test public void netscapeFromLineDate() {
        MailFileParser p = parser("From - Tue Mar  4 09:05:07 2003\r\n");
        // After the delimiter, parse('-') takes the dash and parseBreak takes the space, so
        // parsing stops at the date. The date carries no zone and is expected as UTC.
        assertTrue(p.parseFromMessageDelimiter());
        p.parse('-');
        p.parseBreak();
        p.parseNetScapeDate();
        assertEquals(utc(2003, 3, 4, 9, 5, 7), p.parsedTime);
        // An unknown month name throws SyntaxException rather than returning false.
        try { parser("Tue Xyz 4 09:05:07 2003").parseNetScapeDate(); fail(); }
        catch (Parser.SyntaxException expected) {}
    }

    /**
     * A result may come back either as a vector or as one string, so a single string is wrapped to
     * allow one kind of comparison.
     */
    static Vector<?> addresses(String s, boolean isList) {
        MailFileParser p = parser(s);
        assertTrue(isList ? p.parseAddressList(MailFileParser.FOR_ADDR_SPEC)
                          : p.parseMailBoxList(MailFileParser.FOR_ADDR_SPEC));
        return p.getParsedVector() != null ? p.getParsedVector()
                : new Vector<String>(Arrays.asList(p.getParsedString()));
    }

    @Test public void addressListsAndGroups() {
        assertEquals(Arrays.asList("joe@example.com"), addresses("\"Joe Q\" <Joe@Example.COM> (work)", false));
        assertEquals(Arrays.asList("a@x.com", "b@y.org"), addresses("A <a@x.com>, b@y.org", false));
        // Group members are flattened into the list in order, and the empty element after the
        // group's ';' yields nothing.
        assertEquals(Arrays.asList("a@x.com", "b@y.com", "c@z.com", "d@w.com"),
                addresses("a@x.com, Friends: B <b@y.com>, c@z.com; , d@w.com", true));
        assertEquals(Arrays.asList("a@x.com", "b@y.com"), addresses("a@x.com, Friends: b@y.com;", true));
        assertEquals(Arrays.asList("b@y.com", "c@z.com"), addresses("Friends: b@y.com, c@z.com;", true));
        // A missing '>' throws instead of returning false.
        try { addresses("Joe <joe@example.com", false); fail(); }
        catch (Parser.SyntaxException expected) {}
    }

    static String line(MailFileInputParser p) {
        return new String(p.buf, 0, p.len);
    }

    @Test public void mailFileLinesToTheEndOfTheFile() throws Exception {
        File f = File.createTempFile("lines", "");
        f.deleteOnExit();
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 30000; i++) big.append((char)('a' + i % 26));
        // Mixes line ends: a bare LF after "a" and CRLF everywhere else.
        Files.write(f.toPath(), ("To: x\r\n\r\na\nb\r\n\r\nLast: z\r\n").getBytes());
        MailFileInputParser p = new MailFileInputParser(new BufferedRandomAccessFile(f.getPath()));
        // readlnFolding gives the header line without its line end.
        assertTrue(p.readlnFolding());
        assertEquals("To: x", line(p));
        // An empty line gives len 0, while readln keeps the line end on lines with text, as the
        // next two checks show.
        assertTrue(p.readln());
        assertEquals(0, p.len);
        assertTrue(p.readln());
        assertEquals("a\n", line(p));
        assertTrue(p.readln());
        assertEquals("b\r\n", line(p));
        assertTrue(p.readln());
        assertEquals(0, p.len);
        assertTrue(p.readlnFolding());
        assertEquals("Last: z", line(p));
        // Past the last line, readln returns false.
        assertFalse(p.readln());
        p.in.close();

        // The file is "x\r\n" (3 bytes), then 30000 letters, then CRLF, then "q" with no line end.
        Files.write(f.toPath(), ("x\r\n" + big + "\r\nq").getBytes());
        p = new MailFileInputParser(new BufferedRandomAccessFile(f.getPath()));
        assertEquals('x', p.in.read());
        // After 'x' the position is 1, and skipping 25000 puts it at 25001, which is letter 25001
        // - 3 = 24998.
        p.in.skip(25000);
        assertEquals(big.charAt(24998), p.in.read());
        // Seeks to 3 + 30000 + 2 = 30005, where "q" starts; a last line with no line end is still
        // returned.
        p.in.seek(3 + big.length() + 2);
        assertTrue(p.readln());
        assertEquals("q", line(p));
        p.in.close();
    }

    @Test public void dbDateTextReadsBack() {
        long t = utc(2003, 3, 4, 14, 5, 7);
        DBDate d = new DBDate(t);
        assertEquals(t, new DBDate(d.toString()).getTime());
        // Uses the default zone, so "tu 03/04/2003" is expected as local midnight on March 4, with
        // month index 2.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2003, 2, 4);
        assertEquals(c.getTimeInMillis(), new DBDate("tu 03/04/2003").getTime());
        // A weekday with no date after it gives Long.MIN_VALUE.
        assertEquals(Long.MIN_VALUE, new DBDate("su ").getTime());
    }
}
