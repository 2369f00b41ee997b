package app.theme;

/**
 * Colour helpers for the theme classes.
 */
public class ColorUtil {

    /**
     * Returns color with its alpha channel replaced by alpha (0-255); the RGB part is kept.
     */
    public static int setAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
