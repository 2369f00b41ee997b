/*
 * Singleton tab source for the emoji keyboard: page and tab 0 are the recent panel, followed by
 * one page and one tab for each non-empty group of the current data source. getPageAdapter first
 * refreshes that source from the editor package set by setPackageName, and invalidates the pages
 * when it changes. The last tapped category is kept in MainProcessPrefs and reloaded as the start
 * tab.
 */
package app.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.inputview.convenient.ConvenientLayout;
import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.List;

public class RecentEmojiPages extends ListTabSource<String> {

    /**
     * Created once at class load; the private constructor blocks other instances.
     */
    private static RecentEmojiPages INSTANCE = new RecentEmojiPages();

    private RecentEmojiPanel recentPanel;
    /**
     * -1 means no stored category. getStartTab reloads this value from prefs, and getTabs drops it
     * when it lies beyond the tab count.
     */
    private int lastPosition = -1;
    private EmojiDataSource dataSource;
    private String packageName;

    private RecentEmojiPages() {
    }

    public static RecentEmojiPages getInstance() {
        return INSTANCE;
    }

    public EmojiDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public PageAdapter getPageAdapter(Context context, InputController handler) {
        // Refreshing first means a switch of data source invalidates the pages before the parent
        // hands out an adapter.
        refreshDataSource(context);
        return super.getPageAdapter(context, handler);
    }

    @Override
    public PageAdapter createPageAdapter(Context context, InputController handler) {
        return new PageAdapter(context, createPages(context), handler);
    }

    private List<Page> createPages(Context context) {
        ArrayList<Page> pages = new ArrayList<>();
        addRecentPage(context, pages);
        addCategoryPages(context, pages);
        return pages;
    }

    private void addRecentPage(Context context, List<Page> pages) {
        // The old panel saves its list first, because the new panel's constructor loads the recent
        // list from prefs.
        if (recentPanel != null) {
            recentPanel.saveRecent();
        }
        // A different recent page still registered with the parent gets clearItems before it is
        // replaced.
        if (getRecentPage() != null && getRecentPage() != recentPanel) {
            getRecentPage().clearItems();
        }
        recentPanel = new RecentEmojiPanel(context);
        setRecentPage(recentPanel);
        pages.add(recentPanel);
    }

    private void addCategoryPages(Context context, List<Page> pages) {
        Resources resources = context.getResources();
        TypedArray titles = resources.obtainTypedArray(R.array.normal_emoji_categories_title);
        TypedArray type = resources.obtainTypedArray(R.array.normal_emoji_categories_type);
        // dataSource is set by refreshDataSource. Titles and types are read at group index i, so
        // those arrays need an entry for each group. Example: groups [A, empty, C] give pages
        // recent, A and C, with titles 0 and 2.
        List<List<String>> groups = dataSource.getGroups();
        for (int i = 0; i < groups.size(); i++) {
            List<String> items = groups.get(i);
            if (null != items && !items.isEmpty()) {
                pages.add(new EmojiCategoryPage(items, titles.getString(i), type.getString(i)));
            }
        }
        titles.recycle();
        type.recycle();
    }

    @Override
    public TabItem[] getTabs(Context context) {
        // The history icon comes first to match the recent page. Category icons come from the
        // resource array, one for each group that has a page.
        List<TabItem> tabs = new ArrayList<>();
        addHistoryIcon(context, tabs);
        addCategoryIcons(context, tabs);
        TabItem[] tabItems = new TabItem[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            tabItems[i] = tabs.get(i);
        }
        // Example: a stored position of 4 with only 4 tabs (0 to 3) is reset to -1.
        if (lastPosition >= tabItems.length) {
            lastPosition = -1;
        }
        return tabItems;
    }

    private void addHistoryIcon(Context context, List<TabItem> tabs) {
        tabs.add(TabItem.createWithIcon(R.drawable.gif_history_normal, null));
    }

    /**
     * Example: three icons with groups of sizes 5, 0 and 3 give tabs history, icon 0 and icon 2,
     * matching pages recent, group 0 and group 2.
     */
    private void addCategoryIcons(Context context, List<TabItem> tabs) {
        TypedArray ta = context.getResources().obtainTypedArray(R.array.normal_emoji_categories);
        List<List<String>> groups = dataSource.getGroups();
        for (int i = 0; i < ta.length(); i++) {
            // Groups without a page get no tab either, so tab i keeps opening page i.
            if (i >= groups.size() || groups.get(i) == null || groups.get(i).isEmpty()) {
                continue;
            }
            tabs.add(TabItem.createWithIcon(ta.getResourceId(i, 0), null));
        }
        ta.recycle();
    }

    public void refreshDataSource(Context context) {
        EmojiDataSource newSource = EmojiDataSourceFactory.createDataSource(dataSource, context, packageName);
        // The factory reuses a source of the right type, so only a real switch invalidates the
        // pages.
        if (dataSource != newSource) {
            dataSource = newSource;
            invalidatePages();
        }
    }

    @Override
    public ConvenientLayout.OnCategoryClickListener getLayoutConfig() {
        return new ConvenientLayout.OnCategoryClickListener() {
            @Override
            public boolean onCategoryClick(int position) {
                // Stored in MainProcessPrefs and read back by getStartTab.
                lastPosition = position;
                MainProcessPrefs.putInt3(IMEManager.app, "key_keyboard_emoji_last_position", lastPosition);
                return false;
            }
        };
    }

    @Override
    public int getStartTab() {
        // Reloads the stored position on every call. -1 means none is stored, and then the
        // parent's start tab is returned.
        lastPosition = MainProcessPrefs.getInt3(IMEManager.app, "key_keyboard_emoji_last_position", -1);
        return lastPosition == -1 ? super.getStartTab() : lastPosition;
    }

    /**
     * Clears only the in-memory value; the next getStartTab still returns the stored one.
     */
    public void resetPosition() {
        lastPosition = -1;
    }

    @Override
    public void release() {
        // Dropping the panel means the next addRecentPage skips saving it.
        if (recentPanel != null) {
            recentPanel = null;
        }
        super.release();
    }

    /**
     * Read by refreshDataSource when choosing the data source: the package of the editor the
     * keyboard is shown for.
     */
    public void setPackageName(String packageName) {
        // Setting it alone changes nothing until getPageAdapter runs refreshDataSource.
        this.packageName = packageName;
    }
}
