/*
 * Adds the localskin path to the shared provider URI and lists the columns queried from it.
 */
package app.theme;

import android.net.Uri;

public class LocalSkinContract extends SkinContract {
    public static final Uri LOCAL_SKIN_URI = Uri.parse(CONTENT_URI + "/localskin");
    public static final String[] PROJECTION = {"_id", "skinid", "skintype", "themetype", "fontcolor"};
}
