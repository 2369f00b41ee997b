/*
 * Single-line view that draws the composing string, centered vertically, after a fixed 13 dp inset
 * plus left padding. When the text is too wide, it draws "..." at the left and the end of the
 * string right-aligned to the view's edge, dropping leading characters until they fit.
 * setmComposingStr only stores the text, so it appears on the next draw.
 */
package com.android.inputmethod.pinyinime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.simeji.IMEManager;
import com.keyboard.lezhuan.R;

import app.theme.ThemeStyler;

public class ComposingView  extends View {

    private int textColor;
    private String composingText = "";
    private int textSize;
    private Paint paint;
    private Paint.FontMetricsInt fontMetrics;
    /**
     * The inset is computed once, from IMEManager.app, when the class loads.
     */
    private static final int ellipsisPadding = ThemeStyler.dpToPx(IMEManager.app, 13.0F);

    public ComposingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textColor = context.getResources().getColor(R.color.composing_color);
        textSize = ThemeStyler.dpToPx(context, 14.0F);
        paint = new Paint();
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        fontMetrics = paint.getFontMetricsInt();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawComposing(canvas);
    }

    public void setmComposingStr(String str) {
        composingText = str;
    }

    private void drawComposing(Canvas canvas) {
        float left = ellipsisPadding + getPaddingLeft();
        // ascent is negative, so this centers the glyph box on half the height. For example, with
        // ascent -13, descent 4 and height 40: 17/2 - 4 + 20 = 24.5.
        float baseY = ((fontMetrics.descent - fontMetrics.ascent) / 2.0F - fontMetrics.descent + getMeasuredHeight() / 2.0F);
        paint.setColor(textColor);
        float allEmailLength = paint.measureText(composingText);
        float ellipsisLength = paint.measureText("...");
        // The overflow test leaves out the ellipsis width, but the trimming loop below includes
        // it.
        float willDrawLength = (left + allEmailLength - getMeasuredWidth());
        if(willDrawLength > 0){
            // Drop leading characters until the tail fits after the ellipsis
            int index = 0;
            // The loop stops once the tail plus the ellipsis fits, or when only the last character
            // remains, so at least one character is always drawn.
            while((left + allEmailLength + ellipsisLength - getMeasuredWidth())>0
                    &&(index<composingText.length()-1)){
                index++;
                allEmailLength = paint.measureText(composingText.substring(index));
            }
            // Text alignment persists on the shared Paint, so each branch sets it before drawing.
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("...",left,baseY,paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(composingText.substring(index),getMeasuredWidth(),baseY,paint);


        }else{
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(composingText,left,baseY,paint);
        }
    }
}
