package com.android.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The view of a key's more-keys panel (layouts may name it; LayoutFactory creates it).
 */
public class MoreKeysKeyboardView extends KeyboardView {
    public MoreKeysKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
}
