/*
 * Candidate-bar icon with the fixed name candidate_settings that takes its drawable from the skin
 * theme when it can. A click sends key code -22 as a press and then a release through the input
 * controller. Its red point is always off.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.keyboard.lezhuan.R;

/**
 * 候选栏中的设置按钮图标。
 */
public class CandidateSettingsIcon extends AbstractCandidateIcon {
    public CandidateSettingsIcon() {
        setName("candidate_settings");
    }

    @Override
    public Drawable getIcon(Context context) {
        return DisplayUtil.isLargeScreen() ? context.getResources().getDrawable(R.drawable.skin_candidate_icon_down)
                : context.getResources().getDrawable(R.drawable.skin_candidate_icon_down);
    }

    @Override
    public Drawable getIcon(SkinTheme theme, Context context, String normalKey) {
        if (theme == null) {
            theme = ThemeManager.getInstance().getCurrentTheme();
        }
        Drawable res = null;
        if (theme != null) {
            res = theme.getDrawable("candidate", "candidate_icon_down");
        }
        if (res == null && theme != null) {
            ColorStateList currentColors = theme.getColorStateList("candidate", normalKey);
            if (currentColors != null) {
                res = new TintedDrawable(getIcon(context), currentColors);
            }
        }
        return res == null ? getIcon(context) : res;
    }

    @Override
    public void handleClick(View view, InputController handler) {
        // The base handler clears the red point first, but with isRedPointAvailable false that
        // step does nothing here.
        super.handleClick(view, handler);
        handler.onCodeInput(-22, 0, 0, false);
        handler.onReleaseKey(-22, false);
    }

    @Override
    public boolean isRedPointAvailable(Context context) {
        return false;
    }
}
