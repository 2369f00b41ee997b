/*
 * Flow layout that puts children side by side and wraps to a new row when a row is full. onMeasure
 * counts rows against the screen width, keeps rowHeight from the last child, and sizes itself to
 * rows times rowHeight plus the gaps between rows. onLayout places children against the measured
 * width and moves down rowHeight plus rowSpacing on each wrap. onLayout reads the rowHeight that
 * onMeasure stored, so measuring must come first.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.theme.DisplayUtil;

public class FixRowLayout extends LinearLayout {

	int rowHeight;
	/**
	 * Spacing of 8.66dp converted to pixels for the device.
	 */
	int rowSpacing = DisplayUtil.dpToPxForDevice(getContext(), 8.66f);

	public FixRowLayout(Context context) {
		super(context);
	}

	public FixRowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixRowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int countChild = getChildCount();
		int areawidth = getMeasuredWidth();
		int width = 0;
		int left = 0;
		int top = 0;
		for (int i = 0; i < countChild; i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			LayoutParams params = (LayoutParams) child.getLayoutParams();
			int leftMargin = params.leftMargin;
			// Right margins are treated as zero in both passes.
			int rightMargin = 0;
			width += childWidth + leftMargin + rightMargin;
			// The i != 0 test keeps the first child on the first row even when it alone is wider
			// than the area.
			if (width >= areawidth && i != 0) {
				left = 0;
				width = childWidth + leftMargin + rightMargin;
				top += rowHeight + rowSpacing;
			}
			child.layout(left + leftMargin, top, left + leftMargin + childWidth, top + childHeight);
			left += childWidth + leftMargin + rightMargin;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forced vertical before super.onMeasure, which measures every child; onLayout then
		// overrides their positions.
		setOrientation(LinearLayout.VERTICAL);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int countChild = getChildCount();
		int width = 0;
		int screenWidth = DisplayUtil.getScreenWidth();
		int row = 1;
		for (int i = 0; i < countChild; i++) {
			View child = getChildAt(i);
			rowHeight = child.getMeasuredHeight();

			LayoutParams params = (LayoutParams) child.getLayoutParams();
			int leftMargin = params.leftMargin;
			int childWidth = child.getMeasuredWidth();
			width += leftMargin + childWidth;
			// Example: screen 1080 and children 400 wide with 0 margin give 400 and 800, then 1200
			// > 1080 starts row 2 at 400.
			if (width > screenWidth) {
				row++;
				width = leftMargin + childWidth;
			}
		}

		int wSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
		// Example: 3 rows of height 40 give 3 × 40 + 2 × rowSpacing.
		int hSpec = MeasureSpec.makeMeasureSpec(rowHeight * row + (row - 1) * rowSpacing, MeasureSpec.EXACTLY);
		setMeasuredDimension(wSpec, hSpec);
	}

}
