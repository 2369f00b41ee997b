/*
 * Draws a small filled dot in the app's red-point colour over a text view, to the right of and
 * above the view's centre.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.keyboard.lezhuan.R;

public class RedPointTextView extends TextView {

    /**
     * Starts true and nothing in this class changes it, so the dot is drawn on every onDraw.
     */
    private boolean showRedPoint = true;

    public RedPointTextView(Context context) {
        super(context);
    }

    public RedPointTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedPointTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showRedPoint) {
            // Sizes are in sp, so they follow both screen density and the user's font scale. At a
            // factor of 2, the radius is 8px, offsetX is 58px and offsetY is 10px.
            int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP
                    , 4, getResources().getDisplayMetrics());
            int offsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP
                    , 29, getResources().getDisplayMetrics());
            int offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP
                    , 5, getResources().getDisplayMetrics());

            Paint paint = new Paint();
            // 去除画笔锯齿
            paint.setAntiAlias(true);
            // 设置画笔的颜色
            paint.setColor(getResources().getColor(R.color.color_red_point));

            // Measured size is used and padding is ignored. For a 200x100 view at factor 2, the
            // centre is x=58+100=158 and y=50-10=40.
            int x = offsetX + getMeasuredWidth() / 2;
            int y = getMeasuredHeight() / 2 - offsetY;
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
