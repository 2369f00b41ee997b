/*
 * Page for recently used items; subclasses store the items and supply a separate scrolling page
 * view and container. Scrollbar control acts on that page view rather than on the view returned by
 * getView. createEmptyView builds the empty-state placeholder, tinted with the current theme's
 * convenient ranking_text_color.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.keyboard.lezhuan.R;

public abstract class RecentPage<ITEM> extends BasePage implements View.OnAttachStateChangeListener {
    private FrameLayout container;
    private View pageView;

    protected boolean loaded = false;

    public abstract boolean isEmpty();

    public abstract void addItem(ITEM item);

    public abstract void clearItems();

    public View createEmptyView(Context context) {
        // Inflated with no parent; the caller attaches it.
        View root = View.inflate(context, R.layout.layout_convenient_no_recent, null);
        ImageView img = root.findViewById(R.id.img);
        TextView text = root.findViewById(R.id.text);
        SkinTheme theme = ThemeManager.getInstance().getCurrentTheme();
        ColorStateList colorList = theme.getColorStateList("convenient", "ranking_text_color");
        text.setTextColor(colorList);
        Drawable drawable = img.getDrawable();
        // Wraps the layout's own image so the text and the icon share one color list, including
        // its state colors.
        drawable = new TintedDrawable(drawable, colorList);
        img.setImageDrawable(drawable);
        return root;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    public View getPageView() {
        return pageView;
    }

    public void setPageView(View pageView) {
        this.pageView = pageView;
    }

    @Override
    public void setScrollbarVisible(boolean visible) {
        View view = getPageView();
        // Nothing happens while the page view is null, for example before setPageView; otherwise
        // only a real change toggles the scrollbar and redraws.
        if (view != null && view.isVerticalScrollBarEnabled() != visible) {
            if (visible) {
                view.setVerticalScrollBarEnabled(true);
            } else {
                view.setVerticalScrollBarEnabled(false);
            }
            view.invalidate();
        }
    }

    @Override
    public void setAwakenScrollbars(boolean visible) {
        // setViewAwakenScrollbars ignores a null page view.
        setViewAwakenScrollbars(getPageView(), visible);
    }

}
