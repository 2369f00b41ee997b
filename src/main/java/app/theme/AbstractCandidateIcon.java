/*
 * Base for candidate-bar icons, holding a red-point name and a weak link to the item view that
 * shows the icon. The red-point check and clear go through the RedPointManager singleton under
 * getName2(). A click clears the red point and, if that view is still reachable, turns off its
 * dot; subclasses supply the icons.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.simeji.inputview.candidate.CandidateItemView;

import java.lang.ref.WeakReference;

public abstract class AbstractCandidateIcon implements CandidateIconProvider {
    protected String name;
    /**
     * Weak, so this provider does not keep the item view alive; it may be unset or already cleared
     * when clearRedPoint runs.
     */
    protected WeakReference<CandidateItemView> itemViewRef;
    protected int iconType = 0;

    public void setName(String name) {
        this.name = name;
    }

    public void setItemView(CandidateItemView itemView) {
        this.itemViewRef = new WeakReference<>(itemView);
    }

    @Override
    public boolean isRedPointAvailable(Context context) {
        return RedPointManager.getInstance().isRedPointShown(context, getName2());
    }

    public String getName2() {
        // Falls back to the runtime class name when no name was set, so each instance still has a
        // red-point key.
        return this.name != null ? this.name : getClass().getName();
    }

    public void clearRedPoint(Context context) {
        if (isRedPointAvailable(context)) {
            RedPointManager.getInstance().clearRedPoint(context, getName2());
            CandidateItemView itemView = itemViewRef != null ? itemViewRef.get() : null;
            if (itemView != null) {
                itemView.setRedPointEnabled(false);
            }
        }
    }

    @Override
    public void bindIcon(Context context, CandidateItemView itemView, Drawable icon) {
    }

    @Override
    public void handleClick(View view, InputController handler) {
        clearRedPoint(view.getContext());
    }
}
