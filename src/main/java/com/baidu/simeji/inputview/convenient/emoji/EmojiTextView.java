/*
 * Renders emoji in plain String text by converting it through EmojiSpanner before TextView stores
 * it, keeping the original text whenever conversion returns null.
 */
package com.baidu.simeji.inputview.convenient.emoji;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

import app.theme.EmojiSpanner;

public class EmojiTextView extends TextView {

    public EmojiTextView(Context context) {
        this(context, null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        boolean isInEditor = isInEditMode();
        // Only String input is converted, outside the layout editor; Spannable and other
        // CharSequence values pass through unchanged.
        if (!isInEditor && (text instanceof String)) {
            Spannable sp = EmojiSpanner.toSpannable((String) text);
            if (sp != null) {
                super.setText(sp, type);
                return;
            }
        }
        super.setText(text, type);
    }

}
