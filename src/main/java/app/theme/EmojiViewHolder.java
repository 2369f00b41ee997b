/*
 * Base grid holder: attaches the given click and long-click listeners to the whole item view, and
 * bind stores the item string as its tag so those listeners can read it.
 */
package app.theme;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class EmojiViewHolder extends RecyclerView.ViewHolder {

    public EmojiViewHolder(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        super(itemView);
        itemView.setOnClickListener(clickListener);
        itemView.setOnLongClickListener(longClickListener);
    }

    public void bind(String data) {
        itemView.setTag(data);
    }
}
