/*
 * Adapter for the recent panel's grid. setItems copies the given list and notifies the grid, so
 * edits to the caller's list show only after the next setItems. Before the first call the adapter
 * has zero items.
 */
package app.theme;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecentEmojiAdapter extends EmojiAdapter {

    private List<String> items;

    public RecentEmojiAdapter(Context context, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        super(context, clickListener, longClickListener);
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    protected String getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }
}
