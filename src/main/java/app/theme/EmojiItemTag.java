package app.theme;

/**
 * Tag of an emoji grid cell. key is the base emoji (the history and popup key), resolved is what
 * a tap commits (the base or a chosen skin-tone variant), and moreVisible marks a cell that has
 * tone variants and shows the more indicator.
 */
public class EmojiItemTag {
    public final String key;
    public final String resolved;
    public final boolean moreVisible;

    public EmojiItemTag(String key, String resolved, boolean moreVisible) {
        this.key = key;
        this.resolved = resolved;
        this.moreVisible = moreVisible;
    }
}
