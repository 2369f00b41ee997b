/*
 * ViewPager adapter over a list of Page objects, where each page supplies its own view and is
 * stored as that view's tag. The tag lets setPrimaryItem and getItemPosition map a view back to
 * its page, so pages are told when they are shown or hidden and keep their place across data
 * changes.
 */
package app.theme;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PageAdapter extends PagerAdapter {
    private List<Page> pages;
    private Context context;
    private Page currentPage;
    private InputController callback;
    /**
     * -1 means no request; otherwise, the first time that position becomes primary its scrollbars
     * are awakened and the value is reset.
     */
    private int pendingIndex = -1;

    public PageAdapter(Context context, List<Page> pages, InputController callback) {
        this.context = context;
        this.pages = pages;
        this.callback = callback;
    }

    public void setPendingIndex(int index) {
        this.pendingIndex = index;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The view itself is the key object returned by instantiateItem.
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Page page = pages.get(position);
        if (currentPage != page) {
            // Pages built off-screen are reported as hidden, which turns off their scrollbar
            // awakening.
            page.onVisibilityChanged(false);
        }
        View view = page.getView(context, callback);
        view.setTag(page);
        // A page may return its cached view while that view is still attached elsewhere, so it is
        // detached before being added here.
        ViewUtils.removeFromParent(view);
        container.addView(view);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof View) {
            Object tag = ((View) object).getTag();
            if (tag instanceof Page) {
                Page page = (Page) tag;
                if (position == pendingIndex) {
                    setPageAwaken(position, true);
                    pendingIndex = -1;
                }
                // This method is called repeatedly, but the visibility callbacks fire only when
                // the primary page really changes, and the old page is hidden first.
                if (currentPage != page) {
                    if (currentPage != null) {
                        currentPage.onVisibilityChanged(false);
                    }
                    page.onVisibilityChanged(true);
                    currentPage = page;
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object obj) {
        if (obj instanceof View) {
            Object tag = ((View) obj).getTag();
            if (tag instanceof Page) {
                // A page still in the list keeps its place across notifyDataSetChanged; otherwise
                // POSITION_NONE makes the pager drop its view.
                int index = pages.indexOf(tag);
                if (index != -1) {
                    return index;
                }
            }
        }
        return POSITION_NONE;
    }

    public void setPagesScrollbar(boolean visible) {
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            page.setScrollbarVisible(visible);
        }
    }

    public void setPageAwaken(int index, boolean visible) {
        if (pages != null) {
            if (index >= 0 && index < pages.size()) {
                Page page = pages.get(index);
                page.setAwakenScrollbars(visible);
            }
        }
    }
}
