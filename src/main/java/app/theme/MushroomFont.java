/*
 * Restyles words typed on the keyboard into decorative Unicode forms and helps delete them again.
 * A style index picks one of the replacement tables. It is either read lazily from a saved
 * preference or set directly. loadFontStyle fills the shared charMap from that table and records
 * the length and last char of its first replacement. convert then maps a word char by char, or for
 * styles 2 and 3 wraps it in marker text depending on the text around the cursor. deleteStyledChar
 * uses the recorded length and last char to remove a multi-char styled letter in one step. All
 * state is static and shared by every caller.
 */
package app.theme;

import android.content.Context;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.SimejiIME;

import java.util.HashMap;

public class MushroomFont {
    /**
     * One display string per style index, in the same order as styleTables, so index 0 is the
     * unstyled style.
     */
    public static final String[] styleNames = {"Normal",
            "[\u0332\u0305C\u0332\u0305][\u0332\u0305o\u0332\u0305][\u0332\u0305o\u0332\u0305][\u0332\u0305l\u0332\u0305]",
            "(^O^)\u2764\ufe0f\ufe0fLOL\u2764\ufe0f\ufe0f", ".\u2022\u266b\u2022Music\u2022\u266b\u2022.",
            "\u06f0\u06ea\u06ebS\u06ea\u06eb\u06f0\u06f0\u06ea\u06ebt\u06ea\u06eb\u06f0\u06f0\u06ea\u06eba\u06ea\u06eb\u06f0\u06f0\u06ea\u06ebr\u06ea\u06eb\u06f0",
            "C\u032e\u032eu\u032e\u032et\u032ee\u032e\u032e", "S\u033em\u033ee\u033el\u033el\u033ey\u033e\u033e",
            "\u24e6\u24d7\u24d8\u24e3\u24d4", "\u0259s\u0279\u0259\u028c\u0259\u0279",
            "\u1e1f!\u053b\u1e19\u03c9\u273a\u053b\u043a"};
    /**
     * Alternating source char and replacement. The first replacement is seven chars long, so
     * selecting style 1 gives styleMarkLength 7 and a deletion removes seven chars at once.
     */
    private static final String[] underlineCharMap = {"q", "[\u0332\u0305q\u0332\u0305]", "w", "[\u0332\u0305w\u0332\u0305]", "e",
            "[\u0332\u0305e\u0332\u0305]", "r", "[\u0332\u0305r\u0332\u0305]", "t", "[\u0332\u0305t\u0332\u0305]", "y",
            "[\u0332\u0305y\u0332\u0305]", "u", "[\u0332\u0305u\u0332\u0305]", "i", "[\u0332\u0305i\u0332\u0305]", "o",
            "[\u0332\u0305o\u0332\u0305]", "p", "[\u0332\u0305p\u0332\u0305]", "a", "[\u0332\u0305a\u0332\u0305]", "s",
            "[\u0332\u0305s\u0332\u0305]", "d", "[\u0332\u0305d\u0332\u0305]", "f", "[\u0332\u0305f\u0332\u0305]", "g",
            "[\u0332\u0305g\u0332\u0305]", "h", "[\u0332\u0305h\u0332\u0305]", "j", "[\u0332\u0305j\u0332\u0305]", "k",
            "[\u0332\u0305k\u0332\u0305]", "l", "[\u0332\u0305l\u0332\u0305]", "z", "[\u0332\u0305z\u0332\u0305]", "x",
            "[\u0332\u0305x\u0332\u0305]", "c", "[\u0332\u0305c\u0332\u0305]", "v", "[\u0332\u0305v\u0332\u0305]", "b",
            "[\u0332\u0305b\u0332\u0305]", "n", "[\u0332\u0305n\u0332\u0305]", "m", "[\u0332\u0305m\u0332\u0305]", "Q",
            " [\u0332\u0305Q\u0332\u0305]", "W", "[\u0332\u0305W\u0332\u0305]", "E", "[\u0332\u0305E\u0332\u0305]", "R",
            "[\u0332\u0305R\u0332\u0305]", "T", "[\u0332\u0305T\u0332\u0305]", "Y", "[\u0332\u0305Y\u0332\u0305]", "U",
            "[\u0332\u0305U\u0332\u0305]", "I", "[\u0332\u0305I\u0332\u0305]", "O", "[\u0332\u0305O\u0332\u0305]", "P",
            "[\u0332\u0305P\u0332\u0305]", "A", "[\u0332\u0305A\u0332\u0305]", "S", "[\u0332\u0305S\u0332\u0305]", "D",
            "[\u0332\u0305D\u0332\u0305]", "F", "[\u0332\u0305F\u0332\u0305]", "G", "[\u0332\u0305G\u0332\u0305]", "H",
            "[\u0332\u0305H\u0332\u0305]", "J", "[\u0332\u0305J\u0332\u0305]", "K", "[\u0332\u0305K\u0332\u0305]", "L",
            "[\u0332\u0305L\u0332\u0305]", "Z", "[\u0332\u0305Z\u0332\u0305]", "X", "[\u0332\u0305X\u0332\u0305]", "C",
            "[\u0332\u0305C\u0332\u0305]", "V", "[\u0332\u0305V\u0332\u0305]", "B", "[\u0332\u0305B\u0332\u0305]", "N",
            "[\u0332\u0305N\u0332\u0305]", "M", "[\u0332\u0305M\u0332\u0305]", "1", "[\u0332\u03051\u0332\u0305]", "2",
            "[\u0332\u03052\u0332\u0305]", "3", "[\u0332\u03053\u0332\u0305]", "4", "[\u0332\u03054\u0332\u0305]", "5",
            "[\u0332\u03055\u0332\u0305]", "6", "[\u0332\u03056\u0332\u0305]", "7", "[\u0332\u03057\u0332\u0305]", "8",
            "[\u0332\u03058\u0332\u0305]", "9", "[\u0332\u03059\u0332\u0305]", "0", "[\u0332\u03050\u0332\u0305]"};
    /**
     * Same pair layout for style 4, with a seven-char first replacement. There are no digit keys
     * here, so digits pass through convert unchanged.
     */
    private static final String[] wrappedCharMap = {"q", "\u06f0\u06ea\u06ebq\u06ea\u06eb\u06f0", "w",
            "\u06f0\u06ea\u06ebw\u06ea\u06eb\u06f0", "e", "\u06f0\u06ea\u06ebe\u06ea\u06eb\u06f0", "r",
            "\u06f0\u06ea\u06ebr\u06ea\u06eb\u06f0", "t", "\u06f0\u06ea\u06ebt\u06ea\u06eb\u06f0", "y",
            "\u06f0\u06ea\u06eby\u06ea\u06eb\u06f0", "u", "\u06f0\u06ea\u06ebu\u06ea\u06eb\u06f0", "i",
            "\u06f0\u06ea\u06ebi\u06ea\u06eb\u06f0", "o", "\u06f0\u06ea\u06ebo\u06ea\u06eb\u06f0", "p",
            "\u06f0\u06ea\u06ebp\u06ea\u06eb\u06f0", "a", "\u06f0\u06ea\u06eba\u06ea\u06eb\u06f0", "s",
            "\u06f0\u06ea\u06ebs\u06ea\u06eb\u06f0", "d", "\u06f0\u06ea\u06ebd\u06ea\u06eb\u06f0", "f",
            "\u06f0\u06ea\u06ebf\u06ea\u06eb\u06f0", "g", "\u06f0\u06ea\u06ebg\u06ea\u06eb\u06f0", "h",
            "\u06f0\u06ea\u06ebh\u06ea\u06eb\u06f0", "j", "\u06f0\u06ea\u06ebj\u06ea\u06eb\u06f0", "k",
            "\u06f0\u06ea\u06ebk\u06ea\u06eb\u06f0", "l", "\u06f0\u06ea\u06ebl\u06ea\u06eb\u06f0", "z",
            "\u06f0\u06ea\u06ebz\u06ea\u06eb\u06f0", "x", "\u06f0\u06ea\u06ebx\u06ea\u06eb\u06f0", "c",
            "\u06f0\u06ea\u06ebc\u06ea\u06eb\u06f0", "v", "\u06f0\u06ea\u06ebv\u06ea\u06eb\u06f0", "b",
            "\u06f0\u06ea\u06ebb\u06ea\u06eb\u06f0", "n", "\u06f0\u06ea\u06ebn\u06ea\u06eb\u06f0", "m",
            "\u06f0\u06ea\u06ebm\u06ea\u06eb\u06f0", "Q", "\u06f0\u06ea\u06ebQ\u06ea\u06eb\u06f0", "W",
            "\u06f0\u06ea\u06ebW\u06ea\u06eb\u06f0", "E", "\u06f0\u06ea\u06ebE\u06ea\u06eb\u06f0", "R",
            "\u06f0\u06ea\u06ebR\u06ea\u06eb\u06f0", "T", "\u06f0\u06ea\u06ebT\u06ea\u06eb\u06f0", "Y",
            "\u06f0\u06ea\u06ebY\u06ea\u06eb\u06f0", "U", "\u06f0\u06ea\u06ebU\u06ea\u06eb\u06f0", "I",
            "\u06f0\u06ea\u06ebI\u06ea\u06eb\u06f0", "O", "\u06f0\u06ea\u06ebO\u06ea\u06eb\u06f0", "P",
            "\u06f0\u06ea\u06ebP\u06ea\u06eb\u06f0", "A", "\u06f0\u06ea\u06ebA\u06ea\u06eb\u06f0", "S",
            "\u06f0\u06ea\u06ebS\u06ea\u06eb\u06f0", "D", "\u06f0\u06ea\u06ebD\u06ea\u06eb\u06f0", "F",
            "\u06f0\u06ea\u06ebF\u06ea\u06eb\u06f0", "G", "\u06f0\u06ea\u06ebG\u06ea\u06eb\u06f0", "H",
            "\u06f0\u06ea\u06ebH\u06ea\u06eb\u06f0", "J", "\u06f0\u06ea\u06ebJ\u06ea\u06eb\u06f0", "K",
            "\u06f0\u06ea\u06ebK\u06ea\u06eb\u06f0", "L", "\u06f0\u06ea\u06ebL\u06ea\u06eb\u06f0", "Z",
            "\u06f0\u06ea\u06ebZ\u06ea\u06eb\u06f0", "X", "\u06f0\u06ea\u06ebX\u06ea\u06eb\u06f0", "C",
            "\u06f0\u06ea\u06ebC\u06ea\u06eb\u06f0", "V", "\u06f0\u06ea\u06ebV\u06ea\u06eb\u06f0", "B",
            "\u06f0\u06ea\u06ebB\u06ea\u06eb\u06f0", "N", "\u06f0\u06ea\u06ebN\u06ea\u06eb\u06f0", "M",
            "\u06f0\u06ea\u06ebM\u06ea\u06eb\u06f0"};
    /**
     * The first replacement is the letter plus two marks, three chars, so style 5 deletes three
     * chars per styled letter. Only the first pair sets that length, even where other entries
     * differ.
     */
    private static final String[] doubleUnderlineCharMap = {"q", "q\u032e\u032e", "w", "w\u032e\u032e", "e", "e\u032e\u032e", "r",
            "r\u032e\u032e", "t", "t\u032e\u032e", "y", "y\u032e\u032e", "u", "u\u032e\u032e", "i", "i\u032e\u032e",
            "o", "o\u032e\u032e", "p", "p\u032e\u032e", "a", "a\u032e\u032e", "s", "s\u032e\u032e", "d",
            "d\u032e\u032e", "f", "f\u032e\u032e", "g", "g\u032e\u032e", "h", "\u1e2b", "j", "j\u032e\u032e", "k",
            "k\u032e\u032e", "l", "l\u032e\u032e", "z", "z\u032e\u032e", "x", "x\u032e\u032e", "c", "c\u032e\u032e",
            "v", "v\u032e\u032e", "b", "b\u032e\u032e", "n", "n\u032e\u032e", "m", "m\u032e\u00a0\u032e", "Q",
            "Q\u032e\u032e", "W", "W\u032e\u032e", "E", "E\u032e\u032e", "R", "R\u032e\u032e", "T", "T\u032e\u032e",
            "Y", "Y\u032e\u032e", "U", "U\u032e\u032e", "I", "I\u032e\u032e", "O", "O\u032e\u032e", "P",
            "P\u032e\u032e", "A", "A\u032e\u032e", "S", "S\u032e\u032e", "D", "D\u032e\u032e", "F", "F\u032e\u032e",
            "G", "G\u032e\u032e", "H", "\u1e2a", "J", "J\u032e\u032e", "K", "K\u032e\u032e", "L", "L\u032e\u032e", "Z",
            "Z\u032e\u032e", "X", "X\u032e\u032e", "C", "C\u032e\u032e", "V", "V\u032e\u032e", "B", "B\u032e\u032e",
            "N", "N\u032e\u032e", "M", "M\u032e\u00a0"};
    /**
     * Each replacement is the letter plus one mark, so style 6 gets styleMarkLength 2.
     */
    private static final String[] overlineCharMap = {"q", "q\u033e", "w", "w\u033e", "e", "e\u033e", "r", "r\u033e", "t", "t\u033e",
            "y", "y\u033e", "u", "u\u033e", "i", "i\u033e", "o", "o\u033e", "p", "p\u033e", "a", "a\u033e", "s",
            "s\u033e", "d", "d\u033e", "f", "f\u033e", "g", "g\u033e", "h", "h\u033e", "j", "j\u033e", "k", "k\u033e",
            "l", "l\u033e", "z", "z\u033e", "x", "x\u033e", "c", "c\u033e", "v", "v\u033e", "b", "b\u033e", "n",
            "n\u033e", "m", "m\u033e", "Q", "Q\u033e", "W", "W\u033e", "E", "E\u033e", "R", "R\u033e", "T", "T\u033e",
            "Y", "Y\u033e", "U", "U\u033e", "I", "I\u033e", "O", "O\u033e", "P", "P\u033e", "A", "A\u033e", "S",
            "S\u033e", "D", "D\u033e", "F", "F\u033e", "G", "G\u033e", "H", "H\u033e", "J", "J\u033e", "K", "K\u033e",
            "L", "L\u033e", "Z", "Z\u033e", "X", "X\u033e", "C", "C\u033e", "V", "V\u033e", "B", "B\u033e", "N",
            "N\u033e", "M", "M\u033e"};
    /**
     * Replacements are single chars, so styleMarkLength stays 1 and deleteStyledChar never acts
     * for style 7. Upper case, lower case and digits all have keys, which is why convert does not
     * lowercase for this style.
     */
    private static final String[] circledCharMap = {"q", "\u24e0", "w", "\u24e6", "e", "\u24d4", "r", "\u24e1", "t", "\u24e3", "y",
            "\u24e8", "u", "\u24e4", "i", "\u24d8", "o", "\u24de", "p", "\u24df", "a", "\u24d0", "s", "\u24e2", "d",
            "\u24d3", "f", "\u24d5", "g", "\u24d6", "h", "\u24d7", "j", "\u24d9", "k", "\u24da", "l", "\u24db", "z",
            "\u24e9", "x", "\u24e7", "c", "\u24d2", "v", "\u24e5", "b", "\u24d1", "n", "\u24dd", "m", "\u24dc", "A",
            "\u24b6", "B", "\u24b7", "C", "\u24b8", "D", "\u24b9", "E", "\u24ba", "F", "\u24bb", "G", "\u24bc", "H",
            "\u24bd", "I", "\u24be", "J", "\u24bf", "K", "\u24c0", "L", "\u24c1", "M", "\u24c2", "N", "\u24c3", "O",
            "\u24c4", "P", "\u24c5", "Q", "\u24c6", "R", "\u24c7", "S", "\u24c8", "T", "\u24c9", "U", "\u24ca", "V",
            "\u24cb", "W", "\u24cc", "X", "\u24cd", "Y", "\u24ce", "Z", "\u24cf", "1", "\u2460", "2", "\u2461", "3",
            "\u2462", "4", "\u2463", "5", "\u2464", "6", "\u2465", "7", "\u2466", "8", "\u2467", "9", "\u2468", "0",
            "\u24ea"};
    /**
     * Only lowercase keys, so convert lowercases the word first for style 8. Swapped pairs such as
     * p and d are listed in both directions. Each input char is looked up once, so a char is never
     * swapped back. Some keys map to themselves.
     */
    private static final String[] flippedCharMap = {"m", "\u026f", "n", "u", "b", "q", "v", "\u028c", "c", "\u0254", "x", "x", "z",
            "z", "l", "l", "k", "\u029e", "j", "\u027e", "h", "\u0265", "g", "\u0183", "f", "\u025f", "d", "p", "s",
            "s", "a", "\u0250", "p", "d", "o", "o", "i", "\u0131", "u", "n", "y", "\u028e", "t", "\u0287", "r",
            "\u0279", "e", "\u01dd", "w", "\u028d", "q", "b"};
    /**
     * Lowercase keys only with one-char replacements, so style 9 also lowercases first and keeps
     * styleMarkLength 1.
     */
    private static final String[] symbolCharMap = {"q", "\u01ed", "w", "\u03c9", "e", "\u1e19", "r", "\u053b", "t", "\u0442", "y",
            "\u028f", "u", "\u1e73", "i", "!", "o", "\u273a", "p", "\u2118", "a", "\u1fb0", "s", "\u1e67", "d",
            "\u056a", "f", "\u1e1f", "g", "\u2761", "h", "\u210f", "j", "\u2669", "k", "\u043a", "l", "\u2113", "z",
            "\u2128", "x", "\u2718", "c", "\u1e09", "v", "\u1e7d", "b", "\u266d", "n", "\u2135", "m", "\u054a"};
    // Indexed by font style; each table holds alternating source/replacement pairs
    private static final String[][] styleTables = {null, underlineCharMap, null, null, wrappedCharMap, doubleUnderlineCharMap, overlineCharMap, circledCharMap, flippedCharMap, symbolCharMap};
    /**
     * Written by loadFontStyle and read by convert. It is cleared only when the new style has a
     * table, so after switching to style 0, 2 or 3 it keeps the earlier entries, which convert
     * does not consult for those styles.
     */
    private static final HashMap<String, String> charMap = new HashMap<>();
    /**
     * -1 means no style is loaded yet; the first convert call loads the saved one.
     */
    private static int fontStyle = -1;
    /**
     * Left by convert after wrapping a word in style 2 or 3, and held until
     * consumePendingPrefixLength reads it and resets it to 0.
     */
    private static int pendingPrefixLength = 0;
    /**
     * Length of the current style's first replacement; 1 for styles without a table.
     */
    private static int styleMarkLength = 1;
    /**
     * Last char of that first replacement, or empty for styles without a table, which no single
     * char can equal.
     */
    private static String styleSuffix = "";

    public static void loadFontStyle() {
        // Reads the saved style with 0 as the default, so nothing saved means unstyled.
        loadFontStyle(MainProcessPrefs.getInt3(IMEManager.app, "key_candidatemushroom_font", 0));
    }

    /**
     * type must be 0 to 9; any other value indexes past styleTables and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void loadFontStyle(int type) {
        // Reset first so styles with a null table end up with length 1 and no suffix.
        styleSuffix = "";
        styleMarkLength = 1;
        fontStyle = type;
        String[] styleTable = styleTables[fontStyle];
        if (styleTable != null) {
            // For style 6 the first replacement is two chars, so styleMarkLength becomes 2 and
            // styleSuffix holds its second char.
            styleMarkLength = styleTable[1].length();
            styleSuffix = styleTable[1].substring(styleTable[1].length() - 1);
            charMap.clear();
            int i = 0;
            // Reads the table two entries at a time as key then value, so every table must have
            // even length. With a repeated key, the later pair wins.
            while (i < styleTable.length) {
                int i2 = i + 1;
                HashMap<String, String> hashMap = charMap;
                int i3 = i2 + 1;
                hashMap.put(styleTable[i], styleTable[i2]);
                i = i3;
            }
        }
    }

    public static void resetSavedFont(Context context) {
        // Writes 0 only when the stored value differs. The in-memory fontStyle is untouched until
        // the style is next loaded.
        if (MainProcessPrefs.getInt3(context, "key_candidatemushroom_font", 0) != 0) {
            MainProcessPrefs.putInt3(context, "key_candidatemushroom_font", 0);
        }
    }

    public static void clearFontStyle() {
        // Only the index changes; charMap, styleSuffix and styleMarkLength keep the old style's
        // values. deleteStyledChar checks for style 0 before using them.
        fontStyle = 0;
    }

    /**
     * Returns the word restyled for the current style, or the word unchanged for style 0 or when a
     * wrapping style decides not to wrap.
     */
    public static String convert(String word) {
        // Lazy load so the first conversion uses the saved preference.
        if (fontStyle == -1) {
            loadFontStyle();
        }
        switch (fontStyle) {
            case 0:
                break;
            case 1:
            case 4:
            case 5:
            case 6:
            // Reached for styles 1, 4, 5 and 6. Each UTF-16 unit is looked up on its own and kept
            // as is when unmapped. Halves of a surrogate pair are never keys, so emoji pass
            // through. With style 6, "a1" becomes "a" plus its mark, then "1" unchanged.
            default:
                String convertWord = "";
                for (int i = 0; i < word.length(); i++) {
                    String c = word.substring(i, i + 1);
                    String con = charMap.get(c);
                    convertWord += con == null ? c : con;
                }
                word = convertWord;
                break;
            case 2: {
                // Fetches text on both sides of the cursor with 48 as the requested length; a null
                // result becomes "" so the splits below still work.
                String validPrefix = toStringSafe(InputViewController.getInstance().getIme().getComposingController().getTextBeforeCursor(48, 0));
                String validSuffix = toStringSafe(InputViewController.getInstance().getIme().getComposingController().getTextAfterCursor(48, 0));
                String[] prefixLines = validPrefix.split("\n");
                String[] afterLines = validSuffix.split("\n");
                // bl is true when the last line before the cursor, trimmed, lacks the opening
                // marker. It is false when that marker is present or when split returned no lines,
                // which happens for text made only of newlines.
                boolean bl = prefixLines.length <= 0 || prefixLines[prefixLines.length - 1].trim().contains("(^O^)\u2764") ? false : true;
                // The word is wrapped when the first line after the cursor lacks the closing char,
                // or else when bl holds. In an empty field both sides split to [""], so the word
                // is wrapped. Between an existing opener and closer, both checks fail and the word
                // is left plain.
                boolean bl2 = afterLines.length <= 0 || afterLines[0].trim().contains("\u2764") ? bl : true;
                if (bl2) {
                    word = "(^O^)\u2764" + word + "\u2764";
                    // Left for consumePendingPrefixLength; nothing in this method uses it.
                    pendingPrefixLength = 1;
                    break;
                }
                break;
            }
            case 3: {
                String suffix0 = toStringSafe(InputViewController.getInstance().getIme().getComposingController().getTextBeforeCursor(48, 0));
                String suffix1 = toStringSafe(InputViewController.getInstance().getIme().getComposingController().getTextAfterCursor(48, 0));
                String[] suffixes0 = suffix0.split("\n");
                String[] suffixes1 = suffix1.split("\n");
                // Same test as style 2, using the Music opening marker on the line before the
                // cursor.
                boolean bl = suffixes0.length <= 0 || suffixes0[suffixes0.length - 1].trim().contains(".\u2022\u266b\u2022") ? false : true;
                // And the closing marker on the first line after the cursor.
                boolean bl2 = suffixes1.length <= 0 || suffixes1[0].trim().contains("\u2022\u266b\u2022.") ? bl : true;
                if (bl2) {
                    word = ".\u2022\u266b\u2022" + word + "\u2022\u266b\u2022.";
                    // 4 equals the char count of the opening marker added on the line above.
                    pendingPrefixLength = 4;
                    break;
                }
                break;
            }
            case 7:
            case 8:
            case 9:
                String convertWord2 = "";
                // For styles 8 and 9 the whole word is lowercased first, so uppercase input goes
                // through the lowercase entries and any unmapped char comes out lowercase.
                String lowercase = fontStyle == 7 ? word : word.toLowerCase();
                for (int i2 = 0; i2 < lowercase.length(); i2++) {
                    String c2 = lowercase.substring(i2, i2 + 1);
                    String con2 = charMap.get(c2);
                    convertWord2 += con2 == null ? c2 : con2;
                }
                word = convertWord2;
                break;
        }
        return word;
    }

    public static void setFontStyle(int type) {
        loadFontStyle(type);
    }

    public static int getFontStyle() {
        return fontStyle;
    }

    /**
     * Read-and-clear, so a second call returns 0 until convert wraps another word.
     */
    public static int consumePendingPrefixLength() {
        int rtn = pendingPrefixLength;
        pendingPrefixLength = 0;
        return rtn;
    }

    // Length of one styled character when the given text ends with the style's mark
    public static int getStyledCharLength(String suffix) {
        // Exact match of the whole string against the last char of the first replacement. For
        // style 1 a trailing "]" gives 7; any other text gives 1.
        return suffix.equals(styleSuffix) ? styleMarkLength : 1;
    }

    private static String toStringSafe(CharSequence cs) {
        // Turns null into "" so callers can split without a null check.
        return cs != null ? cs.toString() : "";
    }

    // Deletes a whole styled character before the cursor; returns true if it did
    public static boolean deleteStyledChar() {
        SimejiIME ime;
        TextBuffer buffer;
        InputLogic inputLogic;
        int keyCode;
        // Acts only when suggestions are enabled, a style other than 0 is set, the IME, buffer and
        // input session exist, no word is being composed, and there is a code point before the
        // cursor (-1 means none).
        if (SuggestionPolicy.isSuggestionsEnabled() && getFontStyle() != 0 && (ime = InputViewController.getInstance().getIme()) != null && (buffer = ime.getComposingController()) != null && (inputLogic = ime.getInputSession()) != null && !inputLogic.mComposer.isComposingWord() && (keyCode = buffer.getCodePointBeforeCursor()) != -1) {
            // The cast to char keeps only the low 16 bits, so a supplementary code point is
            // compared by that truncated value.
            int length = getStyledCharLength("" + ((char) keyCode));
            if (length > 1) {
                // Passes the whole styled-letter length as the count before the cursor, so one
                // backspace removes, for style 5, all three chars.
                buffer.deleteSurroundingText(length, 0);
                InputEventListener mKeyboardSwitcher = inputLogic.getEventListener();
                if (mKeyboardSwitcher != null) {
                    // Notifies the listener when one exists; true is returned either way because
                    // the text was already deleted.
                    mKeyboardSwitcher.onUpdate();
                    return true;
                }
                return true;
            }
        }
        // false means this method deleted nothing.
        return false;
    }

    /**
     * Returns the code point ending at length in beforeText, or -1 when length is 0.
     */
    public static int getCodePointBefore(String beforeText, int length) {
        int codePoint = -1;
        // For style 1, when more than two chars precede and the one at the end is not a space, it
        // looks two chars further back. With length 7 it returns the code point ending at index 5
        // instead of 7.
        if (getFontStyle() == 1 && length > 2 && 32 != Character.codePointBefore(beforeText, length)) {
            if (length != 0) {
                codePoint = Character.codePointBefore(beforeText, length - 2);
            }
        } else if (length != 0) {
            codePoint = Character.codePointBefore(beforeText, length);
        }
        return codePoint;
    }
}
