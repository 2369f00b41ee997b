/*
 * Holds the base content URI that the skin provider URIs extend.
 */
package app.theme;

import android.net.Uri;

public abstract class SkinContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.keyboard.lezhuan.skin");
}
