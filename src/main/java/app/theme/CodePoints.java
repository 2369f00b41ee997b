package app.theme;

/**
 * Code point helpers for key labels.
 */
public class CodePoints {
    public static int[] toCodePointArray(CharSequence text) {
        if (text == null) {
            return new int[0];
        }
        final int length = text.length();
        int[] codePoints = new int[Character.codePointCount(text, 0, length)];
        int index = 0;
        for (int i = 0; i < length; i = Character.offsetByCodePoints(text, i, 1)) {
            codePoints[index++] = Character.codePointAt(text, i);
        }
        return codePoints;
    }

    /** 1 for a single character (drawn at letter size), 2 for longer labels. */
    public static int getType(String label) {
        if (label != null && label.length() > 0 && label.codePointCount(0, label.length()) == 1) {
            return 1;
        }
        return 2;
    }
}
