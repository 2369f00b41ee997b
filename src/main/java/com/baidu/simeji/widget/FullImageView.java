/*
 * ImageView that resizes its own layout params so its height follows the drawable's aspect ratio
 * at the current width. It does this in onDraw and skips a null drawable, a zero-sized view and
 * nine-patch drawables.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FullImageView extends ImageView {
	public FullImageView(Context context) {
		super(context);
	}

	public FullImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		final Drawable drawable = getDrawable();

		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}

		// Measured with both specs 0, which is UNSPECIFIED, before the nine-patch check.
		measure(0, 0);
		if (drawable.getClass() == NinePatchDrawable.class) {
			return;
		}

		int vwidth = getWidth();
		int vheight = getHeight();
		int dwidth = drawable.getIntrinsicWidth();
		float factor;

		if (dwidth > 0) {
			// Example: view 300 wide, drawable 100 × 50 gives factor 3 and a height of 150. An
			// intrinsic width of 0 or less gives factor 0 and height 0.
			factor = (float) vwidth / (float) dwidth;
		} else {
			factor = 0;
		}

		int newmeasuredHeight = Math.round((float) (factor * drawable.getIntrinsicHeight()));
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = vwidth;
		params.height = newmeasuredHeight;
		// Setting the params requests a new layout, so the new height takes effect on the next
		// pass.
		setLayoutParams(params);

		super.onDraw(canvas);
	}
}
