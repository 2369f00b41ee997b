/*
 * Shrinks its text to fit the width. Each measure pass starts at 20sp; if the text is wider than
 * the content area, it measures again at a proportionally smaller size, never below 14sp.
 * Selection switches the typeface to bold.
 */
package com.baidu.simeji.emotion;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class EmotionTextView extends TextView {
    /**
     * This is true only inside onMeasure. It suppresses the layout and redraw requests that
     * setTextSize triggers there, which would otherwise schedule another measure pass.
     */
    private boolean measuring;
    private TextPaint measurePaint = new TextPaint();

    public EmotionTextView(Context context) {
        super(context);
    }

    public EmotionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            setTypeface(Typeface.DEFAULT);
        }
        super.setSelected(selected);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Middle ellipsizing covers text that is still too wide at 14sp.
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
        requestLayout();
        invalidate();
    }

    @Override
    public void requestLayout() {
        if (!measuring) {
            super.requestLayout();
        }
    }

    @Override
    public void invalidate() {
        if (!measuring) {
            super.invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = true;
        float textSize = 20;
        setTextSize(textSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The text is measured at 20sp converted to pixels, matching the size set at the start of
        // this pass.
        measurePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                getContext().getResources().getDisplayMetrics()));
        int remainingWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        float textWidth = measurePaint.measureText(getText().toString());
        if (remainingWidth > 0 && textWidth > remainingWidth) {
            // Scaling is linear in width. For example, a 150px content area and a 200px text width
            // give 20 × 150 / 200 = 15sp. A 100px area gives 10sp, which is raised to 14.
            textSize = Math.max(14, remainingWidth * 20 / textWidth);
            setTextSize(textSize);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        measuring = false;
    }

}
