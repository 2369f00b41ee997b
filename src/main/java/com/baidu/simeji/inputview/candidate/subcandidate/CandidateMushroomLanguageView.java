/*
 * Shows the enabled keyboard languages as a themed list in which exactly one row is marked as
 * current, plus a footer button that opens the language settings screen. onFinishInflate builds
 * the row items from the subtype manager and wires up the list. A row tap switches the input
 * language, updates the marks and sends a key code through the input controller. Tapping a row's
 * subtitle opens a dialog for choosing that language's layout. The theme arrives through the
 * ThemeListener callback while the view is attached, and supplies the text and checkbox colors
 * used when rows are created and bound.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity.SubtypeAdapter;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity.SubtypeItem;
import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.List;

import app.theme.DialogBuilder;
import app.theme.DictionaryUtils;
import app.theme.HeaderFooterAdapter;
import app.theme.InputController;
import app.theme.InputLanguage;
import app.theme.InputViewController;
import app.theme.SkinTheme;
import app.theme.SubtypeManager;
import app.theme.ColorStateLists;
import app.theme.ThemeManager;
import app.theme.ThemeManager.ThemeListener;
import app.theme.ThemeStyler;
import app.theme.TintedDrawable;

public class CandidateMushroomLanguageView extends LinearLayout implements ThemeListener {
    private RecyclerView recyclerView;
    private LanguageAdapter adapter;
    private Dialog dialog = null;
    /**
     * Index into languageItems of the row currently marked enabled, which is also the adapter
     * position used to find that row again.
     */
    private int selectedPosition = 0;
    private int textColor;
    private SkinTheme theme;

    /**
     * Holds the same SubtypeItem instances the adapter shows, so edits made through updateSubtitle
     * or the click listener are visible on the next rebind.
     */
    private List<SubtypeItem> languageItems;
    private SubtypeAdapter subtypeAdapter;

    public CandidateMushroomLanguageView(Context context) {
        this(context, null);
    }

    public CandidateMushroomLanguageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateMushroomLanguageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<InputLanguage> languages = SubtypeManager.getEnabledSubtypes();
        InputLanguage currentLang = SubtypeManager.getCurrentSubtype();
        languageItems = new ArrayList<>();
        // Walks the enabled subtypes from last to first, so the rows appear in reverse order. For
        // example, enabled [en, fr, de] with current fr gives rows [de, fr, en] and
        // selectedPosition 1.
        for (int i = languages.size() - 1; i >= 0; --i) {
            SubtypeItem item = new SubtypeItem(languages.get(i));
            // Locale tags are compared with TextUtils.equals, which also accepts two null tags as
            // a match. If no tag matches, selectedPosition keeps its default of 0 while no row is
            // enabled.
            if (TextUtils.equals(currentLang.getLocaleTag(), languages.get(i).getLocaleTag())) {
                item.enabled = true;
                selectedPosition = languageItems.size();
            } else {
                item.enabled = false;
            }
            item.locale = languages.get(i).getLocaleTag();
            item.title = SubtypeManager.getSubtypeDisplayName(languages.get(i));
            languageItems.add(item);
        }
        setupRecyclerView(languageItems);
    }

    private void setupRecyclerView(List<SubtypeItem> langItems) {
        recyclerView = findViewById(com.keyboard.lezhuan.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LanguageAdapter(langItems);
        // Wraps the language adapter so the "more" button can be added as a footer after the last
        // language row.
        HeaderFooterAdapter hfadapter = new HeaderFooterAdapter(getContext(), adapter);
        hfadapter.addFooter(createMoreView(getContext()));
        recyclerView.setAdapter(hfadapter);
    }

    private View createMoreView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View moreView = inflater.inflate(com.keyboard.lezhuan.R.layout.item_language_more, null, false);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        moreView.setLayoutParams(lp);
        Button moreBtn = moreView.findViewById(com.keyboard.lezhuan.R.id.more);
        ThemeStyler.applyNormalStyle(moreBtn);
        // The listener only swaps the button's normal and selected styles and starts the settings
        // screen on release. It returns false, so the touch event is not consumed.
        moreBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Button moreBtn = (Button) view;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ThemeStyler.applySelectedStyle(moreBtn);
                        break;

                    // The settings activity is launched from the keyboard service context, so
                    // FLAG_ACTIVITY_NEW_TASK is set on both branches.
                    case MotionEvent.ACTION_UP:
                        ThemeStyler.applyNormalStyle(moreBtn);
                        Intent intent = new Intent(IMEManager.app, InputMethodSubtypeSettingActivity.class);
                        intent.putExtra("entry", false);
                        // When the focused editor belongs to this app's own package, only NEW_TASK
                        // is used. For any other editor CLEAR_TASK is added, so the settings task
                        // starts fresh.
                        if (InputViewController.getInstance().getIme().getCurrentInputEditorInfo().packageName.equals("com.keyboard.lezhuan")) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        IMEManager.startActivityAndHideKeyboard(IMEManager.app, intent);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        ThemeStyler.applyNormalStyle(moreBtn);
                        break;
                }
                return false;
            }
        });
        return moreView;
    }

    /**
     * Binds SubtypeItems to rows, and all rows share one view type, 0. Selection state lives in
     * each item's enabled flag rather than in the adapter.
     */
    class LanguageAdapter extends RecyclerView.Adapter {
        private List<SubtypeItem> items;

        public LanguageAdapter(List<SubtypeItem> items) {
            this.items = items;
        }

        /**
         * Returns the backing item by index. checkClickListener uses it with selectedPosition to
         * clear the previously enabled row.
         */
        public Object getItem(final int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return items != null && items.size() > 0 && items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View itemView = inflater.inflate(com.keyboard.lezhuan.R.layout.checkbox_preference_layout_keyboard, viewGroup, false);
                    holder = new LanguageViewHolder(itemView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each row's tick image and subtitle carry the bound item as a tag, which the two
            // click listeners read to learn which language was tapped.
            if (holder != null && holder instanceof LanguageViewHolder) {
                LanguageViewHolder viewHolder = (LanguageViewHolder) holder;
                SubtypeItem item = (SubtypeItem) items.get(position);
                viewHolder.nameView.setText(item.title);
                viewHolder.nameView.setTextColor(textColor);
                viewHolder.checkBox.setTag(item);
                viewHolder.checkBox.setSelected(item.enabled);
                viewHolder.valueView.setText(item.description);
                // The subtitle, which shows the current layout name, is shown only for languages
                // that have more than one layout option; itemClickListener opens the layout dialog
                // only for those.
                viewHolder.valueView.setVisibility(item.hasSingleLocale ? View.GONE : View.VISIBLE);
                viewHolder.valueView.setTag(item);
            }
        }

        class LanguageViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView valueView;
            ImageView checkBox;

            /**
             * The whole row gets checkClickListener and the subtitle gets itemClickListener, so a
             * tap on the subtitle opens the layout dialog instead of switching language.
             */
            public LanguageViewHolder(View itemView) {
                super(itemView);
                Resources res = itemView.getContext().getResources();
                nameView = itemView.findViewById(R.id.title);
                valueView = itemView.findViewById(com.keyboard.lezhuan.R.id.layout);
                checkBox = itemView.findViewById(R.id.checkbox);
                itemView.setOnClickListener(checkClickListener);
                valueView.setOnClickListener(itemClickListener);
                // Reads colors from the theme field, so onThemeChanged2 must have stored a theme
                // before any row is created. The tick is tinted with one color when selected and
                // with the normal text color otherwise.
                int textNormal = theme.getIntFromConfig("convenient", "language_setting_text_color");
                ColorStateList csl = ColorStateLists.selectorForSelected(
                        theme.getIntFromConfig("convenient", "convenient_language_selected_color"), textNormal);
                Drawable d = res.getDrawable(com.keyboard.lezhuan.R.drawable.keyboard_language_checkbox_selected);
                TintedDrawable tintedDrawable = new TintedDrawable(d, csl);
                checkBox.setImageDrawable(tintedDrawable);
                ThemeStyler.applyNormalStyle(valueView);
                // Gives the subtitle pressed feedback by switching between selected and normal
                // style. Returning false lets the click listener still receive the tap.
                valueView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        Button moreBtn = (Button) view;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ThemeStyler.applySelectedStyle(moreBtn);
                                break;

                            case MotionEvent.ACTION_UP:
                                ThemeStyler.applyNormalStyle(moreBtn);
                                break;

                            case MotionEvent.ACTION_CANCEL:
                                ThemeStyler.applyNormalStyle(moreBtn);
                                break;
                        }
                        return false;
                    }
                });
            }
        }

    }

    /**
     * Switches the keyboard to the tapped row's language. The steps are: clear the old mark, set
     * the new one, record the new position, refresh the list, switch the subtype and request its
     * dictionary, flag the keyboard view, show a hint toast, and send the -16 key press and
     * release.
     */
    OnClickListener checkClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener is attached to the whole row, so it looks up the row's tick image to
            // reach the SubtypeItem tag set in onBindViewHolder.
            ImageView iv = view.findViewById(R.id.checkbox);
            if (iv != null) {
                SubtypeItem item = (SubtypeItem) iv.getTag();
                if (item != null && item.locale != null) {
                    if (iv.getId() == R.id.checkbox) {
                        // getChildAdapterPosition can return -1 (RecyclerView.NO_POSITION), so the
                        // old mark is cleared only when a position was recorded.
                        if (selectedPosition != -1) {
                            SubtypeItem selectedItem = (SubtypeItem) adapter.getItem(selectedPosition);
                            selectedItem.enabled = false;
                        }
                        item.enabled = true;
                        iv.setSelected(item.enabled);

                        // The position is taken from the RecyclerView, which holds the
                        // header/footer wrapper. It is stored before notifyDataSetChanged rebinds
                        // every row from the updated enabled flags.
                        selectedPosition = recyclerView.getChildAdapterPosition(view);
                        adapter.notifyDataSetChanged();
                        // Looks up the subtype by its locale tag and hands it to the input service
                        // to perform the actual language switch.
                        InputViewController.getInstance().getIme().handleInputEvent(SubtypeManager.getSubtypeById(item.locale));
                        // Passes both the full locale tag and the language part extracted from it
                        // when requesting the dictionary download.
                        DictionaryUtils.requestDownload(item.locale, DictionaryUtils.extractLanguage(item.locale));
                        if (InputViewController.getInstance().getKeyboardView() != null) {
                            InputViewController.getInstance().getKeyboardView().languageChanged = true;
                        }
                        String text = String.format(getContext().getString(com.keyboard.lezhuan.R.string.mushroom_language_change_hint), item.title);
                        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                        // Send key code -16 through the input controller to apply the switch
                        InputController ctr = InputViewController.getInstance().getIme().getKeyboardSettings();
                        if (ctr != null) {
                            ctr.onCodeInput(-16, -1, -1, false);
                            ctr.onReleaseKey(-16, false);
                        }
                    }
                }
            }
        }
    };

    /**
     * Opens the layout chooser for the tapped subtitle, passing the locale, the item's current
     * description as the preselected layout, and the subtype's layout options.
     */
    OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            SubtypeItem subtypeItem = (SubtypeItem) view.getTag();
            if (!subtypeItem.hasSingleLocale) {
                showLanguageDialog(
                        subtypeItem.locale,
                        subtypeItem.description,
                        SubtypeManager.getLayoutOptions(SubtypeManager.getSubtypeById(subtypeItem.locale))
                );
            }
        }
    };

    /**
     * Shows a centered-title dialog listing layout options, with the entry matching selectedLayout
     * passed to the adapter. Picking one stores it via setSubtypeLayout, updates that row's
     * subtitle and closes the dialog.
     */
    private void showLanguageDialog(final String locale, String selectedLayout, final String[] values) {
        Context context = getContext();
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitleWithGravity(context.getString(com.keyboard.lezhuan.R.string.switch_language_dialog_title), Gravity.CENTER);
        // With null options the dialog is still created and shown, but only with its title,
        // because the list, click handling and hidden buttons are all skipped.
        if (values != null) {
            subtypeAdapter = new SubtypeAdapter<String>(
                    context,
                    selectedLayout,
                    com.keyboard.lezhuan.R.layout.pref_item_facemoji_list_item,
                    android.R.id.text1,
                    values);
            builder.setAdapter(subtypeAdapter);
            builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selectedValue = values[position];
                    SubtypeManager.setSubtypeLayout(SubtypeManager.getSubtypeById(locale), selectedValue);
                    subtypeAdapter.notifyDataSetChanged();
                    updateSubtitle(locale, values[position]);
                    // Uses the dialog field, which is assigned by builder.create() before the
                    // dialog is shown and can therefore be tapped.
                    dialog.dismiss();
                }
            });
            builder.setCancelListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            builder.setButtonsHidden(true);
            builder.setShowScrollDivider(true);
            builder.setSelectorRes(com.keyboard.lezhuan.R.drawable.background_keyboard_layout_item);
        }
        dialog = builder.create();

        // Attaching the dialog to the input view's window token with the attached-dialog type lets
        // it appear over the keyboard. FLAG_ALT_FOCUSABLE_IM is added on top of that.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.token = InputViewController.getInstance().getInputView().getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }

    /**
     * Updates the description of the first row whose locale matches, then rebinds the list. An
     * empty list or a locale with no matching row leaves everything unchanged.
     */
    private void updateSubtitle(String locale, String description) {
        if (languageItems == null || languageItems.isEmpty()) {
            return;
        }

        for (SubtypeItem item : languageItems) {
            if (item.locale.equals(locale)) {
                item.description = description;
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Registers for theme changes only while the view is attached; the true argument is passed to
     * the manager's addListener along with the listener.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters on detach so the theme manager stops calling this view once it has left the
        // window.
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onThemeChanged2(SkinTheme theme) {
        // Ignores a null theme and repeated delivery of the same instance. Otherwise it caches the
        // row text color and rebinds the rows so they pick it up.
        if (theme != null && theme != this.theme) {
            this.theme = theme;
            textColor = this.theme.getIntFromConfig("convenient", "language_setting_text_color");
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
