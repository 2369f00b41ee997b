/*
 * Contract for a tab strip: its tabs, the tab to open on, a page adapter and an optional category
 * click listener.
 */
package app.theme;

import android.content.Context;

import com.baidu.simeji.inputview.convenient.ConvenientLayout;

public interface TabSource {
    PageAdapter getPageAdapter(Context context, InputController callback);
    ConvenientLayout.OnCategoryClickListener getLayoutConfig();
    int getStartTab();
    TabItem[] getTabs(Context context);
}
