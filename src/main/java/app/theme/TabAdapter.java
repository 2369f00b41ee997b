/*
 * RecyclerView adapter for the category tab strip, backed by an array of TabItem objects. Tabs of
 * type 5 use a text layout and all other types an image layout. Binding picks the icon source by
 * type: a resource id, a file path, a URI string or a ready drawable with a red point. The
 * selected index drives each tab's background color, selected state and hint bar, and changing it
 * refreshes the old and new tabs plus the tab before each. Colors come from the current theme's
 * convenient tab_icon_color list when a theme is set.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.keyboard.lezhuan.R;

import java.io.File;

public class TabAdapter extends RecyclerView.Adapter {
    /**
     * Background colors for the selected tab and for the others; null leaves the recycled
     * background unchanged.
     */
    public Integer selectedColor;
    public Integer normalColor;
    /**
     * Applied only when a holder is created; -1 keeps the layout's own width. Changing it also
     * rebinds all items.
     */
    private int itemWidth;

    public static class TabViewHolder extends RecyclerView.ViewHolder {
        public ImageView dividerView;
        public TextView contentText;
        public SimpleDraweeView imageView;
        public View selectedHint;
        public TextView redPointView;
        public ImageView newIcon;

        /**
         * Used for image tabs: a root that is itself a TextView becomes the text holder, and any
         * other root is searched for its image, new-badge and red-point children.
         */
        public TabViewHolder(View view) {
            super(view);
            dividerView = view.findViewById(R.id.symbol_category_divider);
            selectedHint = view.findViewById(R.id.selected_hint);
            if (view instanceof TextView) {
                contentText = (TextView) view;
            } else {
                imageView = view.findViewById(R.id.symbol_category_image);
                newIcon = view.findViewById(R.id.symbol_category_new);
                redPointView = view.findViewById(R.id.symbol_category_red_point);
            }
        }

        /**
         * View type 0 reads the text child, and 1 reads the image, badge and red-point children;
         * other types fill only the divider and hint.
         */
        public TabViewHolder(View view, int viewType) {
            super(view);
            dividerView = view.findViewById(R.id.symbol_category_divider);
            selectedHint = view.findViewById(R.id.selected_hint);
            if (viewType == 0) {
                contentText = view.findViewById(R.id.symbol_category_content);
            } else if (viewType == 1) {
                imageView = view.findViewById(R.id.symbol_category_image);
                newIcon = view.findViewById(R.id.symbol_category_new);
                redPointView = view.findViewById(R.id.symbol_category_red_point);
            }
        }

    }

    private final Context context;
    private TabItem[] tabItems;
    private int selectedIndex = -1;
    private View.OnClickListener clickListener;

    public TabAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setItemWidth(int width) {
        if (itemWidth != width) {
            itemWidth = width;
            notifyDataSetChanged();
        }
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        TabViewHolder holder = null;
        // Any type other than 0 or 1 returns null, which getItemViewType never produces.
        switch (type) {
            // text tab
            case 0: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_convenient_category_text, parent, false);
                view.setOnClickListener(clickListener);
                if (itemWidth != -1) {
                    view.getLayoutParams().width = itemWidth;
                }
                holder = new TabViewHolder(view, 0);
            }
            break;
            // image tab
            case 1: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_convenient_category, parent, false);
                view.setOnClickListener(clickListener);
                if (itemWidth != -1) {
                    view.getLayoutParams().width = itemWidth;
                }
                holder = new TabViewHolder(view);
            }
            break;
        }
        return holder;
    }

    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            int oldIndex = selectedIndex;
            // The tab before each selection is also refreshed. Example: moving from 2 to 5
            // refreshes 5, 2, 1 and 4; moving from 2 to 3 refreshes 3, 2 and 1, because the tab
            // before 3 is the old selection.
            int oldSub = oldIndex - 1;
            int newSub = index - 1;
            selectedIndex = index;
            notifyItemChanged(selectedIndex);
            notifyItemChanged(oldIndex);
            // Skips negative positions and any position already refreshed above.
            if (oldSub >= 0 && oldSub != oldIndex && oldSub != selectedIndex) {
                notifyItemChanged(oldSub);
            }
            if (newSub >= 0 && newSub != oldIndex && newSub != selectedIndex) {
                notifyItemChanged(newSub);
            }
        }
    }

    public TabItem getTab(int position) {
        // Position must be within the array set by setTabs.
        return tabItems[position];
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void bindTabViewHolder(TabViewHolder holder, int position) {
        // Stores the position on the view, where the shared click listener can read it.
        holder.itemView.setTag(position);
        TabItem item = tabItems[position];
        if (selectedIndex == position) {
            if (selectedColor != null) {
                holder.itemView.setBackgroundColor(selectedColor);
            }
        } else if (normalColor != null) {
            holder.itemView.setBackgroundColor(normalColor);
        }

        holder.dividerView.setVisibility(View.GONE);

        holder.itemView.setSelected(selectedIndex == position);
        holder.selectedHint.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        holder.itemView.setEnabled(item.enabled);

        SkinTheme theme = ThemeManager.getInstance().getCurrentTheme();
        if (theme != null) {
            ColorStateList tabStateList = theme.getColorStateList("convenient", "tab_icon_color");
            if (tabStateList != null) {
                // The hint bar takes the list's selected-state color, or 0 when the list has none
                // for that state.
                holder.selectedHint.setBackgroundColor(tabStateList.getColorForState(new int[]{android.R.attr.state_selected}, 0));
            }
        }

        // Reset first so a recycled holder never keeps a red point from an earlier tab; text
        // holders have no red-point view. Type 3 sets it again below.
        if (holder.redPointView != null) holder.redPointView.setVisibility(View.GONE);
        switch (item.type) {
            // icon from resource
            case 1:
                Drawable drawable = context.getResources().getDrawable(item.iconRes);
                // Tinting here also needs item.tintable, unlike type 3, which is tinted whenever a
                // theme is set.
                if (item.tintable && theme != null) {
                    ColorStateList colorList = theme.getColorStateList("convenient", "tab_icon_color");
                    drawable = new TintedDrawable(drawable, colorList);
                    holder.imageView.setImageDrawable(drawable);
                } else {
                    holder.imageView.setImageDrawable(drawable);
                }
                break;
            // icon from file path
            case 2:
                holder.imageView.setImageURI(Uri.fromFile(new File(item.content)));
                break;
            // icon from uri string
            case 0:
                holder.imageView.setImageURI(item.content);
                break;
            // icon from drawable, with red point
            case 3: {
                drawable = item.drawable;
                if (theme != null) {
                    ColorStateList colorList = theme.getColorStateList("convenient", "tab_icon_color");
                    drawable = new TintedDrawable(drawable, colorList);
                    holder.imageView.setImageDrawable(drawable);
                } else {
                    holder.imageView.setImageDrawable(drawable);
                }
                // Type 3 uses the image holder's red-point and badge views, which are present
                // because getItemViewType maps every type but 5 to view type 1.
                if (item.isRedPointAvailable(context)) {
                    holder.redPointView.setVisibility(View.VISIBLE);
                } else {
                    holder.redPointView.setVisibility(View.GONE);
                }
                holder.newIcon.setVisibility(View.GONE);
            }
            break;
            // text only
            case 5: {
                holder.contentText.setText(item.content);
                if (theme != null) {
                    ColorStateList tabStateList = theme.getColorStateList("convenient", "tab_icon_color");
                    holder.contentText.setTextColor(tabStateList);
                }
            }
            break;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTabViewHolder((TabViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 5 is the only text tab; this mapping must match the holder fields that
        // bindTabViewHolder uses.
        if (tabItems[position].type == 5) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return tabItems != null ? tabItems.length : 0;
    }

    public void setTabs(TabItem[] items) {
        tabItems = items;
        // The selection is dropped with the old array, so no tab shows as selected until
        // setSelectedIndex is called.
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    private boolean unusedFlag = false;
    public void replaceTab(int position, TabItem newItem) {
        // Positions past the end are ignored, and nothing happens when no tabs are set.
        if (tabItems != null && position < tabItems.length) {
            tabItems[position] = newItem;
            notifyItemChanged(position);
        }

    }

}
