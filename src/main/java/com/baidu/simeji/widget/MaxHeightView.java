/*
 * FrameLayout that caps its height. It measures normally, then measures again with exactly
 * maxHeight when the content came out taller. A cap of zero or less turns the limit off.
 */
package com.baidu.simeji.widget;

import com.keyboard.lezhuan.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;


public class MaxHeightView extends FrameLayout {

	private int maxHeight;

	public MaxHeightView(Context context) {
		this(context, null);
	}

	public MaxHeightView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
		// Attribute index 0 read as a pixel dimension; the default 0 means no cap.
		setMaxHeight(a.getDimensionPixelOffset(0, 0));
		a.recycle();
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		// Requests layout so a new cap applies on the next measure pass.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight();
		// Example: cap 300 with content measuring 450 re-measures at exactly 300; content at 200
		// keeps its height.
		if (maxHeight < height && maxHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
