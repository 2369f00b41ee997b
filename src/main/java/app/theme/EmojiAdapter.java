/*
 * Base RecyclerView adapter for emoji grids: onCreateViewHolder and onBindViewHolder route to
 * createHolder and bindHolder. Those build image holders wired to the constructor's click and
 * long-click listeners, and bind each holder to the string the subclass's getItem returns.
 * Subclasses supply getItem and getItemCount.
 */
package app.theme;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.keyboard.lezhuan.R;

public abstract class EmojiAdapter extends RecyclerView.Adapter {

    protected Context context;
    protected View.OnClickListener clickListener;
    protected View.OnLongClickListener longClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createHolder returns an EmojiViewHolder.
        bindHolder((EmojiViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public EmojiAdapter(Context context, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    public EmojiViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row gets the same layout; it is inflated against parent
        // without being attached to it.
        final View item = LayoutInflater.from(context).inflate(R.layout.convenient_item_emoji_image, parent, false);
        return new EmojiImageViewHolder(item, clickListener, longClickListener);
    }

    public void bindHolder(EmojiViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    protected abstract String getItem(int position);
}
