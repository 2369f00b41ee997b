/*
 * A ViewPager that ignores scrollTo calls while scrolling is disabled, so it stays at its current
 * offset. The flag starts true, and only setScrollEnabled changes it.
 */
package com.baidu.simeji.inputview.convenient;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ScrollControlViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public ScrollControlViewPager(Context context) {
        super(context);
    }

    public ScrollControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
