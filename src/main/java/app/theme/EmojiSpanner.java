/*
 * Turns a string into a Spannable in which each emoji that the scan finds in EmojiDataProvider's
 * map is drawn by a CenteredDrawableSpan holding its bundled drawable. emojiLengthAt gives the
 * longest length an emoji at a position may have. toSpannable tries that length, then shorter
 * ones, against the map and keeps the first match. The maps must first be loaded by
 * EmojiDataProvider.initAsync, or nothing matches.
 */
package app.theme;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class EmojiSpanner {
    public static final String TAG = EmojiSpanner.class.getSimpleName();

    public static Spannable toSpannable(String text){
        if(text == null){
            return null;
        }

        Spannable result = new SpannableString(text);
        int i = 0;
        int len = text.length();
        boolean hasEmoji = false;
        while(i < len){
            // The candidate length is an upper bound. For example, a surrogate pair followed by a
            // zero width joiner gives 3, and if only the first two chars are in the map, the inner
            // loop shrinks the length to 2.
            int codePointCount = emojiLengthAt(text, i);
            if(codePointCount > 0){
                int count = codePointCount;

                String emoji = null;
                while(count > 0){
                    emoji = text.substring(i, i + count );
                    if(EmojiDataProvider.getInstance().containsEmoji(emoji)){
                        hasEmoji = true;
                        break;
                    }
                    count--;
                    emoji = null;
                }

                // emoji is non-null only when the inner loop found a match, so this test repeats
                // that result.
                if(!TextUtils.isEmpty(emoji) && EmojiDataProvider.getInstance().containsEmoji(emoji)){
                    Drawable drawable = EmojiDataProvider.getInstance().getDrawable(emoji);
                    if(drawable != null){
                        result.setSpan(new CenteredDrawableSpan(drawable), i, i + count, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        i += count ;
                    } else {
                        i += count;
                        Logs.logMessage("emoji getDrawable return null emoji:" + emoji);
                    }
                }
                else {
                    ++i;
                }
            } else {
                ++i;
            }
        }

        // Returns null rather than the plain text when no mapped emoji was found, so callers must
        // keep their original string for that case.
        return hasEmoji ? result : null;
    }

    public static boolean containsEmoji(String emoji){
        return EmojiDataProvider.getInstance().containsEmoji(emoji);
    }

    public static int emojiLengthAt(String s, int i){
        int len = s.length();
        if (i >= len) {
            return -1;
        }

        char first = s.charAt(i);
        // These single chars count as length 1 without looking at the chars that follow.
        if (first == '\u00A9' || first == '\u00AE' || (first >= '\u2000' && first <= '\u32FF')) {
            return 1;
        }
        else if (first >= '\uD83C' && first <= '\uD83E') {
            if (i + 1 < len) {
                char second = s.charAt(i + 1);
                if (second >= '\uDC00' && second <= '\uDFFF') {
                    if (i + 2 < len) {
                        char third = s.charAt(i + 2);
                        if (third == '\u200D') {
                            // 组合符
                            return 3;
                        }

                        if (third == '\uD83C' && i + 3 < len) {
                            // 国旗
                            char fourth = s.charAt(i + 3);
                            if (fourth >= '\uDDE6' && fourth <= '\uDDFF') {
                                return 4;
                            }
                        }
                    }

                    // U+10000 - U+10FFFF
                    return 2;
                }
            }
        }

        return -1;
    }
}
