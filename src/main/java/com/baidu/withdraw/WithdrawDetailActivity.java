/*
 * Displays one payout record passed in the launching intent. It shows a state view chosen from the
 * record's status, the creation time, the cash value, the gold spent, the stored phone and, for a
 * failed payout, the reason. Everything is set once in onCreate.
 */
package com.baidu.withdraw;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.simeji.api.bean.PayoutHistoryResponse;
import com.keyboard.lezhuan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.theme.UserManager;

public class WithdrawDetailActivity extends AppCompatActivity {

    private PayoutHistoryResponse.PayoutHistoryBean payoutItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_detail);

        // Both header actions are hidden on this screen.
        findViewById(R.id.action1).setVisibility(View.GONE);
        findViewById(R.id.action2).setVisibility(View.GONE);

        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.withdraw_apply));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The caller must pass the record as a parcelable extra under key_withdraw_item, because
        // every line below reads it.
        payoutItem = getIntent().getParcelableExtra("key_withdraw_item");

        FrameLayout stateLayout = findViewById(R.id.state_layout);
        TextView failedReasonView = findViewById(R.id.fail_reason);

        // Statuses are tested in this order, and only the first match inflates a view. A record
        // that matches none leaves stateLayout empty.
        if (payoutItem.isApplied()) {
            View v = LayoutInflater.from(this).inflate(R.layout.layout_withdraw_to_verify, null, false);
            stateLayout.addView(v);
        } else if (payoutItem.isVerifying()) {
            View v = LayoutInflater.from(this).inflate(R.layout.layout_withdraw_verifying, null, false);
            stateLayout.addView(v);
        } else if (payoutItem.isFailed()) {
            View v = LayoutInflater.from(this).inflate(R.layout.layout_withdraw_failed, null, false);
            stateLayout.addView(v);
            failedReasonView.setVisibility(View.VISIBLE);
        } else if (payoutItem.isPaid()) {
            View v = LayoutInflater.from(this).inflate(R.layout.layout_withdraw_success, null, false);
            stateLayout.addView(v);
        }

        // Formats createTime, read as epoch milliseconds, as year.month.day hour:minute.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA);
        String date = dateFormat.format(new Date(payoutItem.createTime));
        ((TextView) findViewById(R.id.date)).setText(date);
        ((TextView) findViewById(R.id.money)).setText("¥" + payoutItem.getPayoutCoins());
        ((TextView) findViewById(R.id.gold)).setText("-" + payoutItem.payout);

        String phone = UserManager.getPhone();
        ((TextView) findViewById(R.id.account)).setText(phone);

        // Runs after the status block, so a failed record with an empty reason ends up INVISIBLE,
        // which keeps its space in the layout instead of removing it.
        if (!TextUtils.isEmpty(payoutItem.reason) && payoutItem.isFailed()) {
            failedReasonView.setVisibility(View.VISIBLE);
            failedReasonView.setText(getString(R.string.withdraw_failed_reason, payoutItem.reason));
        } else {
            failedReasonView.setVisibility(View.INVISIBLE);
        }
    }
}
