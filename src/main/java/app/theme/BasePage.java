/*
 * Base for pages that build their view lazily and keep it behind a weak reference. The view is
 * rebuilt when that reference is cleared, when the current theme's hash changes, or after
 * markDirty. getView also stores the latest InputController, which is dropped again when the view
 * leaves the window. Hiding a page turns off scrollbar awakening on its view and calls the
 * onHidden hook, which subclasses may override.
 */
package app.theme;

import android.content.Context;
import android.view.View;

import com.baidu.simeji.widget.ScrollbarControlListView;
import com.baidu.simeji.widget.ScrollbarControlRecyclerView;

import java.lang.ref.WeakReference;

public abstract class BasePage implements View.OnAttachStateChangeListener, Page {
    private InputController callback;
    private int lastThemeHash;
    private boolean dirty = false;

    private boolean visibleFlag;
    private WeakReference<View> viewRef;
    protected FaqTipsManager faqManager = FaqTipsManager.getInstance();

    public abstract View createView(Context context);

    @Override
    public View getView(Context context, InputController callback) {
        View view = null;
        if (viewRef != null) {
            view = viewRef.get();
        }
        SkinTheme theme = ThemeManager.getInstance().getCurrentTheme();
        // A null theme counts as hash 0, the same as the starting lastThemeHash, so a theme change
        // is only detected once a real theme is present.
        int hash = (theme != null ? theme.hashCode() : 0);
        if (lastThemeHash != hash) {
            lastThemeHash = hash;
            markDirty();
        }
        // The cached view is reused unless it was collected or marked dirty; each new view gets
        // this page as its attach listener, so detaching it clears the callback.
        if (view == null || dirty) {
            dirty = false;
            view = createView(context);
            view.addOnAttachStateChangeListener(this);
            viewRef = new WeakReference<>(view);
        }
        // Overwritten on every call, even when the view is reused, so the page always holds the
        // most recent caller.
        this.callback = callback;
        return view;
    }

    public InputController getCallback() {
        return callback;
    }

    public void markDirty() {
        dirty = true;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        this.visibleFlag = visible;
        // Showing a page only records the flag; all the work happens on hiding.
        if (!visible) {
            setAwakenScrollbars(visible);
            onHidden();
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        this.callback = null;
        onHidden();
    }

    protected void onHidden() {

    }

    @Override
    public void setScrollbarVisible(boolean visible) {
        if (viewRef != null && viewRef.get() != null) {
            View view = viewRef.get();
            // The view is toggled and redrawn only when its state actually changes.
            if (view.isVerticalScrollBarEnabled() != visible) {
                if (visible) {
                    view.setVerticalScrollBarEnabled(true);
                } else {
                    view.setVerticalScrollBarEnabled(false);
                }
                view.invalidate();
            }
        }
    }

    @Override
    public void setAwakenScrollbars(boolean visible) {
        if (viewRef != null && viewRef.get() != null) {
            setViewAwakenScrollbars(viewRef.get(), visible);
        }
    }

    public void setViewAwakenScrollbars(View view, boolean visible) {
        if (view != null) {
            // Other view types are ignored; only these two list classes expose the awaken switch.
            if (view instanceof ScrollbarControlListView) {
                ((ScrollbarControlListView) view).setCanAwakenScrollBars(visible);
            } else if (view instanceof ScrollbarControlRecyclerView) {
                ((ScrollbarControlRecyclerView) view).setCanAwakenScrollBars(visible);
            }
        }
    }
}
