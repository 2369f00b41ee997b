/*
 * Shows withdraw history records in a RecyclerView. setData replaces the adapter's own list.
 * onCreateViewHolder inflates a row whose four text views the holder finds once. onBindViewHolder
 * fills them from the record at that position and sets a tap that opens WithdrawDetailActivity
 * with the record as the "key_withdraw_item" extra. setData sends no change notification, so the
 * rows shown change only after the caller notifies the adapter.
 */
package app.theme;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.simeji.api.bean.PayoutHistoryResponse;
import com.baidu.withdraw.WithdrawDetailActivity;
import com.keyboard.lezhuan.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the withdraw history: date, money, gold and state. A tap opens the record's detail page.
 */
public class PayoutHistoryAdapter extends RecyclerView.Adapter<PayoutHistoryAdapter.ViewHolder> {

    private final Context context;
    private final List<PayoutHistoryResponse.PayoutHistoryBean> items = new ArrayList<>();
    /**
     * Locale.CHINA fixes the format symbols whatever the device locale is; the time zone stays the
     * device's own.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA);

    public PayoutHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PayoutHistoryResponse.PayoutHistoryBean> data) {
        // The entries are copied, so later changes to the caller's list do not alter the rows;
        // null leaves the list empty.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies its layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_payout_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PayoutHistoryResponse.PayoutHistoryBean item = items.get(position);
        // createTime is read as milliseconds since the epoch, as the Date constructor expects.
        holder.date.setText(dateFormat.format(new Date(item.createTime)));
        holder.money.setText("¥" + item.getPayoutCoins());
        holder.gold.setText("-" + item.payout);
        // getStateText returns a string resource id, so setText(int) looks up the localized text.
        holder.state.setText(getStateText(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WithdrawDetailActivity.class);
                // The record is passed as an extra, so its type has to be Serializable or
                // Parcelable for this putExtra overload to apply.
                intent.putExtra("key_withdraw_item", item);
                context.startActivity(intent);
            }
        });
    }

    /**
     * The checks run in order: verifying, then failed, then paid. A record matching several of
     * them takes the first match, and a record matching none shows as applied.
     */
    private int getStateText(PayoutHistoryResponse.PayoutHistoryBean item) {
        if (item.isVerifying()) {
            return R.string.withdraw_state_verifying;
        } else if (item.isFailed()) {
            return R.string.withdraw_state_failed;
        } else if (item.isPaid()) {
            return R.string.withdraw_state_paid;
        }
        return R.string.withdraw_state_applied;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView money;
        final TextView gold;
        final TextView state;

        ViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date);
            money = view.findViewById(R.id.money);
            gold = view.findViewById(R.id.gold);
            state = view.findViewById(R.id.state);
        }
    }
}
