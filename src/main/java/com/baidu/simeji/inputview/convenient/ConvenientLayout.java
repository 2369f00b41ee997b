/*
 * A keyboard panel that pairs a horizontal tab strip (a RecyclerView fed by TabAdapter) with a
 * ViewPager of pages. It also holds back, search, add and delete buttons. setData installs the
 * page adapter and tabs, sizes the tabs, and shows the start page either at once or after a post.
 * A tab click moves the pager, and a page selection highlights its tab and scrolls the strip so
 * nearby tabs stay in view. The buttons send key codes to the InputController from
 * setKeyboardActionListener, and the panel recolours itself on theme changes while attached.
 * setData uses pager and bottomView without null checks, so onFinishInflate must run first.
 */
package com.baidu.simeji.inputview.convenient;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.simeji.inputview.redpoint.RedPointCandidateView;
import com.baidu.simeji.widget.EmojiCategory;
import com.baidu.simeji.widget.EmojiTabView;
import com.keyboard.lezhuan.R;

import app.theme.InputController;
import app.theme.DisplayUtil;
import app.theme.KeyRepeatTouchListener;
import app.theme.KeyboardHeightHelper;
import app.theme.InputViewController;
import app.theme.TabAdapter;
import app.theme.PageAdapter;
import app.theme.TabItem;
import app.theme.MainProcessPrefs;
import app.theme.SkinTheme;
import app.theme.ThemeManager;
import app.theme.TintedDrawable;

public class ConvenientLayout extends LinearLayout implements ViewPager.OnPageChangeListener, ThemeManager.ThemeListener {
    /**
     * When false, onThemeChanged2 returns without recolouring anything.
     */
    public boolean themeEnabled = true;

    private ScrollControlViewPager pager;
    private RecyclerView categoryView;
    private ImageView backView, searchView;
    private ImageView deleteView;
    private RedPointCandidateView addView;
    private View bottomView;

    private KeyRepeatTouchListener touchListener;

    private TabItem[] categories;
    private PageAdapter pagerAdapter;
    private TabAdapter categoryAdapter;
    /**
     * The last page and mode given to setData, kept so setCategoryView can replay the same setup.
     */
    private int position, mode;
    /**
     * Tab width in pixels, where -1 means tabs use the default symbol_category_width; setData
     * compares against it to decide whether to rebind the strip.
     */
    private int itemWidth;
    /**
     * External category whose tab strip, add and search views replace the inflated ones once set.
     */
    private EmojiCategory category;

    public ConvenientLayout(Context context) {
        super(context);
        initTouchListener();
    }

    public ConvenientLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    public ConvenientLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchListener();
    }

    /**
     * Clears the tab's red point and offers the click to categoryClickListener, returning true
     * only when that listener consumes it. It returns false when the tab is already selected, no
     * listener is set or the index is past the last tab, which lets the caller go on with a normal
     * selection.
     */
    private boolean dispatchCategoryClick(int index) {
        if (categoryAdapter.getSelectedIndex() != index && categoryClickListener != null) {
            if (index < categoryAdapter.getItemCount()) {
                TabItem item = categoryAdapter.getTab(index);
                item.clearRedPoint(getContext());

                if (categoryClickListener.onCategoryClick(index)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initTouchListener() {
        // Built in every constructor, so the delete button can take it in onFinishInflate and
        // setKeyboardActionListener can hand it a listener at any time.
        touchListener = new KeyRepeatTouchListener(getContext(), 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        backView = findViewById(R.id.symbol_view_back);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first back press while view type 1 is showing moves the stored menu dialog
                // state from 0 to 1; later presses leave it as it is.
                if (InputViewController.getInstance().isViewType(1)
                        && MainProcessPrefs.getInt3(getContext(), "key_emoji_menu_dialog_state", 0) == 0) {
                    MainProcessPrefs.putInt3(getContext(), "key_emoji_menu_dialog_state", 1);
                }
                // Sends code -16 as a press followed by a release.
                keyboardActionListener.onCodeInput(-16, -1, -1, false);
                keyboardActionListener.onReleaseKey(-16, false);
            }
        });

        searchView = findViewById(R.id.symbol_view_search);
        initSearchView();

        addView = findViewById(R.id.symbol_view_add);
        initAddView();

        deleteView = findViewById(R.id.symbol_view_delete);
        // The delete button carries code -5 as its tag and uses the key-repeat touch listener
        // instead of a click listener.
        deleteView.setTag(Integer.valueOf(-5));
        deleteView.setOnTouchListener(touchListener);

        pager = findViewById(R.id.symbol_view_pager);
        pager.setOnPageChangeListener(this);

        categoryAdapter = new TabAdapter(getContext());
        // Tabs report their index through an Integer view tag, which tabClickListener reads.
        categoryAdapter.setOnItemClickListener(tabClickListener);
        View cv = findViewById(R.id.symbol_view_category);
        // Only a RecyclerView is taken as the tab strip; otherwise categoryView stays null until
        // setCategoryView supplies one.
        if (cv instanceof RecyclerView) {
            categoryView = (RecyclerView) cv;
            initCategoryView();
        }

        bottomView = findViewById(R.id.convenient_bottom);
    }

    private void initSearchView() {
        if (searchView != null) {
            searchView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends code -25 as a press followed by a release.
                    keyboardActionListener.onCodeInput(-25, -1, -1, false);
                    keyboardActionListener.onReleaseKey(-25, false);
                }
            });
        }
    }

    private void initAddView() {
        if (addView != null) {
            float size = 3;
            float padding = 6;
            // Converts 3dp and 6dp to pixels; at density 2.0 these become 6px and 12px.
            float redPointMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
            float paddingRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());
            addView.setRedPoint(redPointMargin, paddingRight, 0);

            SkinTheme theme = ThemeManager.getInstance().getCurrentTheme();
            Drawable drawableNor = getContext().getResources().getDrawable(R.drawable.kbd_sticker_tab_add);
            ColorStateList csl = theme.getColorStateList("convenient", "tab_icon_color");
            TintedDrawable tintedDrawable = new TintedDrawable(drawableNor, csl);
            addView.setImageDrawable(tintedDrawable);
            addView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private void initCategoryView() {
        if (categoryView != null) {
            categoryView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // With no item animator, tab rebinds and selection changes redraw without animation.
            categoryView.setItemAnimator(null);
            categoryView.setAdapter(categoryAdapter);
            // Unfreezes the strip in case setCategoryViewFrozen froze it.
            categoryView.setLayoutFrozen(false);
        }
    }

    public void setCategoryView(EmojiCategory ec) {
        // Swaps in the new category's views and replays setData with the stored values, so it
        // expects setData to have run already; passing the same category does nothing.
        if (category != ec) {
            category = ec;
            categoryView = category.getCategoryView();
            addView = category.getImgAdd();
            searchView = category.getImgSearch();

            initCategoryView();
            initAddView();
            initSearchView();

            setData(pagerAdapter, categories, position, mode);
        }
    }

    /**
     * Installs the pages and tabs for a mode and shows initPage, correcting it if it is past the
     * last tab.
     */
    public void setData(PageAdapter adapter, TabItem[] categories, int initPage, int mode) {
        this.pagerAdapter = adapter;
        this.categories = categories;
        this.position = initPage;
        this.mode = mode;
        if (addView != null && searchView != null) {
            // Mode 16 shows add, mode 4096 shows search and every other mode hides both, but only
            // when both views exist.
            switch (mode) {
                case 16:
                    addView.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    break;

                case 4096:
                    addView.setVisibility(View.GONE);
                    searchView.setVisibility(View.VISIBLE);
                    break;

                default:
                    addView.setVisibility(View.GONE);
                    searchView.setVisibility(View.GONE);
                    break;
            }
        }

        int bottomViewVisibility;
        // Mode 256 hides the bottom bar; all other modes show it.
        switch (mode) {
            case 256:
                bottomViewVisibility = View.GONE;
                break;

            default:
                bottomViewVisibility = View.VISIBLE;
                break;
        }
        bottomView.setVisibility(bottomViewVisibility);

        // setup pager
        pager.setAdapter(adapter);
        // The pager stays hidden until showPage has set the start page, so the first page never
        // flashes before the jump.
        pager.setVisibility(View.INVISIBLE);

        // setup categories
        int offset = getResources().getDimensionPixelOffset(R.dimen.symbol_action_bar_item_width);
        int offsetR = 0;
        // In modes 4096 and 16 one action-bar item width is taken from the room left for tabs.
        if (mode == 4096 || mode == 16) {
            offsetR += offset;
        }

        int itemWidth;
        // Special modes, or tabs whose first entry has type 5, use the default width. Otherwise,
        // if all tabs fit at the default width, they share the room equally. For example, screen
        // 1080 minus padding 40 leaves 1040, and 8 tabs at 100 need 800, so itemWidth is 1040/8 =
        // 130. With 12 tabs, 1200 > 1040, so it is -1.
        if (mode == 65536 || mode == 16 || mode == 4096 || (categories.length > 0 && categories[0].type == 5)) {
            itemWidth = -1;
        } else {
            int width = KeyboardHeightHelper.getScreenWidth(getContext()) - offsetR
                    - getResources().getDimensionPixelOffset(R.dimen.emoji_category_padding);
            int catWidth = categories.length * getResources().getDimensionPixelOffset(R.dimen.symbol_category_width);
            itemWidth = categories.length > 0 && width >= catWidth ? (width / categories.length) : -1;
        }

        // Resetting the adapter makes existing tab holders rebind at the new width; the field is
        // updated only when a strip exists.
        if (this.itemWidth != itemWidth && categoryView != null) {
            this.itemWidth = itemWidth;
            categoryView.setAdapter(null);
            categoryView.setAdapter(categoryAdapter);
        }
        categoryAdapter.setItemWidth(itemWidth);
        categoryAdapter.setTabs(categories);

        // A start page past the last tab is replaced by page 1, or by page 0 when there are fewer
        // than two tabs.
        if (categories != null && categories.length <= initPage) {
            // With 5 tabs and initPage 5 this gives 1; with a single tab it gives 0.
            initPage = categories.length > 1 ? 1 : 0;
        }
        adapter.setPendingIndex(initPage);

        final int pos = initPage;
        // Without a candidate view the page switch is deferred through post. pos is final so the
        // runnable can capture it.
        if (InputViewController.getInstance().getCandidateView() != null) {
            showPage(pos, mode);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    showPage(pos, mode);
                }
            });
        }
        // Syncs the tab strip to the start page at once, even when showPage runs later.
        onPageSelected(initPage);
    }

    private void showPage(int page, int mode) {
        // Jumps without animation before the pager is made visible.
        pager.setCurrentItem(page, false);
        pager.setVisibility(View.VISIBLE);

        if (mode == 256) {
            // Mode 256 locks the pager by disabling ScrollControlViewPager's scrollTo.
            pager.setScrollEnabled(false);
        }
    }

    public int getItemWidth() {
        // Maps -1 to the default tab width in pixels.
        return itemWidth == -1 ? getResources().getDimensionPixelOffset(R.dimen.symbol_category_width) : itemWidth;
    }

    /**
     * Starts as InputController.DEFAULT so the buttons have a target before the setter is called.
     */
    private InputController keyboardActionListener = InputController.DEFAULT;

    public void setKeyboardActionListener(InputController keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
        // Also passed to the delete button's touch listener, which sends its key codes.
        touchListener.setKeyListener(keyboardActionListener);
    }

    public PagerAdapter getPagerAdapter() {
        return pager != null ? pager.getAdapter() : null;
    }

    public TabAdapter getConvenientCategoryAdapter() {
        return categoryAdapter;
    }

    public RecyclerView getConvenientCategoryView() {
        return categoryView;
    }

    /**
     * Reads the tab index from the Integer tag. If categoryClickListener doesn't consume the
     * click, it selects the tab and moves the pager, animating only to a page fewer than two away.
     * From page 2, a tap on 3 scrolls smoothly, while a tap on 6 jumps.
     */
    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int idx = (Integer) tag;
                if (!dispatchCategoryClick(idx)) {
                    v.setSelected(true);

                    categoryAdapter.setSelectedIndex(idx);
                    if (Math.abs(pager.getCurrentItem() - idx) < 2) {
                        pager.setCurrentItem(idx);
                    } else {
                        pager.setCurrentItem(idx, false);
                    }
                }
            }
        }
    };

    private OnCategoryClickListener categoryClickListener;

    public void setCategoryClickListener(OnCategoryClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
    }

    /**
     * Returning true consumes the click, so the layout changes neither the selected tab nor the
     * page.
     */
    public interface OnCategoryClickListener {
        boolean onCategoryClick(int idx);
    }

    /**
     * True while the panel is on screen (attached, and it and its parents visible).
     */
    public boolean isExpanded() {
        return isShown();
    }

    public boolean isAtFirstPage() {
        // False when the pager isn't inflated.
        return pager != null && pager.getCurrentItem() == 0;
    }

    // pager listeners
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Highlights the tab, then scrolls the strip so the selected tab isn't left at the edge. The
     * result of dispatchCategoryClick is ignored here, so the selection goes ahead either way.
     */
    @Override
    public void onPageSelected(int position) {
        if (categoryView != null) {
            dispatchCategoryClick(position);

            categoryAdapter.setSelectedIndex(position);

            // dummy event
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
            // A cancel event clears any touch still in progress on the strip, so a pressed tab
            // doesn't stay pressed after the page changes.
            categoryView.dispatchTouchEvent(event);

            LinearLayoutManager layoutManager = (LinearLayoutManager)categoryView.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int visibleItemCount = layoutManager.getChildCount();

            // If the selected tab is the first visible one, the target is half a screen of tabs
            // back, clamped at 0. With first 6 and 5 children this is 6 - 2 = 4.
            if(visibleItemCount > 0 && position == firstVisibleItemPosition){
                int pos = firstVisibleItemPosition - visibleItemCount/2;
                if(pos <= 0){
                    pos = 0;
                }
                categoryView.getLayoutManager().scrollToPosition(pos);
            }

            // If the selected tab is the last visible one, the target is half a screen of tabs
            // forward from the first. With first 4 and 6 children this is 7.
            if(visibleItemCount > 0 && position == lastVisibleItemPosition){
                categoryView.getLayoutManager().scrollToPosition(firstVisibleItemPosition + visibleItemCount/2);
            }

            // For the second-to-last visible tab, the strip scrolls forward when the space from
            // the tab's left edge to the screen's right edge is at most 1.5 widths plus both
            // paddings. With width 100 and paddings of 10, the threshold is 170: x 900 on a 1080
            // screen leaves 180 and doesn't scroll, while x 920 leaves 160 and does.
            if(visibleItemCount > 0 && position == lastVisibleItemPosition - 1){
                View view = layoutManager.findViewByPosition(position);
                if (view != null) {
                    int paddingR = view.getPaddingRight();
                    int paddingL = view.getPaddingLeft();
                    int width = view.getWidth();
                    float viewX = view.getX();
                    float rightDis = DisplayUtil.getScreenWidth() - viewX;
                    double standardWidth = 1.5 * width + paddingL + paddingR;
                    if(rightDis <= standardWidth){
                        categoryView.getLayoutManager().scrollToPosition(firstVisibleItemPosition + visibleItemCount/2);
                    }
                }
            }

            // For the second visible tab, the strip scrolls back when x minus right padding is at
            // most half a width plus left padding. With width 100 and paddings of 10, the
            // threshold is 60, so x 50 gives 40 and scrolls.
            if(visibleItemCount > 0 && position == firstVisibleItemPosition + 1){
                View view = layoutManager.findViewByPosition(position);
                if (view != null) {
                    int paddingR = view.getPaddingRight();
                    int paddingL = view.getPaddingLeft();
                    int width = view.getWidth();
                    float viewX = view.getX();
                    float leftDis =  viewX - paddingR;
                    double standardWidth = 0.5 * width + paddingL;
                    if(leftDis <= standardWidth){
                        int pos = firstVisibleItemPosition - visibleItemCount/2;
                        if(pos <= 0){
                            pos = 0;
                        }
                        categoryView.getLayoutManager().scrollToPosition(pos);
                    }
                }
            }

            // If the selected tab has no view holder, it is off screen, so the strip scrolls
            // directly to it.
            if (categoryView.findViewHolderForAdapterPosition(position) == null) {
                categoryView.getLayoutManager().scrollToPosition(position);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Passes false to setPagesScrollbar while dragging and true when idle; settling leaves it
        // unchanged.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                setPagerScrollEnabled(true);
                break;

            case ViewPager.SCROLL_STATE_DRAGGING:
                setPagerScrollEnabled(false);
                break;

            default:
                break;
        }
    }

    private void setPagerScrollEnabled(boolean scrollable) {
        if (pager != null) {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null && adapter instanceof PageAdapter) {
                ((PageAdapter) adapter).setPagesScrollbar(scrollable);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached and removed on detach, so a detached layout gets no theme
        // callbacks.
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged2(SkinTheme theme) {
        if (theme == null || !themeEnabled) return;

        // Buttons and the bottom bar take the tab background, and the tab view inside the bottom
        // bar takes the panel background.
        int bgColor = theme.getIntFromConfig("convenient", "tab_background");
        deleteView.setBackgroundColor(bgColor);
        backView.setBackgroundColor(bgColor);

        ColorStateList csl = theme.getColorStateList("convenient", "tab_icon_color");

        bottomView.setBackgroundColor(bgColor);
        EmojiTabView divider = bottomView.findViewById(R.id.symbol_view_category);
        divider.setBackgroundColor(theme.getIntFromConfig("convenient", "background"));

        // delete
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.convenient_delete);
        // Each icon gets its own TintedDrawable over the shared tab icon colour list.
        deleteView.setImageDrawable(new TintedDrawable(d, csl));

        // back
        d = ContextCompat.getDrawable(getContext(), R.drawable.convenient_icn_back);
        backView.setImageDrawable(new TintedDrawable(d, csl));

        // search
        if (searchView != null) {
            d = ContextCompat.getDrawable(getContext(), R.drawable.skin_default_keyboard_icon_search);
            searchView.setImageDrawable(new TintedDrawable(d, csl));
            searchView.setBackgroundColor(bgColor);
        }

        // add
        if (addView != null) {
            d = ContextCompat.getDrawable(getContext(), R.drawable.kbd_sticker_tab_add);
            addView.setImageDrawable(new TintedDrawable(d, csl));
            addView.setBackgroundColor(bgColor);
        }

        // The external category, if set, also gets the panel background and divider colour.
        if (category != null) {
            category.setBackgroundColor(theme.getIntFromConfig("convenient", "background"));
            category.getDividerView().setBackgroundColor(theme.getIntFromConfig("convenient", "divider_color"));
        }

    }

    public int getPosition() {
        // Requires the pager to be inflated.
        return pager.getCurrentItem();
    }

    public void setItem(int position, TabItem item) {
        if (categoryAdapter != null) {
            // Does nothing before onFinishInflate has created the adapter.
            categoryAdapter.replaceTab(position, item);
        }
    }

    public void setCategoryViewFrozen(boolean freezen) {
        if (categoryView != null) {
            // A frozen RecyclerView suppresses layout and scrolling until it is unfrozen.
            categoryView.setLayoutFrozen(freezen);
        }
    }
}
