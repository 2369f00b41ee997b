/*
 * Data for one category tab: its type, which the tab adapter uses to choose text or one of several
 * icon sources, plus content, icon resource, drawable, and enabled and tint flags. The red point
 * is stored in RedPointManager under the key, which falls back to the class name when null.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

public class TabItem implements RedPointAvailability {
    public boolean unusedFlag = false;
    public int type;
    public String content;
    public int iconRes;
    public Drawable drawable;
    public boolean enabled = true;
    public boolean tintable = true;
    protected String key;
    protected WeakReference<View> viewRef;

    public TabItem(int type, String key) {
        this.type = type;
        setKey(key);
    }

    public static TabItem createWithIcon(int icon, String key) {
        // Type 1 marks an icon loaded from a resource id.
        TabItem item = new TabItem(1, key);
        item.iconRes = icon;
        return item;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean isRedPointAvailable(Context context) {
        return RedPointManager.getInstance().isRedPointShown(context, getKey());
    }

    public String getKey() {
        return key != null ? key : getClass().getName();
    }

    public void clearRedPoint(Context context) {
        // Acts only while a red point is shown, then repaints the remembered view if it is still
        // alive.
        if (isRedPointAvailable(context)) {
            RedPointManager.getInstance().clearRedPoint(context, getKey());
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().invalidate();
            }
        }
    }
}
