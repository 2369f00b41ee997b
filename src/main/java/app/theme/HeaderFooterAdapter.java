/*
 * Wraps another RecyclerView adapter and lays out header views first, then the wrapped adapter's
 * items, then footer views. Each outer position is translated to an inner one by subtracting the
 * header count. An observer registered in the constructor forwards every inner change notification
 * shifted by that same count. Header, footer and empty rows use reserved view types, each backed
 * by a fresh FrameLayout holder into which the stored view is placed at bind time.
 * attachToGridLayout, called once the RecyclerView has its layout manager, installs a span lookup
 * that makes those rows fill the whole grid row.
 */
package app.theme;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可添加头部和底部的通用Adapter.
 * 可包装其它Adapter支持头部和底部的添加.
 *
 * 当结合GridLayoutManager使用时，因为会自定义SpanSizeLookup，
 *      头部、底部和空视图占满整行.
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter{
    /**
     * Reserved view types; getItemViewType throws if the wrapped adapter returns any of them.
     */
    protected static final int ITEM_TYPE_HEADER = 0x7f001;
    protected static final int ITEM_TYPE_FOOTER = 0x7f002;
    protected static final int ITEM_TYPE_EMPTY = 0x7f003;

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private final Context context;
    private final RecyclerView.Adapter innerAdapter;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private int spanCount;
    private View emptyView;

    public HeaderFooterAdapter(Context context, RecyclerView.Adapter wrapped){
        this.context = context;
        this.innerAdapter = wrapped;

        // Inner positions are offset by the current header count, e.g. with 2 headers an insert at
        // inner position 0 becomes an insert at outer position 2.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                notifyItemRangeInserted(getHeaderCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                notifyItemRangeRemoved(getHeaderCount() + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                // Both ends of the move are shifted by the header count.
                notifyItemMoved(getHeaderCount() + fromPosition, getHeaderCount() + toPosition);
            }
        });
    }

    /**
     * 必须在设置layoutManager之后调用
     */
    public void attachToGridLayout(RecyclerView recyclerView){
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager == null){
            throw new IllegalArgumentException("Should set layoutManager before call init().");
        }

        if(layoutManager instanceof GridLayoutManager){
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The span count and the grid's previous lookup are captured here; header, footer and
            // empty rows span the whole captured count.
            spanCount = gridLayoutManager.getSpanCount();
            spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    switch (viewType) {
                        case ITEM_TYPE_HEADER:
                        case ITEM_TYPE_FOOTER:
                        case ITEM_TYPE_EMPTY:
                            return spanCount;
                        default:
                            // Other rows ask the previous lookup with their inner position, e.g.
                            // with one header, outer position 3 is inner position 2. With no
                            // previous lookup, each item takes one span.
                            if(spanSizeLookup != null) {
                                position = position - getHeaderCount();
                                return spanSizeLookup.getSpanSize(position);
                            }
                            return 1;
                    }
                }
            });
        }else{
            // Any other layout manager keeps its own layout; spanCount is only read by the grid
            // lookup above.
            spanCount = 1;
        }
    }

    public void addHeader(View view) {
        // The view goes through ViewUtils.removeFromParent before being stored. The insert is
        // announced at the new header's position, headers.size() - 1, e.g. 2 for a third header,
        // which is where getItemViewType will report it.
        ViewUtils.removeFromParent(view);
        headers.add(view);
        notifyItemInserted(headers.size() - 1);
    }

    public void addFooter(View view) {
        footers.add(view);
        // Footers come last, so after the add the new footer sits at getItemCount() - 1.
        notifyItemInserted(getItemCount() - 1);
    }

    public int getHeaderCount(){
        return headers.size();
    }

    public int getFooterCount(){
        return footers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Special rows get an empty FrameLayout, and the header, footer or empty view is attached
        // to it in onBindViewHolder, so one holder type can show any stored view.
        switch (viewType){
            case ITEM_TYPE_HEADER:
                holder = new HeaderFooterViewHolder(new FrameLayout(context));
                break;
            case ITEM_TYPE_FOOTER:
                holder = new HeaderFooterViewHolder(new FrameLayout(context));
                break;
            case ITEM_TYPE_EMPTY:
                holder = new HeaderFooterViewHolder(new FrameLayout(context));
                break;
            default:
                if(innerAdapter != null){
                    holder = innerAdapter.onCreateViewHolder(parent, viewType);
                }
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        switch (viewType){
            case ITEM_TYPE_HEADER:
                // Headers occupy positions 0 to getHeaderCount() - 1, so the position indexes the
                // list directly.
                View header = headers.get(position);
                FrameLayout headerViewParent = ((HeaderFooterViewHolder) holder).frame;
                ViewUtils.setSingleChild(headerViewParent, header);
                break;
            case ITEM_TYPE_FOOTER:
                int innerCount = 0;
                if(innerAdapter != null){
                    innerCount = innerAdapter.getItemCount();
                }
                // The footer index is what remains after headers and inner items, e.g. 2 headers
                // and 5 items put position 8 at footer 1.
                View footer = footers.get(position - getHeaderCount() - innerCount);
                FrameLayout footerViewParent = ((HeaderFooterViewHolder) holder).frame;
                ViewUtils.setSingleChild(footerViewParent, footer);
                break;
            case ITEM_TYPE_EMPTY:
                FrameLayout emptyViewParent = ((HeaderFooterViewHolder) holder).frame;
                ViewUtils.setSingleChild(emptyViewParent, emptyView);
                break;
            default:
                if(innerAdapter != null) {
                    // The wrapped adapter binds with its own position, not the outer one.
                    innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = ITEM_TYPE_HEADER;
        int firstFooterPosition = getHeaderCount();
        if(position < firstFooterPosition){
            itemViewType = ITEM_TYPE_HEADER;
        }else{
            position = position - getHeaderCount();
            if(innerAdapter != null){
                int innerAdapterCount = innerAdapter.getItemCount();
                // With no inner items and an empty view set, every position after the headers is
                // typed as empty.
                if(innerAdapterCount == 0 && emptyView != null){
                    itemViewType = ITEM_TYPE_EMPTY;
                }else if(position < innerAdapterCount){
                    itemViewType = innerAdapter.getItemViewType(position);
                    if(itemViewType == ITEM_TYPE_HEADER ||
                            itemViewType == ITEM_TYPE_FOOTER ||
                            itemViewType == ITEM_TYPE_EMPTY ){
                        throw new RuntimeException("The view type is same with ITEM_TYPE_HEADER or ITEM_TYPE_FOOTER or ITEM_TYPE_EMPTY, please change it.");
                    }
                }else{
                    // Positions past the inner items are footers, as is every position after the
                    // headers when there is no wrapped adapter.
                    itemViewType = ITEM_TYPE_FOOTER;
                }
            }else{
                itemViewType = ITEM_TYPE_FOOTER;
            }
        }

        return itemViewType;
    }

    @Override
    public int getItemCount() {
        int innerCount = innerAdapter == null ? 0 : innerAdapter.getItemCount();
        // An empty wrapped adapter with an empty view still takes one slot, e.g. 2 headers, 1
        // footer and no items give a count of 4.
        if(innerCount == 0 && emptyView != null){
            innerCount = 1;
        }
        return getHeaderCount() + getFooterCount() + innerCount;
    }

    /**
     * Width MATCH_PARENT and height WRAP_CONTENT make each special row span the RecyclerView and
     * size itself to its content.
     */
    public class HeaderFooterViewHolder extends RecyclerView.ViewHolder{
        public final FrameLayout frame;

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
            frame = (FrameLayout) itemView;
            frame.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }
}
