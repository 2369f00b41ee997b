/*
 * ImageView that paints a filled red circle over its image while enabled. The radius starts from a
 * dimension resource and the color from a color resource. onSizeChanged turns the radius and
 * offsets into a center point, and onDraw paints the circle after the image only while the enabled
 * flag, which starts false, is set.
 */
package com.baidu.simeji.inputview.redpoint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.keyboard.lezhuan.R;

/**
 * 包含小红点的ImageView
 */

public class RedPointImageView extends AppCompatImageView {
    private float radius;
    /**
     * Offsets move the center down from the top edge (offsetY) and left from the right-hand
     * reference edge (offsetX); both start at 0.
     */
    private float offsetY;
    private float offsetX;
    private boolean enabled;

    private Paint paint;

    private float centerX;
    private float centerY;

    public RedPointImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        enabled = false;
        radius = context.getResources().getDimensionPixelSize(R.dimen.red_point_view_radius);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.color_red_point));
    }

    public RedPointImageView(Context context) {
        this(context, null);
    }

    public RedPointImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The second and third arguments are stored as offsets, not as the center. The center is
     * recomputed only in onSizeChanged, so new offsets apply from the next size change, while the
     * invalidate here redraws at once with the new radius.
     */
    public void setRedPoint(float radius, float centerY, float centerX) {
        this.radius = radius;
        this.offsetY = centerY;
        this.offsetX = centerX;
        invalidate();
    }

    public void setRedPointEnabled(boolean enabled) {
        // Redraws only on a change: CandidateItemView calls this from onDraw.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A wide view puts the point at the top-right corner of an h-by-h square centered
        // horizontally: w=100, h=40, radius 5 and no offsets give centerX 50+20-5=65 and centerY
        // 5. w/2 and h/2 are integer divisions.
        if (w > h) {
            centerX = w / 2 + h / 2 - radius - offsetX;
            centerY = radius + offsetY;
        } else {
            // Otherwise the point sits against the right edge, e.g. w=40 and radius 5 give centerX
            // 35.
            centerX = w - radius - offsetX;
            centerY = radius + offsetY;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (enabled) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
