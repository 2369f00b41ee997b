/*
 * Tab source with an optional recent page that collects pushed items and decides whether the tabs
 * open on index 0 or 1.
 */
package app.theme;

public abstract class ListTabSource<ITEM> extends BaseTabSource {
    private RecentPage<ITEM> recentPage;

    public final void setRecentPage(RecentPage<ITEM> recentPage) {
        this.recentPage = recentPage;
    }

    public final RecentPage<ITEM> getRecentPage() {
        return recentPage;
    }

    /**
     * Returns false and drops the item when no recent page is set.
     */
    public final boolean pushItem(ITEM item) {
        if (recentPage != null) {
            recentPage.addItem(item);
            return true;
        }
        return false;
    }

    public void clearItems() {
        if (recentPage != null) {
            recentPage.clearItems();
        }
    }

    @Override
    public int getStartTab() {
        // Example: a recent page that is set but empty gives 1, so the strip opens on the second
        // tab instead.
        if (recentPage != null && !recentPage.isEmpty()) {
            return 0;
        }
        return 1;
    }

    @Override
    public void release() {
        if (recentPage != null) {
            recentPage.clearItems();
            recentPage = null;
        }
        super.release();
    }

}
