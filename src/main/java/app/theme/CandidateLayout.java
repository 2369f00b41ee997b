/*
 * Holds the geometry and fixed styling values for a vertically scrolled list of candidate strings
 * drawn inside a rectangle. The constructor builds the bounding rectangle from the given origin
 * and size, seeds the list with fifteen fixed strings, and derives the row, content and thumb
 * heights from them. Only the rectangle is exposed, through getRect.
 */
package app.theme;

import android.graphics.Color;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CandidateLayout {
    private final KeyboardParams params;
    private int top;
    private int width;
    private int height;
    private List<String> items;
    private float contentHeight;
    private float itemHeight;
    private float itemWidth;
    private int rowCount;
    private RectF rect;
    private float flingLimit;
    private int lineColor;
    private float lineWidth;
    private final boolean enabled;
    private float paddingStart;
    private float paddingEnd;
    private int thumbColor;
    private float scale;
    private boolean visible;
    private int trackColor;
    private float thumbSize;
    private float thumbOffset;
    private float halfThumb;
    private float edgeGap;
    private float minGap;
    private float maxGap;
    private int left;

    public CandidateLayout(KeyboardParams params, int x, int y, int width, int height) {
        this.params = params;
        this.width = width;
        this.height = height;
        this.left = x;
        this.top = y;
        // Right and bottom edges are origin plus size, so a layout at (10, 20) sized 300 by 200
        // spans 10..310 horizontally and 20..220 vertically.
        rect = new RectF(x, y, x + width, y + height);
        rowCount = 4;
        items = new ArrayList<>();
        items.addAll(Arrays.asList("wang", "lang", "feng", "j", "ka", "fa", "he", "sh", "ki", "jiang", "liang", "hang", "li", "shang", "shuang"));
        // Four rows share the height, so a 200-pixel rect gives 50 per row, and fifteen items give
        // a content height of 750.
        itemHeight = rect.height() / rowCount;
        contentHeight = itemHeight * items.size();
        itemWidth = rect.width();
        flingLimit = 50;
        lineColor = Color.GRAY;
        lineWidth = 2;
        this.enabled = true;
        paddingStart = 20;
        paddingEnd = 20;
        thumbColor = Color.LTGRAY;
        scale = 1;
        visible = true;
        trackColor = Color.GRAY;
        thumbSize = 10;
        // The thumb length is the visible fraction of the content times the visible height, e.g.
        // 200 / 750 * 200 ≈ 53.3; when the content is shorter than the rect it stays zero.
        if (contentHeight >= rect.height()) {
            thumbOffset = rect.height() / contentHeight * rect.height();
        } else {
            thumbOffset = 0;
        }
        halfThumb = thumbSize / 2;
        edgeGap = 5;
        minGap = 10;
        maxGap = 10;
    }

    /**
     * Returns the held RectF itself, so a caller that edits it changes this layout's bounds
     * without updating the derived heights.
     */
    public RectF getRect() {
        return rect;
    }
}
