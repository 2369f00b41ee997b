/*
 * Draws a bitmap image with white ring ripples spreading from its centre. radii and alphas are
 * parallel lists, one entry per ring. Each onDraw draws every ring, grows it by one pixel and
 * fades it, adds a ring when the newest one reaches a third of maxRadius, and drops the oldest
 * once it is nearly transparent. A delayed invalidate every 35 ms drives the next frame.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片波纹
 */
public class WaveImageView extends ImageView {

    private boolean animating = true;

    private Paint paint;

    /**
     * Ring radii in pixels, oldest first; alphas holds the matching opacity at the same index.
     */
    private List<Integer> radii;

    private List<Integer> alphas;

    private int maxRadius;

    private Handler handler;

    public WaveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WaveImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        handler = new Handler();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setAntiAlias(true);
        radii = new ArrayList<>();
        alphas = new ArrayList<>();
        radii.add(1);
        alphas.add(255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable dd = this.getDrawable();
        // Nothing at all is drawn in this case, since super.onDraw is never called.
        if (dd == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // e.g. width 200 lets rings grow to radius 90.
        maxRadius = getWidth() / 2 - 10;
        this.measure(0, 0);
        // Only a BitmapDrawable (never a NinePatchDrawable) has its bitmap drawn at its natural
        // size.
        if (dd.getClass() != NinePatchDrawable.class && dd instanceof BitmapDrawable) {
            canvas.drawBitmap(((BitmapDrawable) dd).getBitmap(), 0, 0, null);
            int alpha = 255;
            if (animating) {
                for (int i = 0; i < radii.size(); i++) {
                    int radius = radii.get(i);
                    alpha = alphas.get(i);
                    paint.setAlpha(alpha);
                    canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius + 1,
                            paint);
                    if (animating && radius < maxRadius && alpha > 0) {
                        // The fade uses the radius before growth: with maxRadius 90 and radius 45,
                        // 255 * 45 / 90 * 1.1 truncates to 140, so alpha becomes 115.
                        alpha = 255 - (int) (255f * radius / maxRadius * 1.1f);
                        alphas.set(i, alpha);
                        radius++;
                        radii.set(i, radius);
                    }
                }
                // With maxRadius 90, a new ring starts each time the newest reaches 30, so rings
                // are spaced 30 pixels apart.
                if (animating && radii.get(radii.size() - 1) >= maxRadius / 3) {
                    radii.add(1);
                    alphas.add(255);
                }
                // Only the oldest ring is checked, so at most one ring is removed per frame.
                if (animating && alphas.get(0) < 5) {
                    radii.remove(0);
                    alphas.remove(0);
                }
            }
            if (animating) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        WaveImageView.this.invalidate();
                    }
                }, 35);
            }

        }
    }

}
