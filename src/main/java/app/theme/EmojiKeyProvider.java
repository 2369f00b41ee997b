/*
 * Acts both as the factory for emoji keys and as a row-switch handler that asks its callback to
 * show an emoji row. A press of the matching code fires the callback only when EmojiManager has a
 * cached emoji set and a callback is set. The provider passes itself as the factory for that row.
 */
package app.theme;

import android.content.res.TypedArray;

import com.android.inputmethod.keyboard.Key;
import com.keyboard.lezhuan.R;

public class EmojiKeyProvider implements KeyFactory, RowSwitchKeyHandler {
    private int code;
    private int rowXml;
    private Callback callback;

    public EmojiKeyProvider(int code, int rowXml) {
        this.code = code;
        this.rowXml = rowXml;
    }

    @Override
    public void onKeyPress(int code) {
        if (code == this.code) {
            if (hasEmojis() && callback != null) {
                // Passing this lets the receiver build the row's keys as EmojiKey instances.
                callback.onKeySelected(this.code, rowXml, this);
            }
        }
    }

    @Override
    public boolean consume(int code) {
        // Never claims a key, so a composite handler goes on to ask the next one.
        return false;
    }

    @Override
    public void onKeyRelease(int code) {

    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Key createKey(String label, TypedArray keyAttrs, KeyStyle keyStyle, KeyboardParams params, KeyboardRow row) {
        return new EmojiKey(label, keyAttrs, keyStyle, params, row);
    }

    public static boolean hasEmojis() {
        return EmojiManager.getEmojis() != null;
    }

    /**
     * Matches code 0 and uses the emoji row layout resource.
     */
    public static RowSwitchKeyHandler createEmojiRow() {
        return new EmojiKeyProvider(0, R.xml.rowkeys_emoji_row);
    }
}
