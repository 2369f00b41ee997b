/*
 * A LinearLayout that closes itself by detaching from its parent view. Before detaching, it
 * unfreezes the category view of the input view's symbol layout, so that layout responds again.
 */
package com.baidu.simeji.skins;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.simeji.inputview.convenient.ConvenientLayout;

import app.theme.InputViewController;
import app.theme.ViewUtils;

public class UpdateDialogKeyboard extends LinearLayout {
    public static final String className = UpdateDialogKeyboard.class.getName();

    public UpdateDialogKeyboard(Context context) {
        this(context, null);
    }

    public UpdateDialogKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateDialogKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void closeDialog() {
        ConvenientLayout symbolLayout = InputViewController.getInstance().getSymbolLayout();
        // The symbol layout can be null. In that case there is nothing to unfreeze, but the view
        // is still removed.
        if (symbolLayout != null) symbolLayout.setCategoryViewFrozen(false);
        ViewUtils.removeFromParent(this);
    }
}
