/*
 * Renders one shortcut item, an icon with a red-point marker and a text label, coloured from the
 * current SkinTheme. setCandidateItem stores the icon, title and two flags. applyTheme uses those
 * flags to choose a selection-driven tint, a fixed selected-colour tint or the untinted icon, then
 * tints the icon background. The theme arrives through ThemeManager while the view is attached,
 * and the red point follows the item's key through RedPointManager.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import com.keyboard.lezhuan.R;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.simeji.inputview.redpoint.RedPointImageView;

import java.util.ArrayList;
import java.util.List;

import app.theme.MenuItem;
import app.theme.RedPointAvailability;
import app.theme.RedPointManager;
import app.theme.SkinTheme;
import app.theme.ThemeManager;
import app.theme.TintedDrawable;

public class SubCandidateItemView extends LinearLayout implements RedPointAvailability, ThemeManager.ThemeListener {

    /**
     * Untinted source icon. Each tint wraps this source anew, so icon tints never stack.
     */
    private Drawable iconDrawable;
    private RedPointImageView iconView;
    private TextView labelView;
    /**
     * filter and checked choose the icon tint in applyTheme, with filter tested first. Their
     * setters only store the flag, which takes effect on the next applyTheme.
     */
    private boolean filter;
    private boolean checked;

    private SkinTheme theme;
    private String key;

    public SubCandidateItemView(Context context) {
        this(context, null);
    }

    public SubCandidateItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubCandidateItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setCandidateItem and setKey use these views directly, so they require inflation to have
        // finished.
        iconView = findViewById(R.id.icon);
        labelView = findViewById(com.keyboard.lezhuan.R.id.label);
    }

    /**
     * Requires onFinishInflate to have run. The red-point-visible flag becomes "filter" and the
     * new-badge flag becomes "checked", and together they choose the tint in applyTheme. Before
     * any theme arrives, onThemeChanged2 applies it later.
     */
    public void setCandidateItem(MenuItem item) {

        this.iconDrawable = item.getIcon(getContext());
        this.labelView.setText(item.getTitle(getContext()));
        this.filter = item.isRedPointVisible();
        this.checked = item.isNewBadge();
        if (theme != null) {
            applyTheme();
        }
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getFilter() {
        return filter;
    }

    public void setFilterEnabled(boolean filter) {
        this.filter = filter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
        // The red point is refreshed from RedPointManager on every attach, so a point cleared
        // while detached is not shown again.
        iconView.setRedPointEnabled(isRedPointAvailable(getContext()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onThemeChanged2(SkinTheme theme) {
        // Null themes and repeat notices of the same theme instance are skipped, so the icon is
        // not rewrapped for nothing.
        if (theme == null || theme == this.theme) {
            return;
        }
        this.theme = theme;
        applyTheme();
    }

    /**
     * Requires theme to be set. Example: with filter false and checked true, the icon is drawn in
     * the selected-state colour of setting_icon_selected_color, whatever its state.
     */
    public void applyTheme() {
        if (labelView != null) {
            labelView.setTextColor(theme.getIntFromConfig("convenient", "setting_icon_text_color"));
        }
        if (iconView != null) {
            if (filter) {
                ColorStateList iconColor = theme.getColorStateList("convenient", "setting_icon_color");

                tintIcon(iconColor);
            } else if (checked) {
                ColorStateList iconSelectedColor = theme.getColorStateList("convenient", "setting_icon_selected_color");
                // If that list has no selected-state colour, the default of 0 passed here gives a
                // fully transparent tint.
                tintIcon(iconSelectedColor.getColorForState(new int[]{android.R.attr.state_selected}, 0));
            } else {
                iconView.setImageDrawable(iconDrawable);
            }
            // The background is wrapped only when the theme supplies a background colour list;
            // otherwise it keeps what it had.
            Drawable bg = iconView.getBackground();
            ColorStateList bgColor = theme.getColorStateList("convenient", "setting_icon_background_color");
            if (bgColor != null) {
                TintedDrawable bgDrawable1 = new TintedDrawable(bg, bgColor);
                iconView.setBackground(bgDrawable1);
            }
        }
    }

    private void tintIcon(int color) {
        List<int[]> states = new ArrayList<int[]>();
        List<Integer> colorList = new ArrayList<Integer>();
        // A single empty state set matches every state, so the one colour applies whatever state
        // the icon is in.
        states.add(new int[]{});

        colorList.add(color);

        ColorStateList iconColor = null;

        int[][] statesArray = new int[states.size()][];
        int[] colors = new int[states.size()];
        for (int j = 0; j < states.size(); j++) {
            statesArray[j] = states.get(j);
            colors[j] = colorList.get(j);
        }
        iconColor = new ColorStateList(statesArray, colors);
        iconView.setSelected(true);
        TintedDrawable newIconDrawable1 = new TintedDrawable(iconDrawable, iconColor);
        iconView.setImageDrawable(newIconDrawable1);
    }

    private void tintIcon(ColorStateList colorStateList) {
        // The icon keeps the item's own selection, so the state list shows which option is on.
        iconView.setSelected(isSelected());
        TintedDrawable newIconDrawable = new TintedDrawable(iconDrawable, colorStateList);
        iconView.setImageDrawable(newIconDrawable);
    }

    public void setIconDrawable(int menuDrawableIcon) {
        // Only replaces the source; the shown icon changes on the next applyTheme.
        this.iconDrawable = this.getResources().getDrawable(menuDrawableIcon);
    }

    @Override
    public boolean isRedPointAvailable(final Context context) {
        // An item without a key never shows a red point.
        final String key = getKey();
        if (key != null) {
            return RedPointManager.getInstance().isRedPointShown(context, key);
        }
        return false;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
        // Uses iconView, so it is valid only after onFinishInflate.
        iconView.setRedPointEnabled(isRedPointAvailable(getContext()));
    }

    public void consumeRedPoint(final Context context) {
        // Clears the stored point and hides it on the icon only when it is currently shown;
        // without a key nothing happens.
        if (isRedPointAvailable(context)) {
            RedPointManager.getInstance().clearRedPoint(context, getKey());
            iconView.setRedPointEnabled(false);
        }
    }
}
