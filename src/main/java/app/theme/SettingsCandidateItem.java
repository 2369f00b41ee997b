/*
 * Candidate-bar icon whose click, outside view type 18, sends the -53 key code and reports an
 * entry_zh_kbd_list click.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.keyboard.lezhuan.R;

public class SettingsCandidateItem extends AbstractCandidateIcon {

    public SettingsCandidateItem() {
        setName("candidate_settings");
    }

    @Override
    public Drawable getIcon(Context context) {
        return DisplayUtil.isLargeScreen() ? context.getResources().getDrawable(R.drawable.skin_white_candidate_icon_kbdlayout_normal) : context.getResources().getDrawable(R.drawable.skin_white_candidate_icon_kbdlayout_normal);
    }

    @Override
    public Drawable getIcon(SkinTheme theme, Context context, String style) {
        // Fallback order: the theme's candidate_icon_kbdlayout drawable, then the default icon
        // tinted with the theme's color list for style, then the untinted default. A null theme
        // argument means the current theme.
        SkinTheme skinTheme = theme != null ? theme : ThemeManager.getInstance().getCurrentTheme();
        Drawable drawable = skinTheme != null ? skinTheme.getDrawable("candidate", "candidate_icon_kbdlayout") : null;
        if (drawable == null && skinTheme != null) {
            ColorStateList colorList = skinTheme.getColorStateList("candidate", style);
            if (colorList != null) {
                drawable = new TintedDrawable(getIcon(context), colorList);
            }
        }
        if (drawable == null) {
            drawable = getIcon(context);
        }
        return drawable;
    }

    @Override
    public void handleClick(View view, InputController listener) {
        // In view type 18 only the -16 code is sent, as a press followed by its release, with no
        // base handling and no report.
        if (InputViewController.getInstance().isViewType(18)) {
            listener.onCodeInput(-16, -1, -1, false);
            listener.onReleaseKey(-16, false);
        } else {
            super.handleClick(view, listener);
            listener.onCodeInput(-53, 0, 0, false);
            listener.onReleaseKey(-53, false);
            StatsReportHelper.reportClick("md_keyboard", "entry_zh_kbd_list");
        }
    }

    @Override
    public boolean isRedPointAvailable(Context context) {
        // Always false, whatever RedPointManager holds for this item.
        return false;
    }
}
