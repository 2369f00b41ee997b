/*
 * Grid cell that shows an emoji as an image and marks whether it has variants. bind tags the cell
 * with an EmojiItemTag holding the base emoji, the string to show and the indicator state, which
 * the recent panel's listeners read back on click. If the history prefs hold a different string
 * for the emoji and it has a Uri, that image is loaded. Otherwise the base emoji's drawable
 * resource is used.
 */
package app.theme;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.simeji.IMEManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.keyboard.lezhuan.R;

class EmojiImageViewHolder extends EmojiViewHolder {
    private SimpleDraweeView imageView;
    private ImageView moreView;

    public EmojiImageViewHolder(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        super(itemView, clickListener, longClickListener);
        this.imageView = itemView.findViewById(R.id.item_emoji_page_image);
        this.moreView = itemView.findViewById(R.id.imv_more);
        Drawable wrap = DrawableCompat.wrap(moreView.getDrawable());
        // The more indicator is tinted once, at construction, with the theme's convenient
        // tab_background color.
        DrawableCompat.setTint(wrap, ThemeManager.getInstance().getCurrentTheme().getIntFromConfig("convenient", "tab_background"));
        moreView.setImageDrawable(wrap);
    }

    @Override
    public void bind(String data) {
        // The plain string tag set by super.bind is replaced by an EmojiItemTag on every path
        // below.
        super.bind(data);
        if (EmojiDataProvider.getInstance().hasRenderableColorEmoji(data)) {
            moreView.setVisibility(View.VISIBLE);
            // The default is data, so when nothing is stored, resolved equals data and the
            // drawable path below is used.
            String resolved = EmojiDataProvider.getHistoryPref(IMEManager.app, EmojiDataProvider.getHistoryKey(data), data);
            if (!TextUtils.equals(data, resolved)) {
                Uri uri = EmojiDataProvider.getInstance().getUri(resolved);
                if (uri != null) {
                    EmojiItemTag tag = new EmojiItemTag(data, resolved, moreView.getVisibility() == View.VISIBLE);
                    itemView.setTag(tag);
                    imageView.setImageURI(uri);
                    return;
                }
            }
        } else {
            moreView.setVisibility(View.GONE);
        }
        EmojiItemTag tag = new EmojiItemTag(data, data, moreView.getVisibility() == View.VISIBLE);
        itemView.setTag(tag);
        int resId = EmojiDataProvider.getInstance().getDrawableResId(data);
        // A resId of 0 clears the image.
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageURI((Uri) null);
        }
    }
}
