/*
 * Picks the emoji source for an editor package: the Messenger source for com.facebook.orca, the
 * WhatsApp source for com.whatsapp, and otherwise the glyph-filtered source, which also covers a
 * null or empty name. An old source that already has the right type is returned as is, so callers
 * can spot a change by comparing identity.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;

public class EmojiDataSourceFactory {
    public static EmojiDataSource createDataSource(EmojiDataSource oldSource, Context context, String packageName) {
        boolean whatsApp = !TextUtils.isEmpty(packageName) && packageName.equals("com.whatsapp");
        boolean messenger = !TextUtils.isEmpty(packageName) && packageName.equals("com.facebook.orca");
        EmojiDataSource newSource = oldSource;
        if (messenger && !(oldSource instanceof MessengerEmojiSource)) {
            newSource = new MessengerEmojiSource(context);
        }
        if (whatsApp && !(newSource instanceof WhatsAppEmojiSource)) {
            newSource = new WhatsAppEmojiSource(context);
        }
        if (null == newSource || (!messenger && !whatsApp && !(newSource instanceof GlyphFilteredEmojiSource)))
            newSource = new GlyphFilteredEmojiSource(context);
        return newSource;
    }
}
