/*
 * Menu entry that resolves its title and icon from resource ids and tracks a red point through
 * RedPointManager. The red point is keyed per class unless a key is set, and every click clears
 * it, repainting the remembered view if that view is still alive. The visible-red-point and
 * new-badge flags are separate in-memory booleans that the manager never sees.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.simeji.inputview.candidate.CandidateItemView;

import java.lang.ref.WeakReference;

/**
 * Menu item built from a title resource and an icon resource. The theme is never used:
 * the themed getIcon returns the same icon as the plain one.
 */
public class BaseMenuItem implements MenuItem {
    /**
     * When null, getRedPointKey falls back to the runtime class name, so all instances of one
     * subclass share a single red-point state.
     */
    protected String redPointKey;
    /**
     * Held weakly so a menu item never keeps a discarded view alive; a cleared reference just
     * skips the repaint.
     */
    protected WeakReference<View> viewRef;
    private int titleRes;
    private int iconRes;
    private boolean redPointVisible;
    private boolean newBadge;

    public BaseMenuItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    @Override
    public boolean isRedPointAvailable(Context context) {
        return RedPointManager.getInstance().isRedPointShown(context, getRedPointKey());
    }

    public String getRedPointKey() {
        return redPointKey != null ? redPointKey : getClass().getName();
    }

    public void clearRedPoint(Context context) {
        // Touches the manager and the view only while a red point is shown, so clicks after the
        // first one do no more work.
        if (isRedPointAvailable(context)) {
            RedPointManager.getInstance().clearRedPoint(context, getRedPointKey());
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().invalidate();
            }
        }
    }

    @Override
    public void handleClick(View view, InputController listener) {
        clearRedPoint(view.getContext());
    }

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(titleRes);
    }

    @Override
    public boolean isRedPointVisible() {
        return redPointVisible;
    }

    public void setRedPointVisible(boolean show) {
        this.redPointVisible = show;
    }

    @Override
    public boolean isNewBadge() {
        return newBadge;
    }

    public void setNewBadge(boolean newBadge) {
        this.newBadge = newBadge;
    }

    @Override
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(iconRes);
    }

    @Override
    public Drawable getIcon(SkinTheme theme, Context context, String style) {
        return getIcon(context);
    }

    @Override
    public void bindIcon(Context context, CandidateItemView itemView, Drawable icon) {
    }
}
