/*
 * Draws one dot per page of the attached ViewPager, filling the dot of the current page and
 * outlining the rest. setViewPager attaches this view as a page-change listener and reads the
 * current page; onPageSelected then updates it and redraws. The page count, taken from the pager's
 * adapter, drives both the measured size and the drawing, and is 0 when no pager or adapter is
 * set.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, with the current page's dot filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3 dp in pixels; at density 2 it is 6 px, and the stroke width set below is
        // radius / 3, so 2 px.
        radius = 3 * context.getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(0x88FFFFFF);
    }

    public void setViewPager(ViewPager view) {
        // Attaching the same pager again would add the listener twice, so that case returns early.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            // currentPage is synced on attach, because onPageSelected only reports later changes.
            currentPage = viewPager.getCurrentItem();
        }
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Dots are 2r wide with a 2r gap between them, plus 1 px. With r = 6 and 3 pages this is
        // 36 + 24 + 1 = 61 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float step = radius * 4;
        float total = (count - 1) * step;
        // Dot centres are 4r apart and centred on the view's width. With r = 6, 3 pages and width
        // 61, total is 48 and startX is 6.5, giving centres at 6.5, 30.5 and 54.5.
        float startX = (getWidth() - total) / 2f;
        // The vertical centre lies midway inside the top and bottom padding.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = startX + i * step;
            canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a settled selection moves the filled dot; scroll progress is ignored, so the fill
        // jumps rather than slides.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
