package app.theme;

/**
 * Names of the key sounds of a custom skin, one per key kind (KeyboardTheme and AssetTheme answer
 * the keyboard/*_sound items from it).
 */
public class SoundSet {
    public String keySound;
    public String spaceBarKeySound;
    public String deleteKeySound;
    public String shiftKeySound;
    public String enterKeySound;
    public String emojiKeySound;
    public String functionKeySound;
    public String symbolKeySound;
}
