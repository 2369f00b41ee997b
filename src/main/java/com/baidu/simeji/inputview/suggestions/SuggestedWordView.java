/*
 * Text view for one suggestion that fits the word into its width. setSuggestedWord joins the '|'
 * pieces of emoji or type-11 words and sets them as spannable text. Other words are squeezed
 * horizontally down to a 0.7 scale, middle-ellipsized if still too long, and may be wrapped in
 * quotes by setWordText. onMeasure redoes the fitting at a fixed 20 sp size, with requestLayout
 * and invalidate muted through layoutSuppressed so that its own size and scale changes do not
 * start another layout pass.
 */
package com.baidu.simeji.inputview.suggestions;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.baidu.simeji.inputview.convenient.emoji.EmojiTextView;

import app.theme.EmojiSpanner;
import app.theme.KeyboardCallback;

/**
 * A word view of a suggestion strip.
 */

public class SuggestedWordView extends EmojiTextView {

    /**
     * Compared by reference in setSuggestedWord, so passing the same object again skips the text
     * update.
     */
    private KeyboardCallback.Suggestion suggestedWord;
    /**
     * Spannable form of an emoji word; cleared for each new word, and measured by onMeasure in
     * place of the plain word.
     */
    private Spannable spannedText;

    // layoutSuppressed-true to suppress requestLayout() and invalidate()
    private boolean layoutSuppressed;

    /**
     * Paint used only for measuring; onMeasure sets its size to 20 sp in pixels, and its scale is
     * reset before each fitting.
     */
    private TextPaint measurePaint = new TextPaint();

    public SuggestedWordView(Context context) {
        super(context);
    }

    public SuggestedWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestedWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSuggestedWord(KeyboardCallback.Suggestion word) {

        // The scale resets before the same-object check, so even a repeated word is drawn unscaled
        // until the next measure.
        measurePaint.setTextScaleX(1.0f);
        setTextScaleX(1.0f);

        if (suggestedWord == word) {
            return;
        }

        spannedText = null;


        suggestedWord = word;

        if ((word.getType() == 11 || word.isEmoji)) {
            String w = word.word;
            // Pieces are concatenated without separators, e.g. ab|cd becomes abcd.
            String[] words = w.split("\\|");
            StringBuilder sb = new StringBuilder();
            for (String s : words) {
                sb.append(s);
            }
            w = sb.toString();
            // Text containing an emoji gets a trailing space before conversion; if toSpannable
            // returns null, the plain joined string is set.
            if (EmojiSpanner.containsEmoji(w)) {
                spannedText = EmojiSpanner.toSpannable(w + " ");
            } else {
                spannedText = EmojiSpanner.toSpannable(w);
            }

            if (spannedText != null) {
                setText(spannedText, TextView.BufferType.SPANNABLE);
            } else {
                setText(w);
            }

        } else {
            // Before the first measure w is 0, so no fitting happens and the full word is set.
            // spannedText was cleared above, so l is always the plain word here.
            int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            CharSequence l = null;
            if (w > 0) {
                if (spannedText != null) {
                    l = spannedText;
                } else {
                    l = word.word;
                }
                // The 1.20 factor leaves margin. Example: w=200 and a raw width of 250 give len
                // 300 and scale 0.667, raised to 0.7; the remeasured 210 still exceeds 200, so the
                // word is ellipsized in the middle to 200 pixels with the view's own paint.
                float len = measurePaint.measureText(l, 0, l.length()) * 1.20f;
                if (len > w) {
                    float scaleX = w / len;

                    if (scaleX < 0.7F) {
                        scaleX = 0.7F;
                    }
                    measurePaint.setTextScaleX(scaleX);
                    setTextScaleX(scaleX);
                    len = measurePaint.measureText(l, 0, l.length()) * 1.20f;
                    if (len > w) {
                        l = TextUtils.ellipsize(word.word, getPaint(), w, TextUtils.TruncateAt.MIDDLE);
                    }
                }
            }

            // An empty fitting result falls back to the full word.
            setWordText(TextUtils.isEmpty(l) ? suggestedWord.word : l, word);
        }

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

    /**
     * Wraps the text in double quotes when the suggestion has source 0, is not verbatim and its
     * hitWordId is neither 2 nor 3; e.g. hello becomes "hello".
     */
    private void setWordText(CharSequence wordText, KeyboardCallback.Suggestion word) {
        if (word.source == 0 && !word.isVerbatim
                && word.hitWordId != 3
                && word.hitWordId != 2) {
            wordText = new StringBuilder().
                    append("\"")
                    .append(wordText)
                    .append("\"").toString();
        }
        setText(wordText);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
        requestLayout();
        invalidate();
    }

    @Override
    public void requestLayout() {
        if (layoutSuppressed) {
            return;
        }
        super.requestLayout();
    }

    @Override
    public void invalidate() {
        if (layoutSuppressed) {
            return;
        }
        super.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Suppression covers the setTextSize and setTextScaleX calls below, which would otherwise
        // request a new layout from inside measuring.
        layoutSuppressed = true;
        // setTextSize(float) is in sp, matching the 20 sp applied to measurePaint after the first
        // measure.
        setTextSize(20);
        setTextScaleX(1.0f);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        measurePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP
                , 20, getContext().getResources().getDisplayMetrics()));
        measurePaint.setTextScaleX(1.0f);


        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (w > 0) {
            float len = 0;
            if (suggestedWord != null) {
                CharSequence l = null;
                if (spannedText != null) {
                    l = spannedText;
                } else {
                    l = suggestedWord.word;
                }
                len = measurePaint.measureText(l, 0, l.length()) * 1.20f;
            }

            // len is 0 without a word, so this branch always has one. Emoji words shrink the font
            // instead: w=150 and len=200 give 20*150/200 = 15 sp. Other words get the same
            // 0.7-clamped horizontal scale as in setSuggestedWord.
            if (len > w) {
                if ((suggestedWord.getType() == 11 || suggestedWord.isEmoji)) {
                    setTextSize(20 * w / len);
                } else {
                    float scaleX = w / len;

                    if (scaleX < 0.7F) {
                        scaleX = 0.7F;
                    }
                    measurePaint.setTextScaleX(scaleX);
                    setTextScaleX(scaleX);
                }

                // Measuring again picks up the new size or scale.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        layoutSuppressed = false;
    }

}
