/*
 * Checks FindEngine.find over both bytes and strings, forwards and backwards, with the whole-word
 * and match-case options, mostly with matches at the start or end of the text. Each expected value
 * is the offset where the match starts, or -1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The searches behind Find Next and Find Previous, and behind inquiries' string terms. */
public class FindEngineTest {

    static int find(String text, String what, boolean isForwards, boolean isWords, boolean isMatchCase) {
        // Searches the whole text, from offset 0 to its length. The texts are ASCII, so bytes and
        // chars line up.
        return FindEngine.find(text.getBytes(), what, 0, text.length(), isForwards, isWords, isMatchCase);
    }

    @Test public void matchesAtTheEndsOfTheText() {
        for (boolean isMatchCase : new boolean[] { true, false }) {
            assertEquals(0, find("noon", "noon", true, false, isMatchCase));
            assertEquals(0, find("noon", "noon", false, true, isMatchCase));
            // Whole-word search skips "noon" inside "noonish" at offset 3 and finds the standalone
            // word at 11.
            assertEquals(11, find("at noonish noon", "noon", true, true, isMatchCase));
            assertEquals(8, find("at noon noon", "noon", false, false, isMatchCase));
            assertEquals(3, find("at noonish", "noon", false, false, isMatchCase));
            // Backwards with whole words, "at noonish" has no match, since its only "noon" is part
            // of a longer word.
            assertEquals(-1, find("at noonish", "noon", false, true, isMatchCase));
            assertEquals(3, find("at noon noonish", "noon", false, true, isMatchCase));
        }
        assertEquals(-1, find("at noon", "Noon", true, false, true));
        assertEquals(3, find("at Noon", "noon", false, false, false));
        // With a start position of 7, the text's length, a backward search ignoring case finds
        // offset 3. From position 3 in "Noon", the match starting at 0 is still returned.
        assertEquals(3, FindEngine.find("at Noon", "noon", 7, false, false, false));
        assertEquals(0, FindEngine.find("Noon", "noon", 3, false, false, false));
        assertEquals(3, FindEngine.find("at noon", "noon", 7, false, false, true));
    }
}
