/*
 * Emoji adapter over a list that is given at construction and kept by reference, so later changes
 * to that list appear once the adapter is notified. A null list gives zero items. Its
 * onBindViewHolder and bindHolder overrides bind getItem(position) just as the base class does.
 */
package app.theme;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public class ListEmojiAdapter extends EmojiAdapter {

    private List<String> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((EmojiViewHolder) viewHolder, position);
    }

    public ListEmojiAdapter(Context context, List<String> items, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        super(context, clickListener, longClickListener);
        this.items = items;
    }

    @Override
    public void bindHolder(EmojiViewHolder holder, int position) {
        holder.bind(getItem(position));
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
