/*
 * Forces this FrameLayout to a fixed aspect ratio read from XML. It measures once normally, keeps
 * one side and derives the other, then measures again with both sides exact so children lay out at
 * the final size.
 */
package com.baidu.simeji.widget;

import com.keyboard.lezhuan.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;


public class ConstrainLayout extends FrameLayout {

    public static final int DEFAULT_RATIO_WIDTH = 1;
    public static final int DEFAULT_RATIO_HEIGHT = 1;

    public static final int RATIO_FIX_WIDTH = 1;
    public static final int RATIO_FIX_HEIGHT = 2;

    private int ratioWidth;
    private int ratioHeight;
    private int ratioMode;

    public ConstrainLayout(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public ConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public ConstrainLayout(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        readAttributes(attrs, defStyleRes);
    }

    private void readAttributes(AttributeSet attrs, int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ConstrainLayout, defStyleRes, 0);
        // Styleable indices 0 to 2 hold the width ratio, the height ratio and the mode, which
        // default to 1:1 with the width fixed.
        ratioWidth = a.getInt(0, DEFAULT_RATIO_WIDTH);
        ratioHeight = a.getInt(1, DEFAULT_RATIO_HEIGHT);
        ratioMode = a.getInt(2, RATIO_FIX_WIDTH);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (ratioMode == RATIO_FIX_WIDTH) {
            // Integer math truncates, so width 300 at 16:9 gives 300 * 9 / 16 = 168. The ratio
            // side used as the divisor must be nonzero.
            height = width * ratioHeight / ratioWidth;
        } else if (ratioMode == RATIO_FIX_HEIGHT) {
            width = height * ratioWidth / ratioHeight;
        }
        // A mode other than the two constants keeps the first measured size, which is still
        // applied as exact.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
