/*
 * Rounds the top two corners of an image view by 4dp and leaves the bottom corners square, by
 * clipping the canvas before the image is drawn.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.theme.DisplayUtil;

public class RoundCornerImageView extends ImageView {
    float[] cornerRadii;
    Path clipPath;

    public RoundCornerImageView(Context context) {
        super(context);
        initCorners();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCorners();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCorners();
    }

    private void initCorners(){
        int radius = DisplayUtil.dpToPx(getContext(), 4F);
        // The radii come in x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
        // The first four values round the top corners and the zeros keep the bottom square.
        cornerRadii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        clipPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // On hardware-accelerated canvases no clip is applied, and the image draws with square
        // corners.
        if (!canvas.isHardwareAccelerated()) {
            // rewind empties the path but keeps its memory, so it can be reused on every frame
            // without new shapes piling onto old ones.
            clipPath.rewind();
            int width = getWidth();
            int height = getHeight();
            clipPath.addRoundRect(new RectF(0, 0, width, height), cornerRadii, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }

        super.onDraw(canvas);
    }
}
