/*
 * Builds a six-item shortcut grid from fixed item data and routes each tap by view id. Some items
 * toggle a setting and some open an activity or another keyboard view. Clipboard and language swap
 * the grid for an inflated panel held in overlayView. animateOverlay drives that swap in both
 * directions through four animators kept in fields, so a new transition can cancel one that has
 * not finished. ItemAdapter keeps its own copy of the items, and setItemSelected is how a toggled
 * flag reaches the bound SubCandidateItemView. onAttachedToWindow restores the grid and resyncs
 * the sound flag each time the view is shown.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.settings.InputActivity;
import com.baidu.simeji.settings.SettingActivity;
import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.List;

import app.theme.BaseMenuItem;
import app.theme.DisplayUtils;
import app.theme.InputSettingsFragment;
import app.theme.InputViewController;
import app.theme.KeyboardHeightHelper;
import app.theme.MultiProcessPrefs;
import app.theme.SettingsProvider;
import app.theme.SkinTheme;
import app.theme.ThemeManager;
import app.theme.ViewUtils;

/**
 * Grid of shortcut items shown under the candidate bar. Clipboard, language and font open an
 * overlay that slides up from below while the grid slides up and out; dismissing the overlay
 * reverses this.
 */
public class CandidateMushroomSettingsEntryView extends FrameLayout implements View.OnClickListener, ThemeManager.ThemeListener {

    public final static String TAG = CandidateMushroomSettingsEntryView.class.getName();

    private RecyclerView recyclerView;
    private ItemAdapter adapter;

    /**
     * Sound setting from the IME's setting items; it is read again before each use in onClick and
     * onAttachedToWindow instead of trusting the copy taken at inflate.
     */
    private SettingsProvider settingsItemSound;

    /**
     * The panel currently shown, or null when only the grid is up. onClick sets it before
     * animateOverlay(true), and dismissOverlay clears it once the exit animation has started.
     */
    private View overlayView;

    /**
     * Enter and exit animators for both directions. They are kept so animateOverlay and
     * onAttachedToWindow can cancel whichever is still running, and onClick checks
     * overlayEnterAnimator to ignore taps while a panel slides in.
     */
    private Animator overlayEnterAnimator;
    private Animator recyclerExitAnimator;
    private Animator overlayExitAnimator;
    private Animator recyclerEnterAnimator;

    public CandidateMushroomSettingsEntryView(Context context) {
        this(context, null);
    }

    public CandidateMushroomSettingsEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CandidateMushroomSettingsEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // List order is grid order. The key string is the red-point key, and items given null
        // never show a red point. Only the sound item can start selected, taken from the current
        // sound setting.
        List<ItemData> items = new ArrayList<>();
        items.add(new ItemData(R.id.sub_candidate_clipboard, R.string.item_text_clipboard, R.drawable.icn_cursor, "subcandidate_mushroom_clipboard", false));

        settingsItemSound = InputViewController.getInstance().getIme().getSettingItems().sound;
        items.add(new ItemData(R.id.sub_candidate_sound, R.string.item_text_sound, R.drawable.selector_mushroom_icon_sound, "subcandidate_mushroom_sound", settingsItemSound.isEnabled()));
        items.add(new ItemData(R.id.sub_candidate_ejmoji, R.string.item_text_emoji, R.drawable.icon_setting_entry_emoji, null, false));
        items.add(new ItemData(R.id.sub_candidate_size, R.string.item_text_size, R.drawable.icn_size, null, false));
        items.add(new ItemData(R.id.sub_candidate_language, R.string.item_text_language, R.drawable.icn_language, "subcandidate_mushroom_language", false));
        items.add(new ItemData(R.id.sub_candidate_setting, R.string.item_text_settings, R.drawable.icn_setting, "subcandidate_mushroom_more", false));


        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        // Orientation is read once at inflate. With six items, portrait uses 4 columns and wraps
        // to a second row (4 + 2); landscape uses 6 columns and fits on one row.
        boolean isPortrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), isPortrait ? 4 : 6));
        adapter = new ItemAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);
        // setItems copies the list, so later selection changes must go through
        // adapter.setItemSelected, not through items.
        adapter.setItems(items);
    }

    /**
     * Does nothing when no panel is shown. animateOverlay(false) still needs overlayView for its
     * exit animation, so the field is cleared only afterwards. onClick relies on this order before
     * it assigns a new panel.
     */
    public void dismissOverlay() {
        if (overlayView != null) {
            animateOverlay(false);
            overlayView = null;
        }
    }

    /**
     * With show true, overlayView comes in and the grid goes out; with false, the reverse.
     * overlayView must be non-null for either value, because both branches animate it.
     */
    private void animateOverlay(boolean show) {
        // Cancelling all four first keeps an unfinished transition from fighting the new one. The
        // resets below then put both views at rest (no offset, fully opaque) before the new start
        // values apply.
        if (overlayEnterAnimator != null) overlayEnterAnimator.cancel();
        if (recyclerExitAnimator != null) recyclerExitAnimator.cancel();
        if (overlayExitAnimator != null) overlayExitAnimator.cancel();
        if (recyclerEnterAnimator != null) recyclerEnterAnimator.cancel();

        if (overlayView != null) {
            overlayView.setTranslationY(0);
            overlayView.setAlpha(1.0f);
        }

        if (recyclerView != null) {
            recyclerView.setTranslationY(0);
            recyclerView.setAlpha(1.0f);
        }

        if (show) {

            // The panel starts one keyboard body height below its place and ends at 0; with a body
            // height of 600 px it moves from 600 to 0. No target is set on the animator; the view
            // is passed alongside it to ViewUtils.
            overlayEnterAnimator = ObjectAnimator.ofFloat(null, "translationY", KeyboardHeightHelper.getBodyHeight(getContext()), 0);
            overlayEnterAnimator.setDuration(450);
            overlayEnterAnimator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float v) {
                    // Ease-out cubic: with t = v - 1 it returns t³ + 1. So 0 maps to 0 and 1 maps
                    // to 1, while halfway (v = 0.5, t = -0.5) gives 0.875, putting most of the
                    // motion early. All four animators use the same curve.
                    float t = v / 1f - 1;
                    float easeOutCubic = (t * t * t + 1) * 1f + 0f;
                    return easeOutCubic;
                }
            });

            // Panel size is screen width by total keyboard height minus top padding. The grid gets
            // the same size when it is put back.
            ViewUtils.addViewWithAnimator(this, overlayView, overlayEnterAnimator, new ViewGroup.LayoutParams(KeyboardHeightHelper.getScreenWidth(getContext()), KeyboardHeightHelper.getTotalHeight(getContext()) - KeyboardHeightHelper.getTopPadding(getContext())));

            // The grid rises by the same body height the panel travels, so the two move as one
            // strip. Its fade starts at 0.7, so the grid dims at once from the alpha of 1 set
            // above.
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(null, "translationY", 0, -KeyboardHeightHelper.getBodyHeight(getContext()));
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(null, "alpha", 0.7f, 0f);

            // playTogether runs position and fade in parallel. The set passes its interpolator and
            // 450 ms duration on to both children.
            recyclerExitAnimator = new AnimatorSet();
            ((AnimatorSet) recyclerExitAnimator).playTogether(translationAnimator, alphaAnimator);
            recyclerExitAnimator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float v) {
                    float t = v / 1f - 1;
                    float easeOutCubic = (t * t * t + 1) * 1f + 0f;
                    return easeOutCubic;
                }
            });
            recyclerExitAnimator.setDuration(450);
            ViewUtils.startAnimatorAndRemove(recyclerView, recyclerExitAnimator);

        } else {

            // Mirror of the show path: the grid comes back down from one body height above and
            // fades from 0.1 to 1, while the panel drops by one body height.
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(null, "translationY", -KeyboardHeightHelper.getBodyHeight(getContext()), 0);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(null, "alpha", 0.1f, 1.0f);

            recyclerEnterAnimator = new AnimatorSet();
            ((AnimatorSet) recyclerEnterAnimator).playTogether(translationAnimator, alphaAnimator);
            recyclerEnterAnimator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float v) {
                    float t = v / 1f - 1;
                    float easeOutCubic = (t * t * t + 1) * 1f + 0f;
                    return easeOutCubic;
                }
            });
            recyclerEnterAnimator.setDuration(450);
            ViewUtils.addViewWithAnimator(this, recyclerView, recyclerEnterAnimator, new ViewGroup.LayoutParams(KeyboardHeightHelper.getScreenWidth(getContext()), KeyboardHeightHelper.getTotalHeight(getContext()) - KeyboardHeightHelper.getTopPadding(getContext())));

            overlayExitAnimator = ObjectAnimator.ofFloat(null, "translationY", 0, KeyboardHeightHelper.getBodyHeight(getContext()));
            overlayExitAnimator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float v) {
                    float t = v / 1f - 1;
                    float easeOutCubic = (t * t * t + 1) * 1f + 0f;
                    return easeOutCubic;
                }
            });
            overlayExitAnimator.setDuration(450);
            ViewUtils.startAnimatorAndRemove(overlayView, overlayExitAnimator);
        }
    }

    @Override
    public void onClick(View v) {

        // Taps are ignored while a panel is entering, so a second panel cannot start mid-slide.
        // Taps during either exit animation are not blocked.
        if (overlayEnterAnimator != null && overlayEnterAnimator.isRunning()) {
            return;
        }

        // Routing is by view id, which onBindViewHolder copies from ItemData.id onto each item
        // view.
        switch (v.getId()) {
            case R.id.sub_candidate_ejmoji:
                ((SubCandidateItemView) v).consumeRedPoint(getContext());
                InputViewController.getInstance().switchView(2);
                break;
            case R.id.sub_candidate_size:
                InputViewController.getInstance().showTipDialog();
                break;
            case R.id.sub_candidate_setting:
                ((SubCandidateItemView) v).consumeRedPoint(getContext());
                Intent intent = new Intent(getContext(), SettingActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-Activity context, such
                // as an input method's.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IMEManager.startActivityAndHideKeyboard(getContext(), intent);
                break;
            case R.id.sub_candidate_auto_punctuation: {
                SubCandidateItemView item = (SubCandidateItemView) v;
                item.consumeRedPoint(getContext());
                MultiProcessPrefs.putBoolean(IMEManager.app, "key_voice_sdk_switch_clicked", true);
                boolean isSelected = item.isSelected();
                MultiProcessPrefs.putBoolean(IMEManager.app, "key_voice_sdk_user_enable", !isSelected);
                item.setSelected(!isSelected);
                adapter.setItemSelected(!isSelected, R.id.sub_candidate_auto_punctuation);
                if (!isSelected) {
                    DisplayUtils.showToastRes(getContext(), R.string.auto_punctuation_hint);
                }
                break;
            }
            case R.id.sub_candidate_sound: {
                // isSelected is the state before the tap, and the setting flips to its opposite.
                // The view is not set directly here: setItemSelected calls notifyItemChanged, and
                // the rebind applies the new flag. The toast reports the new state, so a tap while
                // selected turns sound off.
                SubCandidateItemView item = (SubCandidateItemView) v;
                item.consumeRedPoint(getContext());
                boolean isSelected = item.isSelected();
                settingsItemSound = InputViewController.getInstance().getIme().getSettingItems().sound;
                settingsItemSound.setEnabled(!isSelected);
                adapter.setItemSelected(!isSelected, R.id.sub_candidate_sound);
                if (isSelected) {
                    DisplayUtils.showToastRes(getContext(), R.string.sound_on_key_press_off);
                } else {
                    DisplayUtils.showToastRes(getContext(), R.string.sound_on_key_press_on);
                }
                break;
            }
            case R.id.sub_candidate_clipboard: {
                ((SubCandidateItemView) v).consumeRedPoint(getContext());
                // The candidate bar label shows the panel name before the panel is swapped in.
                InputViewController.getInstance().updateCandidateLabel(getResources().getString(R.string.item_text_clipboard));

                // dismissOverlay runs first, so a panel already shown animates out and overlayView
                // is null before the new one is inflated. Inflating with attachToRoot false leaves
                // adding the view to animateOverlay.
                dismissOverlay();
                overlayView = LayoutInflater.from(getContext()).inflate(R.layout.layout_candidate_cursor, this, false);
                animateOverlay(true);
                break;
            }
            case R.id.sub_candidate_font: {
                ((SubCandidateItemView) v).consumeRedPoint(getContext());

                InputViewController.getInstance().updateCandidateLabel(getResources().getString(R.string.item_text_font));

                dismissOverlay();
                overlayView = LayoutInflater.from(getContext()).inflate(R.layout.layout_candidate_mushroom_font, this, false);
                animateOverlay(true);
                break;
            }
            case R.id.sub_candidate_language: {
                ((SubCandidateItemView) v).consumeRedPoint(getContext());
                // Same sequence as clipboard, with the language panel.
                InputViewController.getInstance().updateCandidateLabel(getResources().getString(R.string.item_text_language));

                dismissOverlay();
                overlayView = LayoutInflater.from(getContext()).inflate(R.layout.layout_candidate_mushroom_language, this, false);
                animateOverlay(true);
                break;
            }
            case R.id.sub_candidate_number_key: {
                Intent i = new Intent(getContext(), InputActivity.class);
                if (InputViewController.getInstance().getIme().getCurrentInputEditorInfo().packageName
                        .equals("com.keyboard.lezhuan")) {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                i.putExtra(InputActivity.FRAGMENT_TAG_EXTRA, InputSettingsFragment.TAG);
                i.putExtra("start_by_who", "number_row_key");
                IMEManager.startActivityAndHideKeyboard(getContext(), i);
                break;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and removed in onDetachedFromWindow, so the listener exists only while
        // the view is attached.
        ThemeManager.getInstance().addListener(this, true);

        // Reset everything
        {
            // If the view was detached with a panel up or mid-transition, it comes back showing
            // the grid. Animators are cancelled, both views are reset to rest, the grid is
            // re-added at full panel size and the panel is removed. Unlike dismissOverlay, none of
            // this is animated.
            if (overlayView != null) {

                if (overlayEnterAnimator != null) overlayEnterAnimator.cancel();
                if (recyclerExitAnimator != null) recyclerExitAnimator.cancel();
                if (overlayExitAnimator != null) overlayExitAnimator.cancel();
                if (recyclerEnterAnimator != null) recyclerEnterAnimator.cancel();

                if (overlayView != null) {
                    overlayView.setTranslationY(0);
                    overlayView.setAlpha(1.0f);
                }

                if (recyclerView != null) {
                    recyclerView.setTranslationY(0);
                    recyclerView.setAlpha(1.0f);
                }

                ViewUtils.addViewSafely(this, recyclerView, new ViewGroup.LayoutParams(KeyboardHeightHelper.getScreenWidth(getContext()), KeyboardHeightHelper.getTotalHeight(getContext()) - KeyboardHeightHelper.getTopPadding(getContext())));
                ViewUtils.removeFromParent(overlayView);
                overlayView = null;

            }
        }

        // The sound setting is read fresh on each attach and pushed into the adapter, so the
        // item's selection matches it whenever the grid appears.
        settingsItemSound = InputViewController.getInstance().getIme().getSettingItems().sound;
        adapter.setItemSelected(settingsItemSound.isEnabled(), R.id.sub_candidate_sound);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onThemeChanged2(SkinTheme theme) {

    }

    /**
     * Binds ItemData to SubCandidateItemView rows. Every row shares the outer view as its click
     * listener.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

        private LayoutInflater inflater;
        private List<ItemData> items;
        private View.OnClickListener itemClickListener;

        public ItemAdapter(Context context, View.OnClickListener onClickListener) {
            this.inflater = LayoutInflater.from(context);
            this.items = new ArrayList<>();
            this.itemClickListener = onClickListener;
        }

        /**
         * Copies into the adapter's own list, so later edits to the caller's list do not affect
         * the grid; a full refresh follows.
         */
        public void setItems(List<ItemData> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Updates the first item whose id matches and rebinds only that row. An unknown id changes
         * nothing.
         */
        public void setItemSelected(boolean selected, int id) {
            for (int i = 0; i < items.size(); i++) {
                ItemData itemData = items.get(i);
                if (itemData.id == id) {
                    itemData.selected = selected;
                    notifyItemChanged(i);
                    break;
                }
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The root of item_sub_candidate must be a SubCandidateItemView, since
            // onBindViewHolder casts holder.itemView to it.
            View itemView = inflater.inflate(R.layout.item_sub_candidate, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            SubCandidateItemView itemView = (SubCandidateItemView) holder.itemView;
            ItemData itemData = items.get(position);
            itemView.setKey(itemData.key);
            // Each row gets a fresh BaseMenuItem with red point visible and no new badge.
            // SubCandidateItemView maps these to filter true and checked false, so the icon takes
            // the state-list tint, where selection picks the colour.
            BaseMenuItem menuItem = new BaseMenuItem(itemData.label, itemData.drawable);
            menuItem.setNewBadge(false);
            menuItem.setRedPointVisible(true);
            itemView.setId(itemData.id);
            // Selection is set before setCandidateItem, because applyTheme (reached from
            // setCandidateItem once a theme is present) copies the item's selected state onto the
            // icon.
            itemView.setSelected(itemData.selected);
            itemView.setOnClickListener(itemClickListener);
            itemView.setCandidateItem(menuItem);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    /**
     * id is both the view id and the lookup key for setItemSelected. label and drawable are
     * resource ids, and key is the red-point key or null. selected is the only field changed after
     * creation.
     */
    class ItemData {

        public int id;
        public int label;
        public int drawable;
        public String key;
        public boolean selected;

        public ItemData(int id, int label, int drawable, String key, boolean selected) {
            this.id = id;
            this.label = label;
            this.drawable = drawable;
            this.key = key;
            this.selected = selected;
        }

    }
}
