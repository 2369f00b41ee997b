/*
 * View that paints one large circle with a radial gradient, radius 500dp. It is centered
 * horizontally, with its center one radius above the bottom edge, so its lowest point touches the
 * view's bottom. The gradient runs from #FFCB55 at the center to #FF6A10 at the rim and is clamped
 * beyond it. The gradient is rebuilt on each draw from the current size.
 */
package com.baidu.simeji.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.theme.DisplayUtil;

public class MainBgView extends View {

    private Paint paint;
    private RadialGradient gradient;

    public MainBgView(Context context) {
        super(context);
        initPaint();
    }

    public MainBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MainBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only defers to View; the size comes from the layout params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Example: height 600 and a radius of 1000 pixels put the center at y = -400, and the
        // circle's bottom at 600.
        int radius = DisplayUtil.dpToPx(getContext(), 500);
        // Built per draw because it depends on the current width and height.
        gradient = new RadialGradient(width / 2, height - radius, radius,
                Color.parseColor("#FFCB55"), Color.parseColor("#FF6A10"),
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawCircle(width / 2, height - radius, radius, paint);
    }

}
