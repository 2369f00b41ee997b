/*
 * A RecyclerView whose scroll bars stay hidden until it has scrolled vertically or the caller
 * allows them, and whose fling speed is capped. One flag gates awakenScrollBars. The attached
 * scroll listener turns it on at the first nonzero vertical scroll, and the setter can turn it
 * either way. Each fling has both velocity components clamped to four screen heights per second
 * before the normal fling runs.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import app.theme.DisplayUtil;

public class ScrollbarControlRecyclerView extends RecyclerView {

    /**
     * Evaluated once, when the class is first loaded, from the screen height known at that moment.
     * A height of 1920 gives a cap of 7680 px/s.
     */
    private static final int maxFlingVelocity = DisplayUtil.screenHeight * 4;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Any nonzero vertical delta in either direction enables the bars. Horizontal-only
            // scrolling does not.
            if (!canAwakenScrollBars && dy != 0) {
                canAwakenScrollBars = true;
            }
        }
    };

    private boolean canAwakenScrollBars = false;

    public ScrollbarControlRecyclerView(Context context) {
        this(context, null);
    }

    public ScrollbarControlRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollbarControlRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This is the single-listener API. A later call to setOnScrollListener by a caller would
        // replace this listener, and the flag would then never be set by scrolling.
        setOnScrollListener(scrollListener);
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        // While the flag is off, no fade is started and false is returned.
        return canAwakenScrollBars ? super.awakenScrollBars(startDelay, invalidate) : canAwakenScrollBars;
    }

    /**
     * 设置允许刷新滚动条
     * @param canAwaken : true允许刷新，false禁止刷新
     */
    public void setCanAwakenScrollBars(boolean canAwaken) {
        this.canAwakenScrollBars = canAwaken;
        if (canAwakenScrollBars) {
            // Shows the bars now and fades them after 2000 ms.
            super.awakenScrollBars(2000, true);
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Clamps to the range minus cap to plus cap and keeps the sign. With a cap of 7680, -12000
        // becomes -7680 and 5000 is unchanged.
        velocityX = (velocityX < 0)
                ? Math.max(velocityX, -maxFlingVelocity)
                : Math.min(velocityX, maxFlingVelocity);

        velocityY = (velocityY < 0)
                ? Math.max(velocityY, -maxFlingVelocity)
                : Math.min(velocityY, maxFlingVelocity);

        return super.fling(velocityX, velocityY);
    }
}
