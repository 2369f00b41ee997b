/*
 * Shows an intercept text in an edit field that shrinks the text horizontally before it
 * ellipsizes. setInterceptInputText and onMeasure both use a private TextPaint at 20sp to estimate
 * width with a 1.2 safety factor, squeezing textScaleX down to no less than 0.7.
 * setInterceptInputText also cuts the middle out of text that still overflows. During onMeasure a
 * flag suppresses requestLayout and invalidate, so the size and scale changes made there do not
 * schedule another layout pass.
 */
package com.baidu.simeji.inputview.candidate;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

public class CandidateInterceptInputTextView extends AppCompatEditText {

    /**
     * Off-screen paint that mirrors the view's scale; its text size is set only in onMeasure.
     */
    private TextPaint measurePaint;
    private String interceptText;

    private boolean layoutSuppressed;

    public CandidateInterceptInputTextView(Context context) {
        super(context);
        measurePaint = new TextPaint();
    }

    public CandidateInterceptInputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        measurePaint = new TextPaint();
    }

    public CandidateInterceptInputTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        measurePaint = new TextPaint();
    }

    public void setInterceptInputText(String text) {
        final TextPaint measurePaint = this.measurePaint;
        // Scale resets to 1 on every call, even when the text is unchanged and the method returns
        // early.
        measurePaint.setTextScaleX(1f);
        setTextScaleX(1f);

        if (TextUtils.equals(interceptText, text)) {
            return;
        }

        interceptText = text;

        CharSequence ellipsized = null;
        // Before the first measure this is zero or less, so no fitting happens, ellipsized stays
        // null and the raw text is set.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0) {
            float textWidth = measurePaint.measureText(text, 0, text.length());
            // Inflates the estimate by 20%, so fitting starts before the text actually reaches the
            // edges.
            textWidth *= 1.2f;

            if (textWidth > width) {
                // Example: a width of 200 and a raw width of 250 give 300 after the factor, so
                // scale is 0.667, clamped to 0.7. Re-measuring gives 250 × 0.7 × 1.2 = 210, still
                // over 200, so the text is middle-ellipsized.
                float scale = width / textWidth;
                if (scale < 0.7f) {
                    scale = 0.7f;
                }

                measurePaint.setTextScaleX(scale);
                setTextScaleX(scale);

                textWidth = measurePaint.measureText(text, 0, text.length());
                textWidth *= 1.2f;
                if (textWidth > width) {
                    // Ellipsizes with the view's own paint, not with measurePaint.
                    ellipsized = TextUtils.ellipsize(text, getPaint(), width, TextUtils.TruncateAt.MIDDLE);
                } else {
                    ellipsized = text;
                }
            } else {
                ellipsized = text;
            }
        }

        // Falls back to the raw text when no fitting ran or when ellipsizing produced an empty
        // result.
        setText(!TextUtils.isEmpty(ellipsized) ? ellipsized : text);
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
        // Every text change reapplies middle truncation and asks for layout and redraw, unless
        // onMeasure is running.
        setEllipsize(TextUtils.TruncateAt.MIDDLE);

        requestLayout();
        invalidate();
    }

    @Override
    public void requestLayout() {
        if (!layoutSuppressed) {
            super.requestLayout();
        }
    }

    @Override
    public void invalidate() {
        if (!layoutSuppressed) {
            super.invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set first so that setTextSize and setTextScaleX below, which request layout, do not
        // queue a new pass from inside measurement.
        layoutSuppressed = true;

        // Resets to 20sp at scale 1 before each measure, so a scale from an earlier pass never
        // carries over into this one.
        setTextSize(20);    // sp
        setTextScaleX(1f);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final TextPaint measurePaint = this.measurePaint;
        measurePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getContext().getResources().getDisplayMetrics()));
        measurePaint.setTextScaleX(1f);

        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0) {
            // Empty or null text measures as zero and keeps scale 1.
            float textWidth = TextUtils.isEmpty(interceptText) ? 0f : measurePaint.measureText(interceptText, 0, interceptText.length());
            textWidth *= 1.2f;

            if (textWidth > width) {
                float scale = width / textWidth;
                if (scale < 0.7f) {
                    scale = 0.7f;
                }

                measurePaint.setTextScaleX(scale);
                setTextScaleX(scale);
                // Measured a second time so the reported size reflects the squeezed text.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        layoutSuppressed = false;
    }
}
