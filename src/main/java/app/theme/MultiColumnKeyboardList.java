/*
 * A vertically scrolling grid list: measure flows the items left to right into rows of `columns`
 * cells, each item taking as many cells as its span, and derives contentHeight from the row count.
 * drawItems paints each item shifted by scrollY with a background in CLICK mode, a centered label
 * and an optional border. scrollNext and scrollPrevious jump by one page of rows.
 */
package app.theme;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.keyboard.list.CanvasList;

public class MultiColumnKeyboardList extends BaseCanvasList {

    private boolean scrollEnabled = true;

    public MultiColumnKeyboardList(View parent, Rect region, int columns, int rows, Attribute attribute) {
        super(parent, region, columns, rows, attribute);
    }

    @Override
    public void measure() {
        KeyboardLog.logDebugTagged("MultiColumnKeyboardList", "start measure");
        layoutItems();
        super.measure();
    }

    /**
     * Wraps to a new row only when the running span equals columns exactly. Example: 3 columns
     * with spans 1, 2, 1 put the first two items in row 0 and the third at the start of row 1,
     * giving measuredRows 2.
     */
    private void layoutItems() {

        int x = region.left;
        int y = region.top;
        int rx = 0;
        int totalSpan = 0;

        for (int i = 0; i < items.size(); i++) {

            ListKey item = items.get(i);

            item.setBounds(x, y, x + cellWidth * item.getSpan(), y + cellHeight);

            KeyboardLog.logDebugTagged("MultiColumnKeyboardList", "measure child : "
                    + item.getLabel() + ", rect = " + item.getHitBox().toShortString());

            x += cellWidth * item.getSpan();
            totalSpan += item.getSpan();

            // Wrap to the next row once the spans fill all columns
            if (totalSpan == columns) {
                rx++;
                x = region.left;
                y = region.top + cellHeight * rx;
                totalSpan = 0;
            }
        }

        measuredRows = rx;
        // A partly filled last row still counts as a row.
        if (totalSpan != 0) {
            measuredRows += 1;
        }

        measuredColumns = columns;
        contentHeight = measuredRows * cellHeight;
        KeyboardLog.logDebugTagged("MultiColumnKeyboardList", "measured row count = "
                + measuredRows + ", child total height = " + contentHeight);
    }

    @Override
    protected void drawItems(Canvas canvas, Paint p) {

        canvas.save();
        // Items are clipped to the padded region, inside the rounded clip already set by draw.
        canvas.clipRect(paddedRegion);

        if (items != null) {

            for (int i = 0; i < items.size(); i++) {

                ListKey key = items.get(i);
                Rect rect = key.getHitBox();

                // Only CLICK mode paints cell backgrounds; the pressed item uses attribute.radius,
                // the others their own color.
                if (SelectMode.CLICK.equals(selectMode)) {
                    p.setStyle(Paint.Style.FILL);
                    if (i == pressedIndex) {
                        p.setColor(attribute.radius);
                    } else {
                        p.setColor(key.getColor());
                    }
                    canvas.drawRect(rect.left, rect.top + scrollY, rect.right, rect.bottom + scrollY, p);
                }

                textPaint.setTextSize(Attribute.select(key.getLabel(), attribute));
                textPaint.setColor(attribute.iconX);
                // In HOLD mode the selected label uses iconX and the rest iconY; in CLICK mode
                // every label uses iconX.
                if (SelectMode.HOLD.equals(selectMode)) {
                    if (i == this.selectedIndex) {
                        textPaint.setColor(attribute.iconX);
                    } else {
                        textPaint.setColor(attribute.iconY);
                    }
                }
                textPaint.setTypeface(attribute.typeface);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setTextAlign(Paint.Align.CENTER);
                // Baseline is the cell's vertical center plus half the height of "M", e.g. top
                // 100, height 60 and M height 20 give 140 before scrollY is added.
                float txtHeight = TextMeasure.getHeightOfM(textPaint);
                canvas.drawText(key.getLabel(),
                        rect.left + rect.width() / 2.f,
                        (rect.top + rect.height() / 2.0f) + (txtHeight / 2.0f) + this.scrollY
                        , textPaint);

                drawBorder(canvas, p, rect);
            }

            canvas.restore();
        }
    }

    /**
     * FULL outlines the cell, SIMPLE draws its bottom edge inset hintOffsetX on the left and
     * hintOffsetY on the right, and any other style draws nothing.
     */
    private void drawBorder(Canvas canvas, Paint p, Rect rect) {
        p.setStyle(Paint.Style.STROKE);
        p.setColor(attribute.textSize);
        p.setStrokeWidth(attribute.textColor);

        if (attribute.borderStyle.equals(Attribute.BorderStyle.FULL)) {
            canvas.drawRect(rect.left, rect.top + scrollY, rect.right, rect.bottom + scrollY, p);
        } else if (attribute.borderStyle.equals(Attribute.BorderStyle.SIMPLE)
                ) {
            canvas.drawLine(rect.left + attribute.hintOffsetX, rect.bottom + scrollY, rect.right - attribute.hintOffsetY,
                    rect.bottom + scrollY, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Stops any fling first, so a remaining fling delta cannot move the list after the jump.
     * Subtracting a page moves the offset toward its lower bound, where the clamp stops it.
     */
    public void scrollNext() {
        if (this.scroller != null && !scroller.isFinished()) {
            this.scroller.forceFinished(true);
        }

        // With the bar enabled it is shown at full color and fades starting 500 ms later.
        if (this.attribute.italic) {
            resetProgress();

            startProgressAnimation(0);
        }

        if (CanvasList.Direction.VERTICAL == this.direction) {
            // One page is the visible rows, e.g. cellHeight 50 and 4 rows give 200 px.
            this.scrollY -= this.cellHeight * this.rows;
            clampScroll();
        } else {
            this.scrollX += this.cellWidth * this.columns;
        }
    }

    /**
     * Adding a page moves the offset toward 0, where the clamp stops it vertically.
     */
    public void scrollPrevious() {
        if (this.scroller != null && !scroller.isFinished()) {
            this.scroller.forceFinished(true);
        }

        if (this.attribute.italic) {
            resetProgress();

            startProgressAnimation(0);
        }

        if (CanvasList.Direction.VERTICAL == this.direction) {
            this.scrollY += this.cellHeight * this.rows;
            clampScroll();
        } else {
            this.scrollX -= this.cellWidth * this.columns;
        }
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }
}
