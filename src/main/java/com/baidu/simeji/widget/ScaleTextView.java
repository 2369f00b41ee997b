/*
 * Shrinks a text view's font after each measure until the whole text, measured as one line, fits
 * the width inside the left and right padding. Trial sizes are tried on a separate paint, and only
 * the final size is applied to the view. Auto-scaling can be switched off.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import app.theme.DisplayUtil;

public class ScaleTextView extends TextView {
    private Paint measurePaint = new Paint();

    private boolean autoScale = true;

    public ScaleTextView(Context context) {
        super(context);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (autoScale) {
            int contentWidth = this.getMeasuredWidth();
            if (contentWidth > 0) {
                TextPaint textPaint = this.getPaint();
                // Copying the view's paint lets trial sizes be measured without touching the paint
                // that draws the text.
                measurePaint.set(textPaint);
                String fontText = getText().toString();
                float trySize = this.getTextSize();
                int availableWidth = contentWidth
                        - this.getPaddingLeft()
                        - this.getPaddingRight();
                boolean scaled = false;
                measurePaint.setTextSize(trySize);
                // The size drops 2px per step. If text at 40px measures 260px and 200px is
                // available, sizes 38, 36 and so on are tried; with width proportional to size,
                // 32px gives 208px and 30px gives 195px, so 30px is chosen.
                while (measurePaint.measureText(fontText) > availableWidth) {
                    scaled = true;
                    trySize -= 2;
                    measurePaint.setTextSize(trySize);
                }

                if (scaled) {
                    // setTextSize(float) takes sp, so the pixel size is converted back. This
                    // triggers a new layout, and the next measure starts from the smaller size.
                    this.setTextSize(DisplayUtil.pxToSp(getContext(), trySize));
                }
            }
        }
    }

    /**
     * Turning scaling off does not restore a size that was already shrunk.
     */
    public void setAutoScale(boolean auto) {
        this.autoScale = auto;
    }
}
