/*
 * Lists the font styles in MushroomFont.styleNames in a two-column grid, with a checkmark on the
 * chosen one, and an FAQ tip card as a header until that FAQ is done. Tapping a row stores the
 * index in preferences, applies it through MushroomFont, refreshes the checkmarks, sends code -16
 * to the keyboard and shows a toast. Theme callbacks supply the row text colour list and divider
 * colour; onFinishInflate builds the list and decoration, which onThemeChanged2 then uses.
 */
package com.baidu.simeji.inputview.candidate.subcandidate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyboard.lezhuan.R;

import app.theme.DisplayUtil;
import app.theme.DisplayUtils;
import app.theme.FaqTipsManager;
import app.theme.HeaderFooterAdapter;
import app.theme.InputController;
import app.theme.InputViewController;
import app.theme.MainProcessPrefs;
import app.theme.MushroomFont;
import app.theme.SkinTheme;
import app.theme.ThemeManager;
import app.theme.TintedDrawable;

public class CandidateMushroomFontView extends LinearLayout implements ThemeManager.ThemeListener {

    /**
     * Divider colour from the theme, handed to the decoration.
     */
    private int dividerColor;

    /**
     * Read by holders at creation and bind for title colour and checkmark tint; null until the
     * first theme callback.
     */
    private ColorStateList rankingTextColor;

    private SkinTheme skinTheme;

    private FontAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Index into styleNames of the chosen font, loaded from preferences with 0 as default and
     * changed by row clicks.
     */
    private int selectedStyle = 0;

    private DividerDecoration decoration;

    public CandidateMushroomFontView(Context context) {
        this(context, null);
    }

    public CandidateMushroomFontView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateMushroomFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The stored style is read before the list is built, so the first bind already shows the
        // right checkmark.
        selectedStyle = MainProcessPrefs.getInt3(getContext(), "key_candidatemushroom_font", 0);
        setupRecyclerView(MushroomFont.styleNames);
    }

    private void setupRecyclerView(String[] styles) {
        recyclerView = findViewById(com.keyboard.lezhuan.R.id.list);

        // Two columns; the header is attached through attachToGridLayout below.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        decoration = new DividerDecoration();
        recyclerView.addItemDecoration(decoration);

        adapter = new FontAdapter(styles);
        HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(getContext(), adapter);
        headerFooterAdapter.attachToGridLayout(recyclerView);
        // The header is added only when the FAQ is not done and the manager returns a card; the
        // decoration is told about the header in that case only.
        if (!FaqTipsManager.getInstance().isFontFaqDone()) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            final CandidateFaqTipsView faqTipsView = FaqTipsManager.getInstance().getFontFaqTips(getContext());
            if (faqTipsView != null) {
                linearLayout.addView(faqTipsView);
                decoration.setShowFirstDivider(true);
                headerFooterAdapter.addHeader(linearLayout);
            }
        }
        recyclerView.setAdapter(headerFooterAdapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onThemeChanged2(SkinTheme newTheme) {
        // Ignores null and the theme already applied, so repeated callbacks for one theme do no
        // work.
        if (newTheme == null || newTheme == this.skinTheme) {
            return;
        }
        this.skinTheme = newTheme;
        // Holders read this list when they are created and bound, to colour the title and tint
        // the checkbox.
        rankingTextColor = skinTheme.getColorStateList("convenient",
                "ranking_text_color");

        // Rebinding makes every visible row read the new rankingTextColor.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        dividerColor = skinTheme.getIntFromConfig("convenient", "emoji_ranking_divider_color");
        // The decoration was created in onFinishInflate, so this callback relies on inflation
        // having finished.
        decoration.setDividerColor(dividerColor);
    }

    /**
     * Shared by all rows; finds the row's checkbox and uses its tag, the row position, as the new
     * style index. Rows without a checkbox or tag are ignored.
     */
    OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ImageView checkBox = v.findViewById(R.id.checkbox);

            if (checkBox == null) {
                return;
            }
            Integer tag = (Integer) checkBox.getTag();
            if (tag == null) {
                return;
            }
            // Always matches, because the view was found by this id.
            switch (checkBox.getId()) {
                case R.id.checkbox:
                    selectedStyle = tag;
                    MainProcessPrefs.putInt3(getContext(), "key_candidatemushroom_font", tag);
                    MushroomFont.setFontStyle(tag);
                    adapter.notifyDataSetChanged();
                    InputController keyboardSettings = InputViewController.getInstance().getIme().getKeyboardSettings();
                    if (keyboardSettings != null) {
                        // Sends code -16 as a press and a release to the keyboard controller.
                        keyboardSettings.onCodeInput(-16, -1, -1, false);
                        keyboardSettings.onReleaseKey(-16, false);
                    }
                    // For example, tapping row 2 stores 2, applies style 2, moves the checkmark to
                    // row 2 and names styleNames[2] in the toast.
                    DisplayUtils.showToast(getContext(),
                            MushroomFont.styleNames[selectedStyle]
                                    + " is chosen");
            }
        }
    };

    /**
     * Adapter over the style names; the item id equals the position and the list is empty when
     * styleNames is null or empty.
     */
    class FontAdapter extends RecyclerView.Adapter {

        private String[] styleNames;

        public FontAdapter(String[] styleNames) {
            this.styleNames = styleNames;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            if (styleNames != null && styleNames.length > 0) {
                if (styleNames != null) {
                    return styleNames.length;
                }
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;
            // Only type 0 exists, since getItemViewType always returns 0, so a holder is always
            // created.
            switch (viewType) {
                case 0: {
                    View view = LayoutInflater.from(getContext()).inflate(
                            com.keyboard.lezhuan.R.layout.custom_checkbox_preference_layout_keyboard, parent, false);
                    holder = new FontViewHolder(view);
                }
                break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder == null || !(holder instanceof FontViewHolder)) {
                return;
            }
            FontViewHolder fontViewHolder = (FontViewHolder) holder;
            String name = styleNames[position];

            fontViewHolder.titleView.setText(name);
            fontViewHolder.titleView.setTextColor(rankingTextColor);
            Drawable drawable = getContext().getResources().getDrawable(com.keyboard.lezhuan.R.drawable.keyboard_language_checkbox_selected);
            // A new tinted icon on each bind, so a theme change reaches rows created under the old
            // theme.
            fontViewHolder.checkBox.setImageDrawable(new TintedDrawable(drawable, rankingTextColor));

            // The position stored here is the index the click listener writes to selectedStyle.
            fontViewHolder.checkBox.setTag(position);
            // Exactly one row is selected; with selectedStyle 2, rows 0, 1 and 3 are cleared and
            // row 2 is set.
            if (position == selectedStyle) {
                fontViewHolder.checkBox.setSelected(true);
            } else {
                fontViewHolder.checkBox.setSelected(false);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView checkBox;
            View dividerView;

            public FontViewHolder(View rootView) {
                super(rootView);
                // Colours the title and checkmark from the current list at creation, then wires
                // the shared click listener.
                Resources resources = rootView.getContext().getResources();

                this.titleView = rootView.findViewById(R.id.title);
                this.checkBox = rootView.findViewById(R.id.checkbox);
                this.dividerView = rootView.findViewById(com.keyboard.lezhuan.R.id.divider);
                this.titleView.setTextColor(rankingTextColor);
                Drawable drawable = resources.getDrawable(com.keyboard.lezhuan.R.drawable.keyboard_language_checkbox_selected);

                Drawable tintedDrawable = new TintedDrawable(drawable, rankingTextColor);
                this.checkBox.setImageDrawable(tintedDrawable);
                rootView.setOnClickListener(itemClickListener);
            }

        }

    }

    /**
     * Draws a one-pixel line under each visible child, inset 16dp from each side of the list's
     * padded width.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {

        private Paint paint;
        private int dividerColor = Color.RED;
        /**
         * Height in pixels added to each child's bottom edge.
         */
        private int dividerHeight = 1;
        /**
         * When set, the first attached child gets no line; it is set only when the FAQ header is
         * added.
         */
        private boolean showFirstDivider;

        public DividerDecoration() {
            paint = new Paint();
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            drawDividers(c, parent);
        }

        /**
         * The paint takes its colour only from this setter.
         */
        public void setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            paint.setColor(dividerColor);
        }

        public void setShowFirstDivider(boolean showFirstDivider) {
            this.showFirstDivider = showFirstDivider;
        }

        /**
         * For example, a child whose bottom is 120 with bottom margin 0 gets a line from y 120 to
         * 121, from paddingLeft plus 16dp to width minus paddingRight minus 16dp.
         */
        protected void drawDividers(Canvas c, RecyclerView parent) {
            int marginLeft = DisplayUtil.dpToPx(parent.getContext(), 16.0F);
            int marginRight = DisplayUtil.dpToPx(parent.getContext(), 16.0F);
            int left = parent.getPaddingLeft() + marginLeft;
            int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                // i counts attached children, so index 0 is whichever child is first on screen.
                if (i == 0 && showFirstDivider) {
                    continue;
                }
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + dividerHeight;

                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
