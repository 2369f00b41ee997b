/*
 * Draws a rounded progress bar with centred text that changes colour where the fill passes under
 * it. setProgressBackground builds the background and clipped fill layers and stores the three
 * colours that onDraw uses. setProgress stores the value for the fill edge and formats the
 * percentage string. In onDraw, stateType picks the label or the percentage, and drawProgressText
 * paints it twice: once in progressColor on the view, and once in an offscreen bitmap masked to
 * the filled width in textColor.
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
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;


/**
 * 带文字的圆角矩形进度条
 */
public class TextProgressBar extends ProgressBar {

    private Context context;

    private Paint paint;

    private PorterDuffXfermode xfermode;

    private int progressColor;

    private int backgroundColor;

    private int textColor;

    private String progressText = "0%";

    private float progress;

    private float progressWidth;

    private Rect percentBounds;

    private Rect textBounds;

    private int textSize;

    private String label;

    /**
     * 0 draws the label and 2 draws the percentage text; any other value draws only the bar
     * layers.
     */
    private int stateType = 0;

    public TextProgressBar(Context context) {
        this(context, null, 0);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextProgressBar);
        label = typedArray.getString(1);
        if (label == null) {
            label = "";
        }
        // The default of 14 is used as raw pixels, not scaled by density, when the attribute is
        // absent.
        textSize = (int) typedArray.getDimension(0, 14);
        typedArray.recycle();
        initPaint();
    }


    public synchronized void setStateType(int type) {
        // State 0 forces a full bar, so the whole label reads in textColor; progressText is left
        // unchanged.
        if (type == 0) {
            super.setProgress(100);
            progress = 100;
        }
        stateType = type;
        invalidate();
    }

    public synchronized int getStateType() {
        return stateType;
    }

    @Override
    public synchronized void setProgress(int progress) {
        this.progress = progress;
        // Pads the number to four characters before the percent sign, e.g. 7 gives "   7%" and 100
        // gives " 100%".
        this.progressText = String.format("%4s%%", progress);
        super.setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 宽度变量
        progressWidth = (float) this.getWidth() * this.progress / 100;
        paint.getTextBounds(progressText, 0, progressText.length(), percentBounds);
        paint.getTextBounds(label, 0, label.length(), textBounds);
        // 创建一张图
        Bitmap bm = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        switch (stateType) {
            case 0: {
                paint.setColor(textColor);
                // The text bounds are relative to the baseline, so subtracting their centre
                // centres the text; a negative centerY moves the baseline down by half the text
                // height.
                drawProgressText(canvas, getWidth() / 2 - textBounds.centerX(), getHeight() / 2 - textBounds.centerY(), label, bm, c);
                break;
            }
            case 2: {
                drawProgressText(canvas, getWidth() / 2 - percentBounds.centerX(), getHeight() / 2 - percentBounds.centerY(), progressText, bm, c);
                break;
            }
            // 可在此添加更多的进度条状态
        }
    }

    private void drawProgressText(Canvas canvas, int x, int y, String text, Bitmap bm, Canvas c) {
        paint.setColor(progressColor);
        canvas.drawText(text, x, y, paint);
        c.drawText(text, x, y, paint);
        // SRC_IN keeps the rectangle only where text pixels already exist, so the bitmap ends up
        // holding just the part of the text left of progressWidth, recoloured to textColor.
        paint.setXfermode(xfermode);
        paint.setColor(textColor);
        c.drawRect(new RectF(0, 0, progressWidth, getHeight()), paint);
        canvas.drawBitmap(bm, 0, 0, null);
        paint.setXfermode(null);
        paint.setColor(progressColor);
    }

    /**
     * Recreates the paint and bounds objects, so state set on the previous paint is lost; the
     * constructor runs it after textSize is read.
     */
    public void initPaint() {
        percentBounds = new Rect();
        textBounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setXfermode(null);
        paint.setTextAlign(Paint.Align.LEFT);
    }


    /**
     * Until this is called all three colours are 0, which is fully transparent. Tying the
     * ClipDrawable to android.R.id.progress lets ProgressBar set its level from the progress
     * value; the corner radius of 6 is in pixels.
     */
    public void setProgressBackground(int normalBackgroundColor, int progressColor, int textColor) {
        this.backgroundColor = normalBackgroundColor;
        this.progressColor = progressColor;
        this.textColor = textColor;
        Drawable[] drawable = new Drawable[2];
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(6);
        gradientDrawable.setGradientType(GradientDrawable.RECTANGLE);

        GradientDrawable clipDrawable = new GradientDrawable();
        clipDrawable.setColor(progressColor);
        clipDrawable.setCornerRadius(6);
        clipDrawable.setGradientType(GradientDrawable.RECTANGLE);

        ClipDrawable clip = new ClipDrawable(clipDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        drawable[0] = gradientDrawable;
        drawable[1] = clip;

        LayerDrawable layerDrawable = new LayerDrawable(drawable);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        this.setProgressDrawable(layerDrawable);
        // Starts the bar full, which also sets progressText to " 100%".
        this.setProgress(100);
    }
}
