/*
 * View that fills its area with a color, shaped by a mask bitmap centered in the view. onDraw
 * draws the bitmap, then the color rectangle in SRC_OUT mode, which keeps the color only where the
 * pixels already drawn are transparent. The software layer makes that mode composite against the
 * view's own pixels. Without a bitmap, only the normal View drawing happens.
 */
package com.baidu.simeji.widget;

import com.keyboard.lezhuan.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;


public class ImageMaskView extends View {

	private int maskColor;
	private Paint maskPaint;

	private Bitmap maskBitmap;
	private Xfermode maskXfermode;

	public ImageMaskView(Context context) {
		this(context, null);
	}

	public ImageMaskView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs, defStyleAttr, 0);
	}

	private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		// obtainStyledAttributes returns only attributes that are present, so with no attribute
		// maskColor stays 0, which is transparent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageMaskView, defStyleAttr, defStyleRes);
		int n = a.getIndexCount();
		for (int i = 0; i < n; ++i) {
			int attr = a.getIndex(i);
			if (attr == 0) {
				maskColor = a.getColor(attr, 0);
			}
		}
		a.recycle();

		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);

		maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
		// Forces the software layer so the PorterDuff mode works on this view's layer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMaskBitmap(Bitmap bitmap) {
		// Replaces the mask and redraws; null turns the overlay off.
		maskBitmap = bitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (maskBitmap != null) {
			// The mode is set before the bitmap draw as well, so both draws use SRC_OUT.
			maskPaint.setXfermode(maskXfermode);
			// Centered with integer division: view 200 wide, bitmap 120 gives x = 40.
			canvas.drawBitmap(maskBitmap, (getMeasuredWidth() - maskBitmap.getWidth()) / 2, (getMeasuredHeight() - maskBitmap.getHeight()) / 2,
					maskPaint);
			maskPaint.setColor(maskColor);
			canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), maskPaint);
			// Cleared so the paint starts each draw without the mode.
			maskPaint.setXfermode(null);
		}
	}

}
