/*
 * Offers two Chinese keyboard layouts, T9 and QWERTY, as two hand-built items in a horizontal row,
 * and marks the one the current subtype uses. A tap selects its item and sets that layout on the
 * zh_CN subtype. It also activates zh_CN when the current subtype's locale tag is en_US, then
 * calls switchView(-1) on InputViewController.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.keyboard.lezhuan.R;

import app.theme.BaseMenuItem;
import app.theme.DisplayUtil;
import app.theme.InputViewController;
import app.theme.SkinTheme;
import app.theme.SubtypeManager;
import app.theme.ThemeManager;

public class CandidateSwitchKbdLayoutView extends LinearLayout implements View.OnClickListener, ThemeManager.ThemeListener {

    public final static String TAG = CandidateSwitchKbdLayoutView.class.getName();

    private final LayoutInflater inflater;
    private SubCandidateItemView t9Item;
    private SubCandidateItemView qwertyItem;

    public CandidateSwitchKbdLayoutView(Context context) {
        this(context, null);
    }

    public CandidateSwitchKbdLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateSwitchKbdLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each item is inflated from the same layout as the grid rows and given its own id for
        // onClick. It also gets a menu item with red point visible and no new badge, which selects
        // the selection-driven tint in SubCandidateItemView.
        t9Item = (SubCandidateItemView) inflater.inflate(R.layout.item_sub_candidate, this, false);
        t9Item.setId(R.id.sub_candidate_zh_t9);
        t9Item.setOnClickListener(this);

        BaseMenuItem t9Menu = new BaseMenuItem(R.string.item_text_kbd_zh_t9, R.drawable.icon_setting_zh_t9);
        t9Menu.setNewBadge(false);
        t9Menu.setRedPointVisible(true);

        t9Item.setCandidateItem(t9Menu);


        LayoutParams ejmoji = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both items get a 36 dp right margin, converted to pixels for the current display.
        ejmoji.rightMargin = DisplayUtil.dpToPx(getContext(), 36.0F);
        addView(t9Item, ejmoji);

        qwertyItem = (SubCandidateItemView) inflater.inflate(R.layout.item_sub_candidate, this, false);
        qwertyItem.setOnClickListener(this);
        qwertyItem.setId(R.id.sub_candidate_zh_qwerty);

        BaseMenuItem qwertyMenu = new BaseMenuItem(R.string.item_text_kbd_zh_qwerty, R.drawable.icon_setting_zh_qwerty);
        qwertyMenu.setNewBadge(false);
        qwertyMenu.setRedPointVisible(true);

        qwertyItem.setCandidateItem(qwertyMenu);

        LayoutParams size = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        size.rightMargin = DisplayUtil.dpToPx(getContext(), 36.0F);
        addView(qwertyItem, size);

        // Only an exact "QWERTY_ZH" layout selects QWERTY; any other layout of the current subtype
        // selects T9.
        if (SubtypeManager.getKeyboardLayout(SubtypeManager.getCurrentSubtype()).equals("QWERTY_ZH")) {
            qwertyItem.setSelected(true);
        } else {
            t9Item.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both items are flipped by hand, so exactly one stays selected. The layout is written
            // to zh_CN whatever subtype is current; only an en_US current subtype is also switched
            // to zh_CN.
            case R.id.sub_candidate_zh_qwerty:
                t9Item.setSelected(false);
                qwertyItem.setSelected(true);
                SubtypeManager.setSubtypeLayout(SubtypeManager.getSubtypeById("zh_CN"), "QWERTY_ZH");
                if ("en_US".equals(SubtypeManager.getCurrentSubtype().getLocaleTag())) {
                    SubtypeManager.activateSubtype(SubtypeManager.getSubtypeById("zh_CN"));
                }
                InputViewController.getInstance().switchView(-1);
                break;
            // Same steps as QWERTY, with the "t9_zh" layout.
            case R.id.sub_candidate_zh_t9:
                t9Item.setSelected(true);
                qwertyItem.setSelected(false);
                SubtypeManager.setSubtypeLayout(SubtypeManager.getSubtypeById("zh_CN"), "t9_zh");
                if ("en_US".equals(SubtypeManager.getCurrentSubtype().getLocaleTag())) {
                    SubtypeManager.activateSubtype(SubtypeManager.getSubtypeById("zh_CN"));
                }
                InputViewController.getInstance().switchView(-1);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onThemeChanged2(SkinTheme theme) {
    }

}
