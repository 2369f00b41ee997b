/*
 * Builds pressable button backgrounds from a ColorStateList. A StateListDrawable shows a pressed
 * layer while the view is pressed, focused or selected, and a normal layer otherwise. The layers
 * are FillDrawable, a rounded rectangle trimmed vertically inside its bounds, or CircleDrawable,
 * the largest circle centred in its bounds. Both draw with an anti-aliased Paint, and on each draw
 * they put on that paint the ColorFilterCache filter for the paint's own colour.
 * createPreviewBackground instead tints an existing skin drawable with a colour resource.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.baidu.simeji.IMEManager;
import com.keyboard.lezhuan.R;

public class ButtonDrawables {
    public static Drawable createSelectorDrawable(final ColorStateList colors) {

        FillDrawable normal = new FillDrawable(colors.getDefaultColor());

        // All three states are passed at once, so the first list entry whose required states are a
        // subset of them wins; the last argument is returned when no entry matches.
        FillDrawable pressed = new FillDrawable(colors.getColorForState(new int[]{
                android.R.attr.state_pressed,
                android.R.attr.state_selected,
                android.R.attr.state_focused}, 0x00ffffff));

        return buildStateDrawable(colors, normal, pressed);
    }

    public static Drawable createCircleSelector(final ColorStateList colors) {
        CircleDrawable pressed = new CircleDrawable(colors.getColorForState(new int[]{
                android.R.attr.state_pressed,
                android.R.attr.state_selected,
                android.R.attr.state_focused}, 0xffffffff));

        // No normal layer is passed, so outside the pressed, focused and selected states no circle
        // is drawn.
        return buildStateDrawable(colors, null, pressed);
    }

    /**
     * Differs from createSelectorDrawable only in the fallback colour used when no entry matches
     * the pressed, selected and focused set.
     */
    public static Drawable createFillSelector(final ColorStateList colors) {
        FillDrawable normal = new FillDrawable(colors.getDefaultColor());

        FillDrawable pressed = new FillDrawable(colors.getColorForState(new int[]{
                android.R.attr.state_pressed,
                android.R.attr.state_selected,
                android.R.attr.state_focused}, 0xffffffff));

        return buildStateDrawable(colors, normal, pressed);
    }

    /**
     * color is a colour resource id resolved through the context, while the base drawable comes
     * from skinRes.
     */
    public static Drawable createPreviewBackground(Context context, int color, Resources skinRes){
        Drawable drawable = skinRes.getDrawable(R.drawable.skin_custom_keyboard_preview_background_default);
        drawable = DrawableCompat.wrap(drawable);
        // mutate gives the wrapped drawable its own state, so the tint below does not spread to
        // other drawables loaded from the same resource.
        drawable = drawable.mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, color));
        return drawable;
    }

    /**
     * StateListDrawable uses the first entry whose states match, and the empty set matches every
     * state, so it must stay last or the pressed entries would never be reached.
     */
    private static Drawable buildStateDrawable(final ColorStateList colors, Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed,}, pressed);
        drawable.addState(new int[]{android.R.attr.state_focused}, pressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    static class CircleDrawable extends Drawable {
        private Paint paint = new Paint();
        private RectF bounds;

        public CircleDrawable(final int color){
            paint.setAntiAlias(true);
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            int color = paint.getColor();
            // ColorFilterCache gives SRC_ATOP for an opaque colour and SRC_IN for one with alpha
            // below 255, and it reuses one filter object per colour.
            ColorFilter colorFilter = ColorFilterCache.getColorFilter(color);

            if(colorFilter != null) {
                setColorFilter(null);
                setColorFilter(colorFilter);
            }

            canvas.drawOval(bounds, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setBounds(Rect bounds) {
            super.setBounds(bounds);
            int radius;
            // Radius is half the shorter side and the circle is centred, e.g. a 100x60 rect at the
            // origin gives radius 30, centre (50, 30) and oval (20, 0, 80, 60).
            if (bounds.width() > bounds.height()) {
                radius = bounds.height() / 2;
            }else{
                radius = bounds.width() / 2;
            }
            int centerX = (bounds.left + bounds.right) / 2;
            int centerY = (bounds.bottom + bounds.top) / 2;
            this.bounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        }
    }

    static class FillDrawable extends Drawable {
        /**
         * Corner radius for drawRoundRect: 2dp converted to pixels, computed once when the class
         * is loaded.
         */
        private static final int borderWidth = DisplayUtil.dpToPx(IMEManager.app, 2.0f);

        private Paint paint = new Paint();
        private RectF bounds;

        FillDrawable(int color) {
            paint.setAntiAlias(true);
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            int color = paint.getColor();
            ColorFilter colorFilter = ColorFilterCache.getColorFilter(color);

            if(colorFilter != null) {
                setColorFilter(null);
                setColorFilter(colorFilter);
            }

            canvas.drawRoundRect(bounds, borderWidth, borderWidth, paint);
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);
            // Trims scaleY/2 of the height from both top and bottom and nothing from the sides,
            // e.g. height 100 gives d_y = (int) 15.9 = 15, leaving a bar 70 pixels tall.
            float scaleY = 0.3181818f;
            int absHeight = Math.abs(top - bottom);
            int d_y = (int) (absHeight * scaleY / 2);
            float scaleX = 0.0f;
            int absWidth = Math.abs(right - left);
            int d_x = (int) (absWidth * scaleX / 2);
            bounds = new RectF(left + d_x, top + d_y, right - d_x, bottom - d_y);
        }

        @Override
        public int getIntrinsicHeight(){
            // Scales the inherited intrinsic height by 0.6818182, which is the share of height
            // that setBounds keeps (1 - 0.3181818); width is left unscaled.
            return (int) (super.getIntrinsicHeight() * 0.6818182f);
        }

        @Override
        public int getIntrinsicWidth(){
            return (int) (super.getIntrinsicWidth() * 1.0f);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
