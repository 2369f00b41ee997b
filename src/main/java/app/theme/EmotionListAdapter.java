/*
 * Splits a flat list of emotion strings into rows of three and binds each row to an
 * EmotionSuggestionView that is one screen width wide and top-padding tall. getItemCount rounds
 * the row count up and getPage slices the list for one row index, so the last row may hold fewer
 * than three items. The listener is given to each view only when its holder is created, so set it
 * before the list first lays out its rows.
 */
package app.theme;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.emotion.EmotionSuggestionView;
import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.List;

public class EmotionListAdapter extends RecyclerView.Adapter {
    private Context context;
    private static final String TAG = EmotionListAdapter.class.getSimpleName();
    private int itemsPerRow;
    private List<String> items;
    private InputController listener;

    public EmotionListAdapter(Context context) {
        this.context = context;
        this.itemsPerRow = 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so it can come back without layout params;
        // onBindViewHolder handles that case.
        EmotionSuggestionView view = (EmotionSuggestionView) LayoutInflater.from(context).inflate(R.layout.layout_emotion_sugview, null);
        view.setViewType(1);
        view.setListener(listener);
        return new EmotionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof EmotionViewHolder && i < getItemCount()) {
            EmotionViewHolder viewHolder = (EmotionViewHolder) holder;
            EmotionSuggestionView itemView = (EmotionSuggestionView) viewHolder.itemView;
            itemView.setData(getPage(i));
            RecyclerView.LayoutParams emotionSugLp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // A view inflated without params gets a new zero-size params object, which is then
            // sized below.
            if (emotionSugLp == null) {
                emotionSugLp = new RecyclerView.LayoutParams(0, 0);
            }
            emotionSugLp.height = KeyboardHeightHelper.getTopPadding(context);
            emotionSugLp.width = KeyboardHeightHelper.getScreenWidth(context);
            itemView.setLayoutParams(emotionSugLp);
        }
    }

    /**
     * With 7 items, row index 2 gives firstIndex 6 and lastIndex min(9, 7) = 7, so the row holds
     * one item; an index past the end or a null list gives an empty row.
     */
    private List<String> getPage(int index) {
        List<String> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        //当前行第一个的索引号需要小于总数
        if (itemsPerRow * index < items.size()) {
            //计算每行的第一列和最后一列
            int firstIndex = itemsPerRow * index;
            int lastIndex = Math.min(itemsPerRow * (index + 1), items.size());
            for (int i = firstIndex; i < lastIndex; i ++) {
                result.add(items.get(i));
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        if (items == null || items.size() <= 0) {
            return 0;
        } else {
            int count = items.size();
            // Ceiling division: 7 items give 7 / 3 = 2 with remainder 1, so 3 rows; an empty or
            // null list gives 0 rows.
            int pageCount = count / itemsPerRow;
            if (count % itemsPerRow > 0) {
                pageCount ++;
            }
            return pageCount;
        }
    }

    /**
     * Does not notify the RecyclerView, so the caller must call notifyDataSetChanged.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setListener(InputController listener) {
        this.listener = listener;
    }

    public class EmotionViewHolder extends RecyclerView.ViewHolder {

        public EmotionViewHolder(View itemView) {
            super(itemView);
        }
    }
}
