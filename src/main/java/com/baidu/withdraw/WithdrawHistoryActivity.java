/*
 * Lists the user's past payouts. onCreate wires the list, an empty-state view whose button returns
 * to MainActivity, and pull-to-refresh, then loads once. Every refresh calls the same loader,
 * which switches between the list and the empty view according to the result and stops the refresh
 * spinner on each response or failure.
 */
package com.baidu.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.simeji.api.bean.PayoutHistoryResponse;
import com.baidu.simeji.ui.MainActivity;
import com.keyboard.lezhuan.R;

import java.util.List;

import app.theme.ApiClient;
import app.theme.PayoutHistoryAdapter;
import app.theme.ToastHelper;
import app.theme.UserAccountApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WithdrawHistoryActivity extends AppCompatActivity {

    private PayoutHistoryAdapter historyAdapter;

    private RecyclerView historyList;

    private View emptyView;

    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_history);

        // Both header actions are hidden on this screen.
        findViewById(R.id.action1).setVisibility(View.GONE);
        findViewById(R.id.action2).setVisibility(View.GONE);

        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.withdraw_history));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        historyList = findViewById(R.id.recycler_view);
        // Holds the displayed records; loadHistory replaces its data on every non-empty result.
        historyAdapter = new PayoutHistoryAdapter(this);

        historyList.setAdapter(historyAdapter);
        historyList.setLayoutManager(new LinearLayoutManager(this));

        emptyView = findViewById(R.id.empty_layout);
        findViewById(R.id.btn_go_task_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithdrawHistoryActivity.this, MainActivity.class);
                // Tells MainActivity which screen opened it.
                intent.putExtra("extra_where", "withdraw_history");
                startActivity(intent);
            }
        });

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });

        loadHistory();
    }

    /**
     * Reused by pull-to-refresh. Each call sends a new request, and each response sets which view
     * is shown.
     */
    public void loadHistory() {
        ApiClient.createService(UserAccountApi.class).getPayoutHistory().enqueue(new Callback<PayoutHistoryResponse>() {
            @Override
            public void onResponse(Call<PayoutHistoryResponse> call, Response<PayoutHistoryResponse> response) {
                // Stopped first, so the spinner ends on every response, including an error.
                refreshLayout.setRefreshing(false);
                // A missing body or results list is treated as a network error, and the list and
                // empty view stay as they were.
                if (response.body() == null || response.body().results == null) {
                    ToastHelper.showMessage(getApplicationContext().getString(R.string.network_error));
                } else {
                    List<PayoutHistoryResponse.PayoutHistoryBean> items = response.body().results;
                    // An empty result hides the list and shows the empty view with its task-center
                    // button.
                    if (items == null || items.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        historyList.setVisibility(View.GONE);
                        return;
                    }

                    emptyView.setVisibility(View.GONE);
                    historyList.setVisibility(View.VISIBLE);
                    // setData followed by notifyDataSetChanged redraws every row.
                    historyAdapter.setData(items);
                    historyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<PayoutHistoryResponse> call, Throwable t) {
                // A failure also stops the spinner; the shown list keeps its previous contents.
                refreshLayout.setRefreshing(false);
                ToastHelper.showMessage(getApplicationContext().getString(R.string.network_error));
            }
        });
    }
}
