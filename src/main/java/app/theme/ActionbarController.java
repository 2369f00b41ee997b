/*
 * Thin wrapper around one ActionbarView: it forwards the icon, the title and the icon-click
 * listener to that view, and hides it with GONE so the bar also gives up its layout space.
 */
package app.theme;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.simeji.widget.ActionbarView;

public class ActionbarController {
    private ActionbarView actionbar;

    public ActionbarController(ActionbarView actionbar) {
        this.actionbar = actionbar;
    }

    public void setIcon(Drawable icon) {
        actionbar.setIcon(icon);
    }

    public void setTitle(CharSequence title) {
        actionbar.setTitle(title);
    }

    public void hide() {
        actionbar.setVisibility(View.GONE);
    }

    public void setIconClickListener(View.OnClickListener listener) {
        actionbar.setIconClickListener(listener);
    }
}
