/*
 * Draws a scrollable list of keys inside a fixed rectangle of a host View's canvas and turns
 * touches into scrolling, flinging and item selection, leaving item layout (measure) and item
 * painting (drawItems) to subclasses. The constructor derives cell sizes, a rounded clip path, an
 * inset padded region and a fade-out animator for a scroll progress bar. setItems stores the
 * items, runs measure, then zeroes scroll and selection. onTouchEvent moves scrollX or scrollY
 * along the single active direction and separates a tap from a drag by touch slop. On release it
 * reports the pressed item to a listener and starts a Scroller fling, which draw then advances
 * frame by frame. Scroll offsets stay between the negative overflow and 0 through clampScroll.
 */
package app.theme;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

import com.android.inputmethod.keyboard.list.CanvasList;

public abstract class BaseCanvasList implements CanvasList {

    protected View view;
    protected Rect region;
    protected Rect paddedRegion;
    /**
     * rows and columns are the requested grid size; measuredRows and measuredColumns are filled in
     * by a subclass's measure from the actual items.
     */
    protected int rows;
    protected int columns;
    protected int measuredRows;
    protected int measuredColumns;
    protected int regionWidth;
    protected int regionHeight;
    /**
     * Cell size is the region split evenly, truncated to whole pixels (see the constructor).
     */
    protected int cellWidth;
    protected int cellHeight;
    /**
     * Total size of the laid-out items; clampScroll compares it with the region to bound
     * scrolling, and measure uses contentHeight for the progress bar length.
     */
    protected int contentWidth;
    protected int contentHeight;
    protected CanvasList.Attribute attribute;
    /**
     * Offsets added to item coordinates at draw and subtracted back in hit tests; clampScroll
     * keeps the active one in [region size minus content size, 0].
     */
    protected int scrollX;
    protected int scrollY;
    protected VelocityTracker velocityTracker;
    protected Scroller scroller;
    protected Path clipPath;
    /**
     * Last rectangle the progress bar was drawn in, reused as the invalidation area by the
     * animator and resetProgress.
     */
    protected RectF progressRect;
    protected Paint textPaint;
    protected ValueAnimator animator;
    /**
     * Current bar color; the animator lowers its alpha to fade the bar.
     */
    protected ArgbColor progressTracker;

    protected CanvasList.Direction direction;
    protected boolean touching;
    /**
     * Last Scroller position already applied in draw; fling resets it to 0 because every fling
     * starts at the origin, so draw adds only the change per frame.
     */
    protected int lastScrollX;
    protected int lastScrollY;
    /**
     * Previous touch position, used to turn each move event into a drag delta.
     */
    protected float lastTouchX = 0;
    protected float lastTouchY = 0;
    protected java.util.List<ListKey> items;
    /**
     * Where the gesture started; later positions farther than touchSlop from it mark the gesture
     * as a scroll.
     */
    protected Point downPoint = new Point(0, 0);
    /**
     * Once true, selectOnClick and selectOnHold ignore the gesture until ACTION_UP clears it.
     */
    protected boolean scrolling = false;
    /**
     * Item under the finger during the current gesture, or -1.
     */
    protected int pressedIndex = -1;
    /**
     * Lasting selection, set on release in HOLD mode or through setSelectedIndex; -1 means none.
     */
    protected int selectedIndex = -1;
    protected ListKey selectedKey;
    protected SelectMode selectMode = SelectMode.CLICK;
    protected KeyReleaseListener selectListener;
    protected KeyPressListener holdListener;

    public BaseCanvasList(View parent, Rect region, int columns, int rows, Attribute attribute) {

        this.view = parent;
        this.region = region;
        this.columns = columns;
        this.rows = rows;
        this.regionWidth = region.right - region.left;
        this.regionHeight = region.bottom - region.top;
        this.attribute = attribute;

        // Float division then truncation, e.g. a 1000 px wide region with 3 columns gives
        // cellWidth 333, leaving 1 px unused.
        cellWidth = (int) (1f * regionWidth / this.columns);
        cellHeight = (int) (1f * regionHeight / this.rows);

        scroller = new Scroller(parent.getContext());

        if (null == attribute) {
            this.attribute = createDefaultAttribute();
        } else {
            this.attribute = attribute;
        }

        // Every draw clips to this path, whose corner radius is attribute.gravity.
        clipPath = GeometryUtils.roundRectPath(region, this.attribute.gravity);

        progressRect = new RectF();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        direction = CanvasList.Direction.VERTICAL;

        paddedRegion = new Rect();
        // Each side is inset by a fraction of the region size: scaleX on the left, scaleY on the
        // right, letterSpacing on top, lineSpacing on the bottom; with 0.02 a 200 px tall region
        // loses 4 px top and bottom.
        paddedRegion.left = (int) (region.left + region.width() * this.attribute.scaleX);
        paddedRegion.right = (int) (region.right - region.width() * this.attribute.scaleY);
        paddedRegion.top = (int) (region.top + region.height() * this.attribute.letterSpacing);
        paddedRegion.bottom = (int) (region.bottom - region.height() * this.attribute.lineSpacing);

        KeyboardLog.logDebugTagged("BaseCanvasList", "origin region -> " + region);
        KeyboardLog.logDebugTagged("BaseCanvasList", "add padding region -> " + paddedRegion);

        // The progress bar fades out by animating its alpha down to zero
        progressTracker = new ArgbColor(this.attribute.strokeColor);
        // ofInt captures the starting alpha now, so hiding the bar at the end of the constructor
        // does not change the range it animates over.
        animator = ValueAnimator.ofInt(progressTracker.getAlpha(), 0);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateInterpolator());
        // Each frame writes the new alpha into progressTracker and repaints only the bar's last
        // rectangle.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                KeyboardLog.logDebugTagged("BaseCanvasList", "current animation value = " + animation.getAnimatedValue());
                if (null != progressTracker) {
                    progressTracker.setAlpha((int) animation.getAnimatedValue());
                }
                if (null != view) {
                    view.invalidate((int) progressRect.left, (int) progressRect.top, (int) progressRect.right, (int) progressRect.bottom);
                }
            }
        });
        // The bar starts invisible; resetProgress brings back full color when a touch begins.
        progressTracker.setAlpha(0);
    }

    /**
     * Computes the bar length into the shared attribute.alignment: the visible share of the
     * content times the region height. Example: region 300, content 600 gives ratio 0.5 and
     * alignment 150. Content shorter than the region, or the bar disabled, gives 0.
     */
    @Override
    public void measure() {

        KeyboardLog.logDebugTagged("BaseCanvasList", "mChildTotalHeight = " + contentHeight + ", mRegion.height = " + region.height());

        if (attribute.italic) {
            if (contentHeight >= region.height()) {
                float ratio = (1f * region.height()) / contentHeight;
                attribute.alignment = (int) (ratio * region.height());
            } else {
                attribute.alignment = 0;
            }
        } else {
            attribute.alignment = 0;
        }
    }

    /**
     * Order is clip, background, border, column lines, row lines, fling step, items, progress bar,
     * then restore, so later layers paint over earlier ones inside the rounded clip.
     */
    @Override
    public void draw(Canvas canvas, Paint p) {

        canvas.save();
        canvas.clipPath(clipPath);

        drawBackground(canvas, p);

        // Border around the region uses attribute.paddingBottom as color and
        // attribute.paddingRight as stroke width, with the same corner radius as the clip path.
        p.setStyle(Paint.Style.STROKE);
        p.setColor(attribute.paddingBottom);
        p.setStrokeWidth(attribute.paddingRight);

        canvas.drawRoundRect(GeometryUtils.toRectF(getRegion()), attribute.gravity, attribute.gravity, p);

        // Column separators sit at multiples of cellWidth and move with scrollX; there are exactly
        // `columns` of them, the first one cell in from the left edge.
        if (attribute.shadowEnabled) {
            p.setStyle(Paint.Style.STROKE);
            p.setColor(attribute.width);
            p.setStrokeWidth(attribute.height);
            float x = cellWidth;
            for (int i = 0; i < columns; i++) {
                canvas.drawLine(x + scrollX, region.top, x + scrollX, region.bottom, p);
                x += cellWidth;
            }
        }

        // Only `rows` row separators are drawn, at multiples of cellHeight, shifted with scrollY.
        if (attribute.bold) {
            p.setStyle(Paint.Style.STROKE);
            p.setColor(attribute.rowLineColor);
            p.setStrokeWidth(attribute.tintColor);
            float y = cellHeight;
            for (int j = 0; j < rows; j++) {
                canvas.drawLine(region.left, y + scrollY, region.right, y + scrollY, p);
                y += cellHeight;
            }
        }

        if (CanvasList.Direction.VERTICAL.equals(direction)) {
            // While a fling runs, the change in Scroller position since the last frame is added
            // and clamped, and invalidating the region asks for the next frame, so the fling is
            // animated by repeated draw calls.
            if (scroller.computeScrollOffset()) {
                int currY = scroller.getCurrY();
                scrollY += (currY - lastScrollY);
                clampScroll();
                lastScrollY = currY;

                if (null != view) {
                    view.invalidate(region);
                }
            }
        } else {
            if (scroller.computeScrollOffset()) {
                int currX = scroller.getCurrX();
                scrollX += (currX - lastScrollX);
                clampScroll();
                lastScrollX = currX;

                if (null != view) {
                    view.invalidate(region);
                }
            }
        }

        drawItems(canvas, p);

        // Progress bar is drawn only when attribute.italic is set.
        if (attribute.italic) {
            p.setColor(progressTracker.getColor());
            p.setStyle(Paint.Style.FILL_AND_STROKE);

            float progressBarOffsetY = 0.0f;
            if (contentHeight > region.height()) {
                // scrollY is zero or negative, hence abs. Example: region 300, content 600,
                // scrollY -150 gives percent -0.5, alignment 150 and offsetY 0.5 * 150 = 75.
                float percent = 1f * scrollY / (contentHeight - region.height());
                progressBarOffsetY = Math.abs(percent) * (region.height() - attribute.alignment);
            }
            KeyboardLog.logDebugTagged("BaseCanvasList", "current progressbar offsetY = " +
                    progressBarOffsetY + ", progressBarHeight = " + attribute.alignment);

            // Bar is selectedStyle wide and inset hintColor from the right edge; its top is pushed
            // down by hintSize and its bottom pulled up by hintAlpha from the full alignment
            // length.
            progressRect.set(region.right - attribute.selectedStyle - attribute.hintColor,
                    region.top + progressBarOffsetY + attribute.hintSize,
                    region.right - attribute.hintColor,
                    region.top + progressBarOffsetY - attribute.hintAlpha + attribute.alignment);

            KeyboardLog.logDebugTagged("BaseCanvasList", "current progressbar region = " + progressRect.toShortString());

            canvas.drawRoundRect(progressRect, attribute.offsetTop, attribute.offsetTop, p);
        }

        // restore removes the clip; the stroke width is then zeroed because the caller's Paint is
        // shared.
        canvas.restore();
        p.setStrokeWidth(0);
    }

    /**
     * A background drawable is sized to the region and drawn at the origin after translating to
     * the region's corner; without one the region is filled with attribute.paddingLeft.
     */
    protected void drawBackground(Canvas canvas, Paint p) {

        Drawable bd = attribute.background;

        if (bd != null) {
            int rw = region.width();
            int rh = region.height();
            int left = region.left;
            int top = region.top;

            Rect bb = bd.getBounds();

            // Bounds are reset only when the size differs, comparing right and bottom as width and
            // height since bounds start at 0,0.
            if (rw != bb.right || rh != bb.bottom) {
                bd.setBounds(0, 0, rw, rh);
            }

            canvas.translate(left, top);
            bd.draw(canvas);
            canvas.translate(-left, -top);
        } else {
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            p.setColor(attribute.paddingLeft);

            canvas.drawRect(getRegion(), p);
        }
    }

    /**
     * Only the active axis is bounded. Example: region height 300, content 600 keeps scrollY in
     * [-300, 0]; content that fits pins the offset to 0. Without a region both offsets are zeroed.
     */
    protected void clampScroll() {

        if (null == region) {
            scrollX = 0;
            scrollY = 0;
            return;
        }

        if (CanvasList.Direction.VERTICAL.equals(direction)) {
            if (contentHeight <= region.height()) {
                scrollY = 0;
            } else if (scrollY > 0) {
                scrollY = 0;
            } else if (scrollY < region.height() - contentHeight) {
                scrollY = region.height() - contentHeight;
            }
        } else {
            if (contentWidth <= region.width()) {
                scrollX = 0;
            } else if (scrollX > 0) {
                scrollX = 0;
            } else if (scrollX < region.width() - contentWidth) {
                scrollX = region.width() - contentWidth;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Obtained lazily per gesture; fling drops it so the next gesture starts with a fresh
        // tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(motionEvent);

        float x = motionEvent.getX();
        float y = motionEvent.getY();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Touching down stops a running fling so the list holds still under the finger.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }

                touching = true;
                downPoint.x = (int) x;
                downPoint.y = (int) y;
                lastTouchX = x;
                lastTouchY = y;
                // Shows the bar at full color for the whole gesture.
                resetProgress();
                break;

            case MotionEvent.ACTION_MOVE:
                touching = true;
                // Drag deltas go to the active axis only, which clampScroll bounds.
                if (CanvasList.Direction.VERTICAL.equals(direction)) {
                    // Compound assignment casts the float sum back to int, truncating toward zero.
                    scrollY += y - this.lastTouchY;
                } else {
                    scrollX += x - this.lastTouchX;
                }
                clampScroll();
                lastTouchX = x;
                lastTouchY = y;

                // In CLICK mode each move re-runs the hit test, which clears pressedIndex and sets
                // scrolling once the finger leaves the slop; in HOLD mode moves only scroll.
                if (SelectMode.CLICK.equals(selectMode)) {
                    selectOnClick(x, y);
                } else if (SelectMode.HOLD.equals(selectMode)) {
                }

                resetProgress();
                break;

            // Release runs a final hit test, then a fling, then listener callbacks.
            case MotionEvent.ACTION_UP:
                touching = false;
                if (SelectMode.CLICK.equals(selectMode)) {
                    selectOnClick(x, y);
                } else if (SelectMode.HOLD.equals(selectMode)) {
                    selectOnHold(x, y);
                }

                fling();

                if (SelectMode.CLICK.equals(selectMode)) {
                    // CLICK reports the released item to selectListener, then clears pressedIndex
                    // whether or not anything was reported.
                    if (selectListener != null && pressedIndex != -1) {
                        selectListener.onKeyEvent(pressedIndex, items.get(pressedIndex));
                    }

                    pressedIndex = -1;
                } else if (SelectMode.HOLD.equals(selectMode)) {
                    // HOLD changes the selection and notifies holdListener only for a different
                    // item; releasing on the already selected item does nothing.
                    if (pressedIndex != -1 && pressedIndex != selectedIndex) {
                        selectedIndex = pressedIndex;
                        selectedKey = items.get(selectedIndex);

                        if (holdListener != null) {
                            holdListener.onKeyEvent(selectedIndex, selectedKey);
                        }
                    }
                }

                scrolling = false;
                break;
        }

        // The region is repainted after every event; returning false leaves the event to the
        // caller's handling.
        if (view != null) {
            view.invalidate(region);
        }

        return false;
    }

    @Override
    public Rect getRegion() {
        return region;
    }

    @Override
    public void setItems(java.util.List<ListKey> items) {

        this.items = items;
        measure();
        resetSelection();

        if (null != view) {
            view.postInvalidate(region.left, region.top, region.right, region.bottom);
        }
    }

    private void resetSelection() {
        scrollX = 0;
        scrollY = 0;
        pressedIndex = -1;
        selectedIndex = -1;
        selectedKey = null;
    }

    @Override
    public void setSelectMode(SelectMode selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public void setSelectedIndex(int idx) {

        selectedIndex = idx;

        if (this.items != null && selectedIndex >= 0 && selectedIndex < this.items.size()) {
            selectedKey = this.items.get(selectedIndex);
        }

        if (null != view) {
            view.postInvalidate(region.left, region.top, region.right, region.bottom);
        }

    }

    @Override
    public boolean isTouching() {
        return touching;
    }

    @Override
    public void setSelectListener(KeyReleaseListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void setHoldListener(KeyPressListener listener) {
        this.holdListener = listener;
    }

    protected void fling() {

        // Velocity in pixels per second, with no upper cap.
        velocityTracker.computeCurrentVelocity(1000, Float.MAX_VALUE);

        if (CanvasList.Direction.VERTICAL.equals(direction)) {
            float vel = velocityTracker.getYVelocity();
            // Only flings faster than minFlingVelocity start; the Scroller gets unlimited bounds
            // because draw applies its deltas and clampScroll enforces the edges.
            if (Math.abs(vel) > minFlingVelocity) {
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) vel, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            }

            // The bar fades after the fling ends plus the 500 ms added in startProgressAnimation.
            // This happens on every release.
            if (attribute.italic) {
                startProgressAnimation(scroller.isFinished() ? 0 : scroller.getDuration());
            }
        } else {
            float vel = velocityTracker.getXVelocity();
            KeyboardLog.logDebugTagged("BaseCanvasList", "current xVelocity = " + vel);
            if (Math.abs(vel) > minFlingVelocity) {
                lastScrollX = 0;
                scroller.fling(0, 0, (int) vel, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
            }

            if (attribute.italic) {
                startProgressAnimation(scroller.isFinished() ? 0 : scroller.getDuration());
            }
        }

        // Drops the tracker so the next ACTION_DOWN obtains a new one.
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker = null;
        }
    }

    /**
     * Cancels any fade and restores the full stroke color, alpha included, then repaints the bar.
     */
    protected void resetProgress() {

        if (null != animator && animator.isRunning()) {
            animator.cancel();
        }
        progressTracker.setColor(attribute.strokeColor);
        if (null != view) {
            view.invalidate((int) progressRect.left, (int) progressRect.top, (int) progressRect.right, (int) progressRect.bottom);
        }
    }

    /**
     * Restarts the fade after delay plus 500 ms. Example: an 800 ms fling starts the fade 1300 ms
     * after release, and it ends 1000 ms later.
     */
    protected void startProgressAnimation(int delay) {

        if (null != animator && animator.isRunning()) {
            animator.cancel();
        }

        if (null != animator) {
            animator.setStartDelay(delay + 500);
            animator.start();
        }

    }

    /**
     * Checks run in order: already scrolling, outside the region, beyond touch slop, no items; the
     * first three clear pressedIndex.
     */
    protected void selectOnClick(float x, float y) {

        if (scrolling) {
            pressedIndex = -1;
            return;
        }

        if (!region.contains((int) x, (int) y)) {
            pressedIndex = -1;
            return;
        }

        // Moving farther than the touch slop turns the gesture into a scroll
        if (GeometryUtils.distance(downPoint.x, downPoint.y, x, y) > touchSlop) {
            pressedIndex = -1;
            scrolling = true;
            return;
        }

        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {

            if (CanvasList.Direction.VERTICAL.equals(direction)) {
                // Screen point is turned into content coordinates by adding the scroll distance,
                // e.g. scrollY -120 and touch y 50 test content y 170. The loop does not stop, so
                // a later matching item overrides an earlier one, and a point on no item leaves
                // pressedIndex as it was.
                if (items.get(i).getHitBox().contains((int) x, (int) (y + Math.abs(scrollY)))) {
                    pressedIndex = i;
                }
            } else {
                if (items.get(i).getHitBox().contains((int) (x + Math.abs(scrollX)), (int) y)) {
                    pressedIndex = i;
                }
            }
        }
    }

    /**
     * Uses the same gating as selectOnClick but leaves pressedIndex unchanged when a touch is
     * rejected. The hit test uses both scroll offsets.
     */
    protected void selectOnHold(float x, float y) {
        if (scrolling) {
            return;
        }

        if (!region.contains((int) x, (int) y)) {
            return;
        }

        if (GeometryUtils.distance(downPoint.x, downPoint.y, x, y) > touchSlop) {
            scrolling = true;
            return;
        }

        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            // The last item whose hit box contains the point wins.
            if (items.get(i).getHitBox().contains((int) (x + Math.abs(scrollX)), (int) (y + Math.abs(scrollY)))) {
                pressedIndex = i;
            }
        }
    }

    /**
     * Called by draw inside the rounded clip, after the fling step; implementations offset item
     * rectangles by the current scroll.
     */
    protected abstract void drawItems(Canvas canvas, Paint paint);

    /**
     * Defaults turn on the progress bar (italic) and turn off row lines (bold), column lines
     * (shadowEnabled) and item borders; gravity 0 gives square clip corners, and 0.02 for
     * letterSpacing and lineSpacing insets the padded region by 2% at top and bottom.
     */
    public static Attribute createDefaultAttribute() {

        CanvasList.Attribute attr = new Attribute();

        attr.iconX = 0xff444444;
        attr.textColor = 0x00000001;
        attr.textSize = 0xff000000;
        attr.alignment = 0;
        attr.gravity = 0;
        attr.strokeColor = 0xff888888;
        attr.rowLineColor = 0xffcccccc;
        attr.italic = true;
        attr.bold = false;
        attr.offsetTop = 5;
        attr.hintColor = 0x00000000;
        attr.hintSize = 10;
        attr.hintAlpha = 10;
        attr.width = 0xffcccccc;
        attr.shadowEnabled = false;

        attr.height = 1;
        attr.tintColor = 1;
        attr.paddingRight = 0;
        attr.paddingBottom = 0;
        attr.paddingLeft = 0xffffffff;
        attr.scaleX = 0;
        attr.scaleY = 0;
        attr.letterSpacing = 0.02f;
        attr.lineSpacing = 0.02f;

        attr.background = null;
        attr.borderStyle = Attribute.BorderStyle.NONE;
        attr.firstValue = 50;
        attr.hintOffsetX = 10;
        attr.hintOffsetY = 10;
        attr.radius = 0xff888888;
        attr.selectedStyle = 5;

        attr.typeface = null;

        return attr;
    }
}
