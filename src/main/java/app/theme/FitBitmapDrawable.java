/*
 * GIF drawable that draws every frame scaled with its aspect ratio kept so it covers the whole
 * bounds, centered, with the overflow on one axis cut off. Both constructors call setup(), which
 * rewinds to the first frame and installs the transform that does this scaling.
 */
package app.theme;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.transforms.Transform;

/**
 * 将每一帧图片按比例缩放并居中绘制，铺满整个区域
 */
public class FitBitmapDrawable extends GifDrawable {
    public FitBitmapDrawable(final AssetManager assets, final String zipPathName) throws IOException {
        super(assets, zipPathName);
        setup();
    }

    public FitBitmapDrawable(final String fileName) throws IOException {
        super(fileName);
        setup();
    }

    public void setup() {
        seekTo(0);
        setTransform(new Transform() {

            // Bounds are copied here because onDraw receives only the canvas, paint and frame.
            Rect bounds = new Rect();
            Matrix matrix = new Matrix();

            @Override
            public void onBoundsChange(final Rect rect) {
                bounds.set(rect);
            }

            @Override
            public void onDraw(final Canvas canvas, final Paint paint, final Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    final int bitmapWidth = bitmap.getWidth();
                    final int bitmapHeight = bitmap.getHeight();
                    final int viewWidth = bounds.width();
                    final int viewHeight = bounds.height();
                    float px = 0;
                    float py = 0;
                    float scale;
                    // Compares aspect ratios by cross-multiplying: a relatively wider frame is
                    // scaled to the height and shifted left. Example: a 200x100 frame in 100x100
                    // bounds gives scale 1 and px = 0.5 * (100 - 200) = -50, cropping 50 px on
                    // each side.
                    if (bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
                        scale = Float.valueOf(viewHeight) / bitmapHeight;
                        px = 0.5f * (viewWidth - scale * bitmapWidth);
                    } else {
                        scale = Float.valueOf(viewWidth) / bitmapWidth;
                        py = 0.5f * (viewHeight - scale * bitmapHeight);
                    }
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    // Offsets are rounded to whole pixels; drawing uses the drawable's own paint.
                    matrix.postTranslate(Math.round(px), Math.round(py));
                    canvas.drawBitmap(bitmap, matrix, FitBitmapDrawable.this.mPaint);
                }
            }
        });
    }
}
