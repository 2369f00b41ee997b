/*
 * Restyles a TextView from the current skin's "convenient" config. The selected style strokes and
 * fills a GradientDrawable background with one colour and uses the pressed text colour. The normal
 * style keeps the stroke, clears the fill and uses the normal text colour. Without a current theme
 * nothing changes.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

public class ThemeStyler {

    public static void applySelectedStyle(TextView textView) {
        SkinTheme skin = ThemeManager.getInstance().getCurrentTheme();
        if (skin != null) {
            int stroke = skin.getIntFromConfig("convenient", "emoji_ranking_more_color");
            Drawable drawable = textView.getBackground();
            // A background of another type is left as it is; setStroke takes pixels, so the border
            // is 2px at any density.
            if(drawable instanceof GradientDrawable){
                ((GradientDrawable)drawable).setStroke(2, stroke);
                ((GradientDrawable)drawable).setColor(stroke);
            }

            int textColor = skin.getIntFromConfig("convenient", "convenient_btn_press_text_color");
            textView.setTextColor(textColor);
        }
    }

    public static void applyNormalStyle(TextView textView) {
        SkinTheme skin = ThemeManager.getInstance().getCurrentTheme();

        if (skin != null) {
            int stroke = skin.getIntFromConfig("convenient", "emoji_ranking_more_color");
            Drawable drawable = textView.getBackground();
            if(drawable instanceof GradientDrawable){
                ((GradientDrawable)drawable).setStroke(2, stroke);
                ((GradientDrawable)drawable).setColor(Color.TRANSPARENT);
            }

            int textColor = skin.getIntFromConfig("convenient", "convenient_btn_nor_text_color");
            textView.setTextColor(textColor);
        }
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest, e.g. 2dp at density 2.625 is 5.25 +
        // 0.5 = 5.75, giving 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
