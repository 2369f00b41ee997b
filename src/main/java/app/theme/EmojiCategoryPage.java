/*
 * Shows one emoji category as a seven-column grid under a title header and turns taps into
 * committed emoji. createView builds the RecyclerView and wraps the item adapter in a
 * HeaderFooterAdapter so that the header from createHeader sits above the grid. createHeader also
 * keeps headerLayout, which the FAQ tips use as their anchor. A tap commits the item's resolved
 * emoji, pushes its key onto the recent pages and stores it in the color history prefs. A long
 * press on an item marked moreVisible opens the variant popup, whose selectListener does the same
 * and then redraws the grid; any other long press acts as a tap.
 */
package app.theme;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.simeji.IMEManager;
import com.keyboard.lezhuan.R;

import java.util.List;

public class EmojiCategoryPage extends BasePage {

    private List<String> emojis;
    private String title;
    private String categoryKey;

    private RecyclerView recyclerView;
    private LinearLayout headerLayout;

    public EmojiCategoryPage(List<String> emojis, String title, String categoryKey){
        this.emojis = emojis;
        this.title = title;
        this.categoryKey = categoryKey;
    }
    @Override
    public View createView(Context context){
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.layout_recycler, null);
        // The side padding is 5 raw pixels, not dp.
        recyclerView.setPadding(5, 0, 5, 0);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 7);
        recyclerView.setLayoutManager(layoutManager);

        // Both listeners are field initializers, so they are already set by the time createView
        // runs.
        ListEmojiAdapter adapter = new ListEmojiAdapter(context, emojis, clickListener, longClickListener);
        HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(context, adapter);
        headerFooterAdapter.attachToGridLayout(recyclerView);
        // headerLayout stays null until this call, so the click handlers and onHidden get a null
        // anchor if they run before createView.
        headerFooterAdapter.addHeader(createHeader(context));

        recyclerView.setAdapter(headerFooterAdapter);
        return recyclerView;
    }

    private View createHeader(Context context){
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        TextView titleTV = new TextView(context);
        titleTV.setText(title);
        // Without a current theme, the title keeps the TextView's default color.
        SkinTheme theme = ThemeManager.getInstance().getCurrentTheme();
        if(theme != null){
            titleTV.setTextColor(theme.getColorStateList("convenient", "ranking_text_color"));
        }
        // The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is not scaled a
        // second time.
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dimen_keyboard_sub_emoji_title_textsize));
        titleTV.setPadding(DisplayUtil.dpToPx(context, 15), DisplayUtil.dpToPx(context, 5), DisplayUtil.dpToPx(context, 15), 0);
        headerLayout.addView(titleTV);
        return headerLayout;
    }

    /**
     * Receives the variant picked in the popup: key is the base emoji and emoji2 the chosen
     * variant, so the history pref maps the base key to the last chosen variant.
     */
    private EmojiClickListener selectListener = new EmojiClickListener() {
        @Override
        public void onEmojiClick(View view, String key, String emoji2) {
            faqManager.showFaqTips(view.getContext(), headerLayout);
            EmojiClicker.commitEmoji(getCallback(), emoji2, view, title, false);

            RecentEmojiPages.getInstance().pushItem(key);
            EmojiDataProvider.putHistoryPref(IMEManager.app, EmojiDataProvider.getHistoryKey(key), emoji2);

            // After the history changes, every cell of the header adapter is rebound.
            if (recyclerView != null) {
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view whose tag is not an EmojiItemTag is ignored.
            final Object tag = v.getTag();
            if(tag instanceof EmojiItemTag){
                EmojiItemTag tv = (EmojiItemTag) tag;
                faqManager.showFaqTips(v.getContext(), headerLayout);
                EmojiClicker.commitEmoji(getCallback(), tv.resolved, v, title, false);
                RecentEmojiPages.getInstance().pushItem(tv.key);
                EmojiDataProvider.putHistoryPref(IMEManager.app, EmojiDataProvider.getHistoryKey(tv.key), tv.resolved);
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final Object tag = v.getTag();
            if (tag instanceof EmojiItemTag) {
                EmojiItemTag tv = (EmojiItemTag) tag;
                // If showPopup returns false, the code falls through to a normal click, so the
                // long press still commits the emoji when no popup could be shown.
                if (tv.moreVisible && InputViewController.getInstance().showPopup(v, tv.key, selectListener)) {

                    return true;
                }
            }
            // Returning true consumes the long press, so no separate click fires afterwards.
            clickListener.onClick(v);
            return true;
        }
    };

    @Override
    public void onViewAttachedToWindow(View v){
        super.onViewAttachedToWindow(v);
        if(recyclerView != null) {
            // Each reattach scrolls back to the first row, which is the title header.
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Hides any tips anchored to this page's header when the page is hidden.
        faqManager.hideFaqTips(headerLayout);
    }

    @Override
    public void onViewDetachedFromWindow(View v){
        super.onViewDetachedFromWindow(v);
    }
}
