/*
 * Recent page of the emoji keyboard: up to 40 emojis, newest first, kept in DefaultPrefs and shown
 * in a seven-column grid under a title header, or as an empty view while there are none. A tap
 * commits the resolved string from the cell's EmojiItemTag and pushes its base key to the recent
 * pages. A long press opens the popup when the cell shows its more indicator. The loaded flag
 * marks changes since the last save: addItem sets it, saveRecent clears it, and clearItems saves
 * only while it is set.
 */
package app.theme;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.simeji.IMEManager;
import com.keyboard.lezhuan.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentEmojiPanel extends RecentPage<String> {
    private String historyKey;
    private String title;
    private LinearLayout titleContainer;
    private List<String> recentEmojis;
    private RecyclerView recyclerView;
    /**
     * A weak reference does not keep the adapter alive, so each use checks get() for null.
     */
    private WeakReference<RecentEmojiAdapter> adapterRef;

    /**
     * Popup callback: key is committed and stored as emoji's history pref, which bind reads back
     * to pick the image, while emoji itself goes to the recent list. These are the same roles that
     * resolved and key play in the click listener below.
     */
    private EmojiClickListener emojiClickListener = new EmojiClickListener() {

        @Override
        public void onEmojiClick(View view, String emoji, String key) {
            faqManager.showFaqTips(view.getContext(), titleContainer);
            EmojiClicker.commitEmoji(getCallback(), key, view, title, false);
            RecentEmojiPages.getInstance().pushItem(emoji);
            EmojiDataProvider.putHistoryPref(IMEManager.app, EmojiDataProvider.getHistoryKey(emoji), key);
            if (recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof EmojiItemTag) {
                EmojiItemTag emoji = (EmojiItemTag) tag;
                faqManager.showFaqTips(view.getContext(), titleContainer);
                // The shown string is committed, but the base key is what gets pushed. This way
                // the recent list holds base emojis, and each cell finds what to show through the
                // history pref.
                EmojiClicker.commitEmoji(getCallback(), emoji.resolved, view, title, false);
                RecentEmojiPages.getInstance().pushItem(emoji.key);
                EmojiDataProvider.putHistoryPref(IMEManager.app, EmojiDataProvider.getHistoryKey(emoji.key), emoji.resolved);
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof EmojiItemTag) {
                EmojiItemTag emoji = (EmojiItemTag) tag;
                // Only cells with the more indicator try the popup. If it is not shown, the press
                // falls through to a normal tap, and returning true consumes the long press either
                // way.
                if (emoji.moreVisible) {
                    if (InputViewController.getInstance().showPopup(view, emoji.key, emojiClickListener)) {
                        return true;
                    }
                }
            }
            clickListener.onClick(view);
            return true;
        }
    };

    public RecentEmojiPanel(Context context) {
        this.title = context.getString(R.string.frequently_used);
        // The list is read from prefs here, which is why RecentEmojiPages saves the old panel
        // before creating a new one.
        this.recentEmojis = loadRecent(context);
        this.historyKey = "history";
    }

    public List<String> getRecentEmojis() {
        return recentEmojis;
    }

    @Override
    public View createView(Context context) {
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.layout_recycler, null);
        recyclerView.setPadding(5, 0, 5, 0);

        final RecentEmojiAdapter adapter = new RecentEmojiAdapter(context, clickListener, longClickListener);
        // setItems copies the list, so later addItem changes reach the grid only through
        // updateAdapter.
        adapter.setItems(recentEmojis);
        GridLayoutManager manager = new GridLayoutManager(context, 7);
        recyclerView.setLayoutManager(manager);
        adapterRef = new WeakReference<>(adapter);

        View title = createTitleView(context);

        // The recycler's adapter is this header wrapper; RecentEmojiAdapter itself is reached
        // through adapterRef.
        HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(context, adapter);
        headerFooterAdapter.attachToGridLayout(recyclerView);
        headerFooterAdapter.addHeader(title);
        recyclerView.setAdapter(headerFooterAdapter);
        setPageView(recyclerView);
        FrameLayout container = new FrameLayout(context);
        // The empty view shows until updateAdapter finds items and swaps the grid into the
        // container.
        if (null == recentEmojis || recentEmojis.isEmpty() || adapter.getItemCount() == 0) {
            ViewUtils.setSingleChild(container, createEmptyView(context));
        } else {
            ViewUtils.setSingleChild(container, recyclerView);
        }
        setContainer(container);
        return container;
    }

    private View createTitleView(Context context) {
        // Kept as a field because the FAQ tips are shown on it and hidden from it.
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getColorStateList("convenient", "ranking_text_color"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dimen_keyboard_sub_emoji_title_textsize));
        titleView.setPadding(DisplayUtil.dpToPx(context, 15), DisplayUtil.dpToPx(context, 5), DisplayUtil.dpToPx(context, 15), 0);
        titleContainer.addView(titleView);
        return titleContainer;
    }

    @Override
    public void addItem(String item) {
        if (recentEmojis != null) {
            loaded = true;
            // Moves the item to the front without duplicates, then trims the list to 40. Example:
            // [a, b, c] plus b gives [b, a, c]; with 40 items, adding a new one drops the last.
            if (recentEmojis.contains(item)) {
                recentEmojis.remove(item);
            }
            recentEmojis.add(0, item);
            while (recentEmojis.size() > 40) {
                recentEmojis.remove(recentEmojis.size() - 1);
            }
            refresh();
        }
    }

    @Override
    public void clearItems() {
        // Saves unsaved changes only; the list itself is not emptied.
        if (loaded) {
            saveRecent();
        }
    }

    @Override
    public boolean isEmpty() {
        // Fewer than 7 items, one grid row, in either the list or the live adapter counts as
        // empty; for example, 6 recent emojis.
        return null == recentEmojis
                || recentEmojis.size() < 7
                || (adapterRef != null && adapterRef.get() != null
                && adapterRef.get().getItemCount() < 7);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        faqManager.hideFaqTips(titleContainer);
    }

    public void refresh() {
        // While the symbol layout is shown the grid is left as is; onViewAttachedToWindow updates
        // it later.
        if (!InputViewController.getInstance().isSymbolLayoutShown()) {
            updateAdapter();
        }
    }

    private void updateAdapter() {
        if (adapterRef != null && adapterRef.get() != null) {
            adapterRef.get().setItems(recentEmojis);
            if (adapterRef.get().getItemCount() != 0) {
                if (getContainer() != null && getPageView() != null) {
                    ViewUtils.setSingleChild(getContainer(), getPageView());
                }
            }
        }
        if (null != recyclerView) {
            // Scrolls back to the top, where the header and the newest emoji are.
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        super.onViewAttachedToWindow(view);
        updateAdapter();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Saving before the parent's detach handling stores the list each time the page leaves the
        // window.
        saveRecent();
        super.onViewDetachedFromWindow(view);
    }

    // Stored as one string with ":::" between the emojis
    public void saveRecent() {
        if (recentEmojis != null) {
            // Example: [a, b] is written as "a:::b"; an empty list writes an empty string, which
            // loadRecent reads back as an empty list.
            final StringBuffer fullPref = new StringBuffer();
            boolean first = true;
            for (String code : recentEmojis) {
                if (first) {
                    first = false;
                } else {
                    fullPref.append(":::");
                }
                fullPref.append(code);
            }
            DefaultPrefs.putString4(IMEManager.app, "key_recently_emoji", fullPref.toString());
            loaded = false;
        }
    }

    private static List<String> loadRecent(Context context) {
        String pref = DefaultPrefs.getString4(context, "key_recently_emoji", "");
        List<String> list;
        if (pref.isEmpty()) {
            list = new ArrayList<>();
        } else {
            String[] emojis = pref.split(":::");
            // Copied into an ArrayList because the Arrays.asList view is fixed-size, and addItem
            // adds and removes items.
            list = new ArrayList<>(Arrays.asList(emojis));
        }
        return list;
    }
}
