/*
 * A list that lays its items out in one horizontal row and scrolls sideways. measure gives each
 * item the width of its label plus fixed padding, places the items edge to edge across the full
 * region height, and records their total width as contentWidth for the horizontal clamp. drawItems
 * shifts everything by scrollX and colors the selected label differently in every select mode. A
 * SIMPLE border here is a vertical divider at each item's right edge.
 */
package app.theme;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.keyboard.list.CanvasList;
import com.baidu.simeji.IMEManager;

public class SingleLineHorizontalKeyboardList extends BaseCanvasList {

    /**
     * 20 dp of padding per item, converted to pixels once when the list is built.
     */
    private int itemPadding = ThemeStyler.dpToPx(IMEManager.app, 20.0F);

    public SingleLineHorizontalKeyboardList(View parent, Rect region, int columns, int rows, Attribute attribute) {
        super(parent, region, columns, rows, attribute);
        // Set after the base constructor, which starts every list as VERTICAL.
        this.direction = CanvasList.Direction.HORIZONTAL;
    }

    @Override
    public void measure() {
        KeyboardLog.logDebugTagged("SingleLineHorizontalKeyboardList", "start measure");
        measureItems();
        super.measure();
    }

    // Lays the items out in one row, each as wide as its label plus padding
    private void measureItems() {
        // A separate Paint with the same per-label text size as drawing, so widths are measured
        // without changing textPaint.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int y = this.region.top;
        int x = this.region.left;
        int contentWidth = 0;

        for (int i = 0; i < this.items.size(); i++) {

            ListKey key = this.items.get(i);
            String text = key.getLabel();

            paint.setTextSize(Attribute.select(text, attribute));
            // Example: a 60 px label with padding that comes to 40 px yields a 100 px hit box
            // starting where the previous item ended.
            int txtWidth = (int) (paint.measureText(text) + itemPadding);

            Rect hitRect = new Rect();
            hitRect.left = x;
            hitRect.top = y;
            hitRect.right = x + txtWidth;
            hitRect.bottom = this.region.bottom;

            key.setHitBox(hitRect);

            x = hitRect.right;
            contentWidth += txtWidth;
        }

        // The local total replaces the field; measuredColumns is the item count and measuredRows
        // keeps the requested rows.
        this.contentWidth = contentWidth;
        measuredRows = this.rows;
        measuredColumns = this.items.size();

        KeyboardLog.logDebugTagged("SingleLineHorizontalKeyboardList", "measured column count = "
                + measuredColumns + ", child total height = " + this.contentWidth);
    }

    @Override
    protected void drawItems(Canvas canvas, Paint p) {

        KeyboardLog.logDebugTagged("SingleLineHorizontalKeyboardList", "start draw");

        canvas.save();
        canvas.clipRect(paddedRegion);

        if (items != null) {

            for (int i = 0; i < items.size(); i++) {

                ListKey key = items.get(i);
                Rect rect = key.getHitBox();

                if (SelectMode.CLICK.equals(selectMode)) {
                    p.setStyle(Paint.Style.FILL);
                    if (i == pressedIndex) {
                        p.setColor(attribute.radius);
                    } else {
                        p.setColor(key.getColor());
                    }
                    canvas.drawRect(rect.left + this.scrollX, rect.top,
                            rect.right + this.scrollX, rect.bottom, p);
                }

                textPaint.setTextSize(Attribute.select(key.getLabel(), attribute));
                textPaint.setColor(attribute.iconX);
                // Unlike the grid list, selection coloring applies in both CLICK and HOLD modes.
                if (i == this.selectedIndex) {
                    textPaint.setColor(attribute.iconX);
                } else {
                    textPaint.setColor(attribute.iconY);
                }
                textPaint.setTypeface(attribute.typeface);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setTextAlign(Paint.Align.CENTER);
                float txtHeight = TextMeasure.getHeightOfM(textPaint);
                canvas.drawText(key.getLabel(),
                        rect.left + rect.width() / 2.f + this.scrollX,
                        (rect.top + rect.height() / 2.0f) + (txtHeight / 2.0f)
                        , textPaint);

                drawBorder(canvas, p, rect);
            }

            canvas.restore();
        }
    }

    /**
     * FULL outlines each item; SIMPLE draws a vertical line at its right edge, shifted by scrollX.
     */
    private void drawBorder(Canvas canvas, Paint p, Rect rect) {
        p.setStyle(Paint.Style.STROKE);
        p.setColor(attribute.textSize);
        p.setStrokeWidth(attribute.textColor);

        if (attribute.borderStyle.equals(Attribute.BorderStyle.FULL)) {
            canvas.drawRect(rect.left + this.scrollX, rect.top, rect.right + this.scrollX,
                    rect.bottom, p);
        } else if (attribute.borderStyle.equals(Attribute.BorderStyle.SIMPLE)
                ) {
            canvas.drawLine(rect.right + this.scrollX, rect.top, rect.right + this.scrollX,
                    rect.bottom, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }
}
