/*
 * A two-child button, icon then label, whose colours are set at runtime from a normal and a
 * pressed colour. setDrawableAndColors builds one colour list for both children and keeps it so
 * later icons can be tinted the same way. setPressed passes the pressed state to both children so
 * that list switches.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.theme.TintedDrawable;

public class ClipboardButtonView extends LinearLayout {

	private ImageView iconView;
	private TextView textView;
	private ColorStateList tintColors;
	
	public ClipboardButtonView(Context context) {
		this(context, null, 0);
	}

	public ClipboardButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipboardButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Assumes the layout puts the ImageView first and the TextView second. The setters below
		// need inflation to have finished first.
		iconView = (ImageView) getChildAt(0);
		textView = (TextView) getChildAt(1);
	}
	
	public void setText4TextView(String str) {
		textView.setText(str);
	}

	public void setImageDrawable4ImageView(Drawable drawable, boolean b) {
		Drawable d = drawable;
		// Tinting happens only when asked and only after setDrawableAndColors has stored colours.
		// Otherwise the drawable is shown as given.
		if (b && tintColors != null) {
			d = new TintedDrawable(drawable, tintColors);
		}
		iconView.setImageDrawable(d);
	}
	
	public void setTextColor4TextView(ColorStateList color) {
		textView.setTextColor(color);
	}
	
    public void setDrawableAndColors(Drawable drawable, int colorNormal, int colorPressed) {
        // The pressed entry must come first, because the first matching state set wins and the
        // empty set matches any state.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        }, new int[]{
                colorPressed,
                colorNormal
        });
        TintedDrawable tintedDrawable = new TintedDrawable(drawable, colorStateList);
        textView.setTextColor(colorStateList);
        iconView.setImageDrawable(tintedDrawable);
        tintColors = colorStateList;
    }
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		iconView.setPressed(pressed);
		textView.setPressed(pressed);
	}
	
}
