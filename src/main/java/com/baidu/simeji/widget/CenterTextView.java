/*
 * Draws its text centred horizontally across the full view width. It builds a StaticLayout from
 * the current text, size and colour and draws that in place of normal TextView drawing.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 *  文本中心对齐
 */
public class CenterTextView extends TextView {

    private StaticLayout layout;
    private TextPaint paint;

    public CenterTextView(Context context) {
        super(context);
    }

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
    }

    private void updateLayout(){
        paint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getTextSize());
        paint.setColor(getCurrentTextColor());
        // Padding and gravity are not applied, and the text starts at the top edge; only
        // horizontal centring comes from the layout.
        layout = new StaticLayout(getText(), paint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f,
                0.0f, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw so text or colour changes show up. super.onDraw is not called, so
        // this layout is the only text drawn.
        updateLayout();
        layout.draw(canvas);
    }
}
