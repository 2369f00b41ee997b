/*
 * Candidate-bar icon whose plain icon depends on screen size, while its themed icon is always the
 * same resource, ignoring theme and style. Clicks go straight to the base handling, and it never
 * reports a red point.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.keyboard.lezhuan.R;

public class RedEnvelopeCandidateItem extends AbstractCandidateIcon {
    @Override
    public Drawable getIcon(Context context) {
        return DisplayUtil.isLargeScreen() ? context.getResources().getDrawable(R.drawable.skin_candidate_icon_down) : context.getResources().getDrawable(R.drawable.ic_red_envelope);
    }

    @Override
    public Drawable getIcon(SkinTheme theme, Context context, String style) {
        return context.getResources().getDrawable(R.drawable.ic_red_envelope);
    }

    @Override
    public void handleClick(View view, InputController listener) {
        super.handleClick(view, listener);
    }

    @Override
    public boolean isRedPointAvailable(Context context) {
        return false;
    }
}
