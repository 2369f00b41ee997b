/*
 * Turns attribute strings into int or boolean values, falling back to the caller's default for
 * null or unreadable text; the to* methods only delegate to the parse* ones.
 */
package app.theme;

/**
 * Safe parsing of attribute values: null, empty or malformed text gives the default.
 */
public class ParseUtils {

    public static int parseInt(String value, int defValue) {
        if (value == null) {
            return defValue;
        }
        try {
            // Trimming lets " 12 " parse as 12; a number past int's range also throws
            // NumberFormatException and so yields the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static boolean parseBoolean(String value, boolean defValue) {
        if (value == null) {
            return defValue;
        }
        // Only "true" or "false", in any letter case, count; "1" or "yes" give the default.
        String v = value.trim();
        if ("true".equalsIgnoreCase(v)) {
            return true;
        }
        if ("false".equalsIgnoreCase(v)) {
            return false;
        }
        return defValue;
    }

    public static int toInt(String value, int defValue) {
        return parseInt(value, defValue);
    }

    public static boolean toBoolean(String value, boolean defValue) {
        return parseBoolean(value, defValue);
    }
}
