/*
 * A list view whose scroll bars stay hidden until the list has really moved or the caller allows
 * them. One flag gates every awakenScrollBars request. It turns on when the vertical scroll offset
 * changes, when the first visible child is scrolled above the top edge, or through the setter. It
 * turns off when this view itself stops being visible, or through the setter.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ScrollbarControlListView extends ListView implements AbsListView.OnScrollListener {
    private boolean canAwakenScrollBars = false;

    public ScrollbarControlListView(Context context) {
        this(context, null);
    }

    public ScrollbarControlListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollbarControlListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The list listens to its own scroll events. A caller that sets another scroll listener
        // replaces this one, and the first-child check in onScroll then stops running.
        setOnScrollListener(this);
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        // While the flag is off, super is skipped and false is returned, meaning no scroll bar
        // fade was started.
        return canAwakenScrollBars ? super.awakenScrollBars(startDelay, invalidate) : canAwakenScrollBars;
    }

    /**
     * 设置允许刷新滚动条
     * @param canAwaken : true允许刷新，false禁止刷新
     */
    public void setCanAwakenScrollBars(boolean canAwaken) {
        this.canAwakenScrollBars = canAwaken;
        if (canAwakenScrollBars) {
            // Shows the bars at once and starts their fade after 2000 ms.
            super.awakenScrollBars(2000, true);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Only reacts when this view's own visibility changed, not an ancestor's. getVisibility
        // already holds the new value here.
        if (changedView == this && getVisibility() != View.VISIBLE) {
            canAwakenScrollBars = false;
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only a change in the vertical offset turns the flag on. Horizontal moves are ignored.
        if (!canAwakenScrollBars && oldt != t) {
            canAwakenScrollBars = true;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view==null)
            return;

        View v = view.getChildAt(0);
        if (v==null)
            return;

        if (!canAwakenScrollBars) {
            // A negative top means the first child is partly scrolled off. This catches list
            // scrolling done by moving children, which need not change the view's own scroll
            // offset.
            if (v.getTop()<0) {
                canAwakenScrollBars = true;
            }
        }
    }

}
