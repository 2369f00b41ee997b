package app.theme;

/**
 * Where and how long the enlarged preview of a pressed key is shown: its offset above the key,
 * its height and how long it stays after the release.
 */
public class KeyPreviewParams {
    public int offset;
    public int lingerTimeout;
    private int height;

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
