package app.theme;

/**
 * One input event for InputLogic: a key with a code point (a character), a functional key (a
 * negative key code and no code point), or a piece of text.
 */
public class KeyInput {

    /** The code point of a functional key or a text event. */
    public static final int NOT_A_CODE_POINT = -1;

    public final int codePoint;
    public final int keyCode;
    public final int x;
    public final int y;
    /** True when the key was reached by sliding from another key. */
    public final boolean isMoving;
    /** The text of a text event; null for key events. */
    public final String text;

    private KeyInput(int codePoint, int keyCode, int x, int y, boolean isMoving, String text) {
        this.codePoint = codePoint;
        this.keyCode = keyCode;
        this.x = x;
        this.y = y;
        this.isMoving = isMoving;
        this.text = text;
    }

    public static KeyInput create(int codePoint, int keyCode, int x, int y, boolean isMoving) {
        return new KeyInput(codePoint, keyCode, x, y, isMoving, null);
    }

    public static KeyInput fromText(String text, int keyCode) {
        return new KeyInput(NOT_A_CODE_POINT, keyCode, -1, -1, false, text);
    }

    /** A key that puts no character of its own: shift, delete, the switch keys. */
    public boolean isFunctional() {
        return text == null && codePoint == NOT_A_CODE_POINT;
    }

    /** The key code of a functional key, else the code point. */
    public int getCode() {
        return isFunctional() ? keyCode : codePoint;
    }
}
