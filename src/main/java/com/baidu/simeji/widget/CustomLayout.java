/*
 * Lays children out as a fixed-column grid. onMeasure takes the first visible child's width as the
 * cell width, turns the leftover width into equal left margins, and sets its own height to the row
 * count times the height LinearLayout measured. onLayout then places visible children left to
 * right and wraps after columnCount per row. Each row is the first visible child's height plus its
 * vertical margins.
 */
package com.baidu.simeji.widget;

import com.keyboard.lezhuan.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;


public class CustomLayout extends LinearLayout {

	/**
	 * Read from styled attribute index 0, default 4; both the margin split and the row wrapping
	 * use it.
	 */
	private int columnCount;

	public CustomLayout(Context context) {
		super(context);
		columnCount = 4;
	}

	public CustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomLayout, 0, 0);
		columnCount = a.getInt(0, 4);
		a.recycle();
	}

	public CustomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomLayout, 0, 0);
		columnCount = a.getInt(0, 4);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int itemCount = 0;
		int itemWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != View.GONE) {
				itemCount++;
				itemWidth = itemWidth == 0 ? getChildAt(i).getMeasuredWidth() : itemWidth;
			}
		}
		int totalWidth = itemWidth * columnCount;
		int remainWidth = getMeasuredWidth() - totalWidth;
		// Example: width 1000, cell 200, 4 columns gives remainWidth 200 and a margin of 200 / 5 =
		// 40; integer division drops any remainder.
		int contentMargin = remainWidth / (columnCount + 1);
		int totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child gets the new left margin, GONE ones included; only the left margin
			// changes.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
			layoutParams.setMargins(contentMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
			child.setLayoutParams(layoutParams);
		}
		// Example: 9 visible items in 4 columns gives ceil(2.25) = 3, so three times the height
		// from super.onMeasure.
		totalHeight = (int) Math.ceil(itemCount / (double) columnCount) * getMeasuredHeight();
		setMeasuredDimension(getMeasuredWidth(), totalHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int leftOffset = 0;
		int topOffset = 0;
		int rowHeight = 0;
		int currentColumnCount = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
			rowHeight = rowHeight == 0 ? child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin : rowHeight;
			currentColumnCount++;
			// The (columnCount + 1)th child wraps: the column restarts at 1, the top moves down
			// one row, and the x offset returns to 0.
			if (currentColumnCount > columnCount) {
				// this child starts the new row
				currentColumnCount = 1;
				topOffset += rowHeight;
				leftOffset = 0;
			}
			int left = leftOffset + layoutParams.leftMargin;
			int top = topOffset + layoutParams.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			leftOffset += child.getMeasuredWidth() + layoutParams.rightMargin;
			// Adding the left margin again means the gap to the next child is this child's right
			// margin plus a left margin.
			leftOffset += layoutParams.leftMargin;
		}
	}
}
