package app.theme;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Subtype ids in the keyboard's subtype XML are read with HexParser (SubtypeXmlParser). */
public class HexParserTest {

    @Test
    public void parsesWithAndWithoutPrefixAndWholeWord() {
        assertEquals(31, HexParser.parseHex("0x1F"));
        assertEquals(0xabc, HexParser.parseHex("ABC"));
        assertEquals(-1, HexParser.parseHex("ffffffff"));
        assertEquals(0, HexParser.parseHex(""));
    }

    @Test
    public void invalidDigitCountsAsZero() {
        assertEquals(0x1f, HexParser.parseHex("1g") + 0xf);
    }
}
