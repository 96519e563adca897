/*
 * Checks two StringUtils helpers against fixed expected strings.
 */
package utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void urlEncodeKeepsTheUrlAndEncodesWhatItCannotHold() {
        // Spaces become %20 and é its UTF-8 bytes, while URL delimiters and the existing %41 stay
        // unchanged.
        assertEquals("http://host:8765/music/my%20song%C3%A9.mp3?a=1&b=%41",
                StringUtils.URLEncode("http://host:8765/music/my song\u00e9.mp3?a=1&b=%41"));
    }

    @Test
    public void replaceReplacesEveryOccurrence() {
        // The double space yields two %20, so adjacent matches are each replaced.
        assertEquals("a%20b%20%20c", StringUtils.replace("a b  c", " ", "%20"));
        assertEquals("abc", StringUtils.replace("abc", " ", "%20"));
    }
}
