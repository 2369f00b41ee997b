/*
 * Keeps a diagonal LinearGradient shader on a view's paint and moves it by an offset to produce a
 * shimmer sweep. start builds the gradient from the current colors and size, and runs the setup
 * callback on its first call only; after that, color changes rebuild the gradient. setOffset
 * stores the sweep position and invalidates the view. updateShader, called while drawing, either
 * translates the gradient by that offset or removes it when not shimmering.
 */
package app.theme;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ShimmerDrawer {
    private SetupCallback callback;
    private View view;
    private Paint paint;

    private int startColor;
    private int endColor;

    private Matrix matrix;
    private LinearGradient gradient;

    /**
     * The larger of the view's width and height, taken when the gradient was last built.
     */
    private int size;
    /**
     * Sweep position in pixels; updateShader scales it by size over the view width.
     */
    private float offset;
    private boolean shimmering;
    private boolean started;

    public ShimmerDrawer(View view, Paint paint, AttributeSet attrs) {
        this.view = view;
        this.paint = paint;

        init(attrs);
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
        this.view.invalidate();
    }

    public void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
    }

    public boolean isStarted() {
        return started;
    }

    public void setCallback(SetupCallback callback) {
        this.callback = callback;
    }

    public int getStartColor() {
        return startColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        if (started) {
            updateGradient();
        }
    }

    public int getEndColor() {
        return endColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        if (started) {
            updateGradient();
        }
    }

    private void init(AttributeSet attrs) {
        // startColor keeps the int default 0 until setStartColor is called.
        this.endColor = Color.WHITE;

        this.matrix = new Matrix();
    }

    private void updateGradient() {
        this.size = Math.max(view.getWidth(), view.getHeight());
        // Colors run start, end, end, start at 10, 40, 50 and 90 percent along the diagonal from
        // (-size, -size) to the origin, so the bright band sits above and left of the view until
        // translated. CLAMP extends the edge colors beyond the ends.
        gradient =
                new LinearGradient(-size, -size, 0, 0,
                        new int[]{startColor, endColor, endColor, startColor},
                        new float[]{0.1f, 0.4f, 0.5f, 0.9f},
                        Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    /**
     * The gradient is rebuilt on every call so it follows the current size, but the callback fires
     * only on the first call.
     */
    public void start() {
        updateGradient();

        if (!started) {
            started = true;

            if (callback != null) {
                callback.onSetup(view);
            }
        }
    }

    public void updateShader() {
        if (shimmering) {
            // An earlier frame may have cleared the shader in the else branch, so it is reattached
            // here.
            if (paint.getShader() == null) {
                paint.setShader(gradient);
            }
            // With width 200 and height 100, size is 200. An offset of 100 gives 100 and a
            // translation of (200, 200), which moves the gradient from (-200, -200)-(0, 0) to (0,
            // 0)-(200, 200). An offset equal to the width moves it twice as far, past the view.
            float translateValue = offset / view.getWidth() * size;
            matrix.setTranslate(translateValue * 2, translateValue * 2);
            gradient.setLocalMatrix(matrix);
        } else {
            paint.setShader(null);
        }
    }

    public interface SetupCallback {
        void onSetup(View view);
    }
}
