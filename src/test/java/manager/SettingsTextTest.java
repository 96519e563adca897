/*
 * Checks the line rules of the settings text parser: comment lines, values containing '=', and a
 * last line without a newline. Also checks that an unknown language leaves the labels unset, and
 * that setting a key again moves it to the end of the properties.
 */
package manager;

import static org.junit.Assert.*;

import dataholder.Properties;

import java.util.Vector;

import org.junit.Test;

public class SettingsTextTest {

    @Test
    public void theFirstAndLastLinesCommentsAndValuesWithEqualsFollowTheParserRules() {
        PropertyManager pm = new PropertyManager();
        pm.getPropertiesFromString("first=1\n# second=2\nremote=http://host/play?url=\nthird=3");
        assertEquals("1", pm.getProperty("first"));
        // The '#' line is a comment, so neither the whole key nor the text after '#' is stored.
        assertNull(pm.getProperty("# second"));
        assertNull(pm.getProperty(" second"));
        // The value keeps its own '=' characters, so a line is split only at its first '='.
        assertEquals("http://host/play?url=", pm.getProperty("remote"));
        assertEquals("3", pm.getProperty("third")); // the last line needs no newline
    }

    @Test
    public void aMissingLanguageFileLeavesTheLabelsNull() {
        PropertyManager pm = new PropertyManager();
        // No language file exists for "xx", so LanguageManager leaves COMMAND_OK null rather than
        // failing.
        pm.getPropertiesFromString("language=xx\n");
        assertNull(new LanguageManager(pm).COMMAND_OK);
    }

    @Test
    public void settingAKeyAgainReplacesItsValueAndMovesItToTheEnd() {
        Properties p = new Properties();
        p.setProperty("a", "1");
        p.setProperty("b", "2");
        p.setProperty("a", "3");
        Vector v = p.convertToVector();
        assertEquals(2, v.size());
        // The older entry for "a" is dropped and the new one is appended, so "b" now comes first.
        assertEquals("b=2", v.elementAt(0));
        assertEquals("a=3", v.elementAt(1));
        assertEquals("3", p.getProperty("a"));
    }
}
