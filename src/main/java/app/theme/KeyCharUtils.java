/*
 * Classifies integer key codes and Unicode code points. keyName turns a code into a readable name,
 * the predicates test membership in fixed sets of function-key codes or characters, and three
 * string checks walk a string's code points and return true unless they find a forbidden pattern.
 * isWordChar combines a few fixed rules with the word-separator set from an InputContext. Every
 * method is static and none keeps state.
 */
package app.theme;

import android.text.TextUtils;

public final class KeyCharUtils {

    /**
     * Negative codes are not valid characters; keyName gives many of them function names, such as
     * shift for -1 and delete for -5.
     */
    public static boolean isValidCode(int code) {
        return (code >= 0);
    }

    /**
     * Everything from space (32) upward counts as printable, so control characters such as tab and
     * newline, and every negative code, do not.
     */
    public static boolean isPrintableCode(int code) {
        return (code >= ' ');
    }

    public static String keyName(int code) {
        String name = "";
        // Named cases are checked before the default formatting, so tab, newline and space get
        // names instead of escape strings.
        switch (code) {
            case -1:
                name = "shift";
                break;
            case -2:
                name = "capslock";
                break;
            case -3:
                name = "symbol";
                break;
            case -4:
                name = "text";
                break;
            case -5:
                name = "delete";
                break;
            case -12:
                name = "shiftEnter";
                break;
            case ' ':
                name = "space";
                break;
            case '\t':
                name = "tab";
                break;
            case '\n':
                name = "enter";
                break;
            case -10:
                name = "languageSwitch";
                break;
            case -8:
                name = "actionNext";
                break;
            case -9:
                name = "actionPrevious";
                break;
            case -14:
                name = "alpha";
                break;
            case -6:
                name = "settings";
                break;
            case -11:
                name = "emoji";
                break;
            case -7:
                name = "shortcut";
                break;
            case -15:
                name = "unspec";
                break;
            case -46:
                name = "key_back_keyboard";
                break;
            case -45:
                name = "key_switch_cn_en";
                break;
            case -44:
                name = "switch_number_t9";
                break;
            default:
                if (code < ' ') {
                    name = String.format("\\u%02X", code);
                } else {
                    // Codes from 32 to 255 are written as the character itself, so 65 gives A.
                    if (code < 256) {
                        name = String.format("%c", code);
                    } else {
                        if (code < 65536) {
                            name = String.format("\\u%04X", code);
                        } else {
                            name = String.format("\\U%05X", code);
                        }
                    }
                }
                break;
        }
        return name;
    }

    /**
     * True for nine fixed negative codes; delete (-5) and the other named keys outside this list
     * return false.
     */
    public static boolean isSpecialKey(int code) {
        boolean result = false;
        if (code == -1 ||
                code == -12 ||
                code == -13 ||
                code == -3 ||
                code == -33 ||
                code == -11 ||
                code == -35 ||
                code == -2 ||
                code == -44) {
            result = true;
        }
        return result;
    }

    public static boolean isEnterKey(int code) {
        return code == '\n';
    }

    /**
     * True only for the ten consecutive codes -63 through -54; the ordinary digit characters '0'
     * to '9' return false.
     */
    public static boolean isDigitKey(int code) {
        boolean result = false;
        if (code == -63 ||
                code == -62 ||
                code == -61 ||
                code == -60 ||
                code == -59 ||
                code == -58 ||
                code == -57 ||
                code == -56 ||
                code == -55 ||
                code == -54) {
            result = true;
        }
        return result;
    }

    /**
     * Apostrophe, hyphen and tab are not boundaries here, although isSymbolChar includes all three
     * and isPunctuationChar includes the first two.
     */
    public static boolean isBoundaryChar(int code) {
        switch (code) {
            case ' ':    // ASCII SPACE
            case '\n':   // \n
            case '.':    // PERIOD
            case ',':    // COMMA
            case '\"':   // DOUBLE QUOTE
            case '!':    // EXCLAMATION MARK
            case '?':    // QUESTION MARK
            case '&':    // AMPERSAND
            case '(':    // LEFT PARENTHESIS
            case ')':    // RIGHT PARENTHESIS
            case '*':    // ASTERISK
            case '+':    // PLUS SIGN
            case '/':    // SOLIDUS
            case ':':    // COLON
            case ';':    // SEMI-COLON
            case '<':    // LESS-THAN SIGN
            case '=':    // EQUALS SIGN
            case '>':    // GREATER-THAN SIGN
            case '[':    // LEFT SQUARE BRACKET
            case ']':    // RIGHT SQUARE BRACKET
            case '{':    // LEFT CURLY BRACKET
            case '}':    // RIGHT CURLY BRACKET
            case '\u300a':   // LEFT DOUBLE ANGLE BRACKET
            case '\u300b':   // RIGHT DOUBLE ANGLE BRACKET
                return true;
            default:
                return false;
        }
    }

    /**
     * Read only by hasOnlyAllowedChars, where it works as an allow-list inside the symbol set.
     */
    private static boolean isPunctuationChar(int code) {
        switch (code) {
            case '\n':   // \n
            case '!':    // EXCLAMATION MARK
            case '\"':   // DOUBLE QUOTE
            case '&':    // AMPERSAND
            case '\'':   // APOSTROPHE
            case '(':    // LEFT PARENTHESIS
            case ')':    // RIGHT PARENTHESIS
            case ',':    // COMMA
            case '-':    // HYPHEN-MINUS
            case '.':    // PERIOD
            case ':':    // COLON
            case ';':    // SEMI-COLON
            case '?':    // QUESTION MARK
            case '*':    // ASTERISK
            case '+':
            case '[':    // LEFT SQUARE BRACKET
            case ']':    // RIGHT SQUARE BRACKET
            case 174:
            case '{':    // LEFT CURLY BRACKET
            case '|':    // VERTICAL LINE
            case '}':    // RIGHT CURLY BRACKET
            case 169:
            case '/':
            case '=':    // EQUALS SIGN
            case 8453:
            case 8482:
                return true;
            default:
                return false;
        }
    }

    /**
     * Besides punctuation, the set includes space, tab and newline, and several non-ASCII signs
     * given as literals or as numbers.
     */
    public static boolean isSymbolChar(int code) {
        switch (code) {
            case '!':     // EXCLAMATION MARK
            case '\"':   // DOUBLE QUOTE
            case '&':     // AMPERSAND
            case '\'':    // APOSTROPHE
            case '(':     // LEFT PARENTHESIS
            case ')':     // RIGHT PARENTHESIS
            case ',':     // COMMA
            case '-':     // HYPHEN-MINUS
            case '.':     // PERIOD
            case ':':     // COLON
            case ';':     // SEMI-COLON
            case '?':     // QUESTION MARK
            case '*':     // ASTERISK
            case '+':     // PLUS
            case '[':     // LEFT SQUARE BRACKET
            case ']':     // RIGHT SQUARE BRACKET
            case '{':     // LEFT CURLY BRACKET
            case '}':     // RIGHT CURLY BRACKET
            case '@':     // Commercial at (@)
            case '/':     // SOLIDUS
            case '\\':    // REVERSE SOLIDUS
            case '>':     // GREATER-THAN SIGN
            case '^':     // CIRCUMFLEX ACCENT
            case '=':     // EQUALS SIGN
            case '#':     // NUMBER SIGN
            case '%':     // PERCENT SIGN
            case '|':     // VERTICAL LINE
            case '~':     // TILDE
            case '`':     // GRAVE ACCENT
            case '\n':    // \n
            case '\t':    // \t
            case ' ':     // ASCII SPACE
            case 174:
            case 169:
            case 8482:
            case '¡':
            case '$':
            case '¢':
            case '£':
            case '¶':
            case '¥':
            case '¿':
            case '°':
            case 8710:
            case 960:
            case 215:
            case 247:
            case 8730:
            case 8226:
            case 8364:
            case 8453:
                return true;
            default:
                return false;
        }
    }

    /**
     * Otherwise defers to Character.isLetter, which accepts letters from any script, not just
     * ASCII.
     */
    public static boolean isLetterChar(int code) {
        // π is not treated as a letter
        if (960 == code) {
            return false;
        }
        return Character.isLetter(code);
    }


    /**
     * Returns false at the first code point that is a symbol but not punctuation. "a-b" passes
     * because '-' is in both sets, while "a@b" fails because '@' is only a symbol. Letters are
     * never in the symbol set, so they always pass, and an empty string returns true.
     */
    public static boolean hasOnlyAllowedChars(String str) {
        boolean isLegal = true;
        int[] cps = CodePoints.toCodePointArray((CharSequence) str);
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < cps.length; i++) {
                if (isSymbolChar(cps[i])) {
                    if (!isPunctuationChar(cps[i])) {
                        isLegal = false;
                        break;
                    }
                }
            }
        }
        return isLegal;
    }

    /**
     * A dot is allowed only as the first or last code point: ".ab." and "ab." pass and "a.b"
     * fails. A one-character string passes because its only index is both first and last.
     */
    public static boolean hasNoInnerDot(String str) {
        boolean isLegal = true;
        int[] cps = CodePoints.toCodePointArray((CharSequence) str);
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < cps.length; i++) {
                if (i != 0 && i != cps.length - 1 && '.' == cps[i]) {
                    isLegal = false;
                    break;
                }
            }
        }
        return isLegal;
    }

    /**
     * The loop visits every index, but only index 0 can fail it: "1ab" fails and "a1" passes.
     * Character.isDigit also counts non-ASCII decimal digits.
     */
    public static boolean doesNotStartWithDigit(String str) {
        boolean isLegal = true;
        int[] cps = CodePoints.toCodePointArray((CharSequence) str);
        if (!TextUtils.isEmpty(str)) {
            for (int i = 0; i < cps.length; i++) {
                if (Character.isDigit(cps[i]) && i == 0) {
                    isLegal = false;
                    break;
                }
            }
        }
        return isLegal;
    }

    /**
     * Checks run in a fixed order, and hyphen, apostrophe and 960 are accepted first. A digit is
     * accepted only when allowDigit is set and alreadyHasLetter is false, so after "abc" a
     * following 1 is rejected. Anything else is accepted unless config reports it as a word
     * separator, and config is read only in that last step.
     */
    public static boolean isWordChar(final InputContext config, int code, boolean alreadyHasLetter, boolean allowDigit) {
        boolean isLegal = false;
        do {
            if ('-' == code || '\'' == code || 960 == code) {
                isLegal = true;
                break;
            }
            if (Character.isDigit(code)) {
                if (alreadyHasLetter || !allowDigit) {
                    isLegal = false;
                    break;
                }
                isLegal = true;
                break;
            }
            if (!config.isWordSeparator(code)) {
                isLegal = true;
                break;
            }
            isLegal = false;
        } while (false);
        return isLegal;
    }


}
