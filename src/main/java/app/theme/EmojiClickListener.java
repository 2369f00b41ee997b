/*
 * Callback given the tapped view and two strings when an emoji is picked.
 */
package app.theme;

import android.view.View;

public interface EmojiClickListener {
    void onEmojiClick(View v, String item, String key);
}
