/*
 * Draws a circle with a chosen quarter wedge tinted and a central disc left undrawn, giving a
 * ring. Each frame's image is built off-screen: a full circle in the normal colour, the wedge cut
 * out and refilled with a faint selected colour, then the centre disc cut out. Finished bitmaps
 * are cached per direction behind weak references, so repeat draws reuse them until they are
 * garbage-collected. Colour and inner-radius setters neither redraw nor drop cached bitmaps;
 * clearCache drops them.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 圆形View选中区域为扇形的View
 */
public class SelectedSectorCircleView extends View {
    /**
     * 中心不绘制区域圆的半径
     */
    private int undrawRadius;
    /**
     * radius is half the measured width.
     */
    private int viewWidth, viewHeight, radius;

    /**
     * 扇形的圆心坐标
     */
    private float centerX, centerY;

    /**
     * @see #setDirection(int)
     */
    private int direction = 0;

    /**
     * Fraction of a full turn the wedge spans. 0.25 gives 90 degrees.
     */
    private float sweepRatio = 0.25f;

    /**
     * 选中background颜色
     */
    private int selectedColor;

    /**
     * 普通状态下background颜色
     */
    private int normalColor;
    /**
     * A single paint is shared by every compositing step, so its transfer mode is reset after each
     * use.
     */
    private Paint paint = new Paint();

    /**
     * Keyed by direction, so each direction keeps its own finished bitmap.
     */
    private SparseArray<WeakReference<Bitmap>> bitmapCache;

    public SelectedSectorCircleView(Context context) {
        this(context, null);
    }

    public SelectedSectorCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SelectedSectorCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Integer division happens before the float conversion, so a width of 101 gives 50.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // Taken from the width only. A view taller than it is wide still gets a circle sized to
        // its width.
        radius = (int) centerX;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (direction == 0) {
            // Direction 0 draws nothing at all, not even the base circle.
            return;
        }

        // Returns null when nothing is cached or the weak reference was cleared, and the bitmap is
        // then rebuilt.
        Bitmap alphaCheckSector = getBitmapFromCache();
        if (alphaCheckSector == null) {
            alphaCheckSector = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

            Canvas alphaCheckSectorCanvas = new Canvas(alphaCheckSector);

            alphaCheckSectorCanvas.drawBitmap(getOutCircle(), 0, 0, paint);

            // 绘制Sector
            float checkStartAngle = getCheckStartAngle();
            float checkSweepAngle = getCheckSweepAngle();
            // Direction 1 gives a sweep of 0, so only the plain ring is drawn.
            if (checkSweepAngle > 0) {
                // DST_OUT clears the destination wherever the source is opaque, making the wedge
                // area transparent.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                alphaCheckSectorCanvas.drawBitmap(createSectorBitmap(Color.RED, checkStartAngle, checkSweepAngle), 0, 0, paint);

                paint.setXfermode(null);
                // Alpha 33 of 255 is about 13%. With the normal colour already removed, the wedge
                // shows only this faint tint over whatever lies behind the view.
                int alphaColor = Color.argb(33, Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor));
                alphaCheckSectorCanvas.drawBitmap(createSectorBitmap(alphaColor, checkStartAngle, checkSweepAngle), 0, 0, paint);
            }

            // 挖去中间的Circle
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // Only the mask's alpha matters under DST_OUT, so its red colour never shows.
            alphaCheckSectorCanvas.drawBitmap(getMaskBitmap(), 0, 0, paint);

            paint.setXfermode(null);

            putCache(alphaCheckSector);
        }
        // The paint's transfer mode is null again here, so the bitmap draws normally.
        canvas.drawBitmap(alphaCheckSector, 0, 0, paint);
    }

    public void clearCache() {
        if (bitmapCache == null) {
            return;
        }

        bitmapCache.clear();
        // The map is dropped entirely, and the next putCache creates a new one.
        bitmapCache = null;
    }

    private void putCache(Bitmap bitmap) {
        if (bitmapCache == null) {
            bitmapCache = new SparseArray<WeakReference<Bitmap>>();
        }

        // Replaces any earlier bitmap stored for the same direction.
        bitmapCache.put(direction, new WeakReference<Bitmap>(bitmap));
    }

    private Bitmap getBitmapFromCache() {
        if (bitmapCache == null) {
            return null;
        }

        WeakReference<Bitmap> item = bitmapCache.get(direction);
        if (item == null) {
            return null;
        }

        return item.get();
    }

    /**
     * 生成扇形bitmap
     * @param color fill sector color
     * @param startAngle fill sector start angle
     * @param sweepAngle fill sector sweep angle
     * @return bitmap
     */
    public Bitmap createSectorBitmap(int color, float startAngle, float sweepAngle) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas front = new Canvas(bitmap);
        Paint pt = new Paint();
        pt.setStyle(Paint.Style.FILL);
        pt.setColor(color);

        // useCenter true draws a pie slice from the centre. Angles are in degrees, clockwise from
        // the 3 o'clock position.
        front.drawArc(new RectF(0, 0, viewWidth, viewHeight), startAngle, sweepAngle, true, pt);

        return bitmap;
    }


    /**
     * 生成背景圆Bitmap
     * @return bitmap
     */
    private Bitmap getOutCircle() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas front = new Canvas(bitmap);
        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
        pt.setColor(normalColor);

        front.drawCircle(centerX, centerY, radius, pt);

        return bitmap;
    }


    /**
     * 绘制中心不绘制区域圆bitmap(即保持View的原色)
     * @return bitmap
     */
    private Bitmap getMaskBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas front = new Canvas(bitmap);
        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
        pt.setColor(0xffff0000);
        front.drawCircle(centerX, centerY, undrawRadius, pt);

        return bitmap;
    }

    /**
     * 计算当前方向的扇形区域的sweep angle，方向1不绘制扇形
     * @return 扇形区域的sweep angle
     */
    private float getCheckSweepAngle() {
        if (direction != 1) {
            // 360*0.25 gives 90 degrees for directions 2 to 5.
            return 360 * sweepRatio;
        } else {
            return 0;
        }
    }

    /**
     * 计算当前方向扇形区域的start angle
     * @return 扇形区域start angle
     */
    private float getCheckStartAngle() {
        float angle = 0;
        switch (direction) {
            case 2:
                // With a 90 degree sweep, direction 2 covers 135–225 (left), 3 covers 225–315
                // (top), 4 covers 315–45 (right) and 5 covers 45–135 (bottom).
                angle = 135;
                break;
            case 3:
                angle = 225;
                break;
            case 4:
                angle = 315;
                break;
            case 5:
                angle = 45;
                break;
            default:
                break;
        }
        return angle;
    }

    /**
     * 设置渲染图片的方向
     * @param direction 渲染图片的方向，0不绘制，1不绘制扇形，2至5绘制对应方向的扇形
     */
    public void setDirection(int direction) {
        // Setting the same direction again triggers no redraw.
        if (this.direction != direction) {
            this.direction = direction;
            invalidate();
        }
    }

    /**
     * 设置默认状态下，background渲染的颜色
     * @param normalColor 颜色
     */
    public void setNormalColor(int normalColor) {
        // Does not redraw or clear the cache, so bitmaps already cached keep the old colour until
        // clearCache is called.
        this.normalColor = normalColor;
    }

    /**
     * 设置选中状态下，background渲染的颜色
     * @param color 颜色
     */
    public void setSelectedColor(int color) {
        this.selectedColor = color;
    }


    /**
     * 设置扇形没选中不绘制区域圆的半径
     * @param undrawRadius 半径
     */
    public void setUnDrawRadius(int undrawRadius) {
        this.undrawRadius = undrawRadius;
    }
}
