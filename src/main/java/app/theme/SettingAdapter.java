/*
 * List adapter that shows each setting item as an icon and a title, using the item's position as
 * its id. A row is inflated once and reused through a holder kept in the view's tag, so later
 * getView calls only rebind the icon and text.
 */
package app.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.keyboard.lezhuan.R;

import java.util.List;

public class SettingAdapter extends BaseAdapter {
    private Context context;
    private List<SettingItem> items;

    public SettingAdapter(Context context, List<SettingItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SettingItem item = (SettingItem) getItem(i);
        ViewHolder holder;
        if (view == null) {
            // Inflated with a null parent, so the inflater does not apply the layout parameters of
            // the row's root element.
            view = LayoutInflater.from(context).inflate(R.layout.list_setting, null);
            holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.id_setting_img);
            holder.label = view.findViewById(R.id.id_setting_txt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The container is made visible on every bind, whether the row is new or reused.
        view.findViewById(R.id.id_setting_ll).setVisibility(View.VISIBLE);
        holder.icon.setImageResource(item.getIconRes());
        holder.label.setText(item.getTitle());
        return view;
    }

    class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
