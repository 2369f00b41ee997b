/*
 * Runs the withdrawal screen: a two-column grid of price options, the gold total with its cash
 * value, and a withdraw button that either opens the next missing binding screen or sends a payout
 * request. onCreate wires the views, fills the options from a string array, starts the bind-status
 * and balance requests, and registers an authorization callback. The results are kept in fields
 * (bindStatus, amount, accountId) that the withdraw click reads later. The button therefore stays
 * disabled until bind status has loaded. Later resumes reload both, and dialogs report a banned
 * account, too little balance or a submitted request.
 */
package com.baidu.withdraw;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.SimejiApplication;
import com.baidu.withdraw.bind.BindNameActivity;
import com.baidu.withdraw.bind.BindPhoneActivity;
import com.baidu.withdraw.bind.BindWechatActivity;
import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.theme.ApiClient;
import app.theme.AuthManager;
import app.theme.BaseResponse;
import app.theme.BindStatusResponse;
import app.theme.TaskServerIdentity;
import app.theme.DialogListenerAdapter;
import app.theme.HashUtils;
import app.theme.KeyboardLog;
import app.theme.NormalDialog;
import app.theme.OneKeyLoginManager;
import app.theme.PayoutResponse;
import app.theme.ResultCallback;
import app.theme.ToastHelper;
import app.theme.UserAccountApi;
import app.theme.UserManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WithdrawCenterActivity extends AppCompatActivity {

    private ImageView backButton;

    private TextView orderButton;

    /**
     * Disabled in onCreate and enabled only by a successful loadBindStatus, so its click handler
     * runs only after bindStatus has been set.
     */
    private Button withdrawButton;

    private RecyclerView priceRecyclerView;

    /**
     * One entry per price label; the Boolean marks the selected option. initPriceOptions and the
     * cell click handler each leave exactly one entry true whenever the label array is non-empty.
     */
    private List<Pair<String, Boolean>> priceList;

    /**
     * Labels from R.array.price_type; each selection rebuilds priceList from them.
     */
    private String[] priceTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_center);

        backButton = findViewById(R.id.back);
        // Back closes only this screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.withdraw_center));

        orderButton = findViewById(R.id.action1);
        orderButton.setText(getString(R.string.order));
        // Opens the payout history list.
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithdrawCenterActivity.this, WithdrawHistoryActivity.class);
                startActivity(intent);
            }
        });

        serviceButton = findViewById(R.id.action2);
        serviceButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.service_bg));
        // Shows a feedback dialog that has only a confirm button.
        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackDialog();
            }
        });

        moneyText = findViewById(R.id.crash);
        totalGoldText = findViewById(R.id.total_gold);
        priceRecyclerView = findViewById(R.id.recycler_view);

        // Shows zero gold until loadBalance replaces the text.
        totalGoldText.setText(getString(R.string.sum_up_gold, 0));

        // Must run before the adapter is attached, because getItemCount reads priceList and would
        // find it null otherwise.
        initPriceOptions();

        priceRecyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(WithdrawCenterActivity.this).inflate(R.layout.item_withdraw_count, parent, false);
                return new PriceViewHolder(v);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                if (priceList == null || priceList.isEmpty()) {
                    return;
                }

                PriceViewHolder pvh = (PriceViewHolder) holder;
                // The check mark is shown only on the cell whose flag is true.
                pvh.checkedIcon.setVisibility(priceList.get(position).second ? View.VISIBLE : View.GONE);
                pvh.priceText.setText(priceList.get(position).first);
                pvh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds the whole list so the tapped position is the only one selected.
                        // For example, tapping position 2 of four labels gives the flags false,
                        // false, true, false, and notifyDataSetChanged then redraws every cell.
                        priceList.clear();
                        for (int i = 0; i < priceTypes.length; i++) {
                            priceList.add(Pair.create(priceTypes[i], i == position));
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Always the full label count, because the click handler rebuilds the list with
                // one entry per label.
                return priceList.size();
            }
        });

        // Two columns, filled top to bottom.
        priceRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        priceRecyclerView.setHasFixedSize(true);

        withdrawButton = findViewById(R.id.withdraw_immediate);
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bindings are checked in the order phoneBound, wechatBound, nameBound. The first
                // one missing opens its screen, and no payout is sent on that click.
                if (!bindStatus.phoneBound) {
                    // When one-key login reports success, its page is prepared instead of opening
                    // BindPhoneActivity.
                    if (OneKeyLoginManager.getInstance().isSuccess()) {
                        OneKeyLoginManager.getInstance().preparePage();
                    } else {
                        Intent intent = new Intent(WithdrawCenterActivity.this, BindPhoneActivity.class);
                        startActivity(intent);
                    }
                } else if (!bindStatus.wechatBound) {
                    Intent intent = new Intent(WithdrawCenterActivity.this, BindWechatActivity.class);
                    startActivity(intent);
                } else if (!bindStatus.nameBound) {
                    Intent intent = new Intent(WithdrawCenterActivity.this, BindNameActivity.class);
                    startActivity(intent);
                } else {
                    // Acts on the first selected option. The number in its label is compared with
                    // the cash amount, and the request carries that number multiplied by the
                    // getGoldPerYuan rate.
                    for (Pair<String, Boolean> it : priceList) {
                        if (it.second) {
                            // price labels end with a one-character unit
                            long localGold = Long.parseLong(it.first.substring(0, it.first.length() - 1));
                            // Example: a label that parses to 10 with a rate of 10000 sends
                            // 100000. If amount is 9.5, the no-gold dialog is shown instead and no
                            // request is sent.
                            long point = localGold * TaskServerIdentity.getGoldPerYuan();
                            if (amount < localGold) {
                                showNoGoldDialog();
                            } else {
                                submitWithdraw(String.valueOf(point));
                            }
                            // Returning after the first selected option means each click sends at
                            // most one request.
                            return;
                        }
                    }
                    // Reached only when no option is selected, which the selection rules allow
                    // only when the label array is empty.
                    if (amount > 0) {
                        ToastHelper.showMessage(getString(R.string.choose_withdraw));
                    } else {
                        showNoGoldDialog();
                    }
                }
            }
        });
        // Stays off until loadBindStatus succeeds, either here or on a later resume.
        withdrawButton.setEnabled(false);

        // onResume runs right after onCreate, and this flag makes that first onResume skip its
        // reload because the requests below have already been started.
        skipResume = true;

        // Both loads are asynchronous and may complete in either order; requestAuthorization only
        // registers a callback.
        loadBindStatus();
        loadBalance(false);
        requestAuthorization();
    }

    /**
     * Sends the gold amount together with an MD5 of accountId, the token saved by the last
     * successful loadBalance. Success shows the applied dialog, and code 5003 shows the interval
     * message. Any other response, and any network failure, shows nothing.
     */
    private void submitWithdraw(String gold) {
        ApiClient.createService(UserAccountApi.class).requestPayout(gold, HashUtils.md5(accountId)).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    showAlreadyAppliedDialog();
                } else if (response.body() != null && response.body().message.code == 5003) {
                    ToastHelper.showMessage(getString(R.string.withdraw_interval));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Cash value of the gold total, rounded down to two decimals. It is 0 until loadBalance
     * succeeds.
     */
    private float amount;

    /**
     * Token from the payout response; it is hashed before being sent with a withdrawal.
     */
    private String accountId;

    private TextView moneyText;

    private TextView totalGoldText;

    /**
     * Fetches the gold total and derives amount from it. fromResume only changes how codes 6001
     * and 6002 are reported: a toast on a reload, or the banned dialog on the first load.
     */
    private void loadBalance(final boolean fromResume) {
        ApiClient.createService(UserAccountApi.class).getPayout().enqueue(new Callback<PayoutResponse>() {
            @Override
            public void onResponse(Call<PayoutResponse> call, Response<PayoutResponse> response) {
                if (response.body() != null && response.body().result != null) {
                    PayoutResponse.PayoutResult result = response.body().result;
                    totalGoldText.setText(getString(R.string.sum_up_gold, result.total));
                    int goldPerYuan = TaskServerIdentity.getGoldPerYuan();
                    // A zero rate would divide by zero. In this branch amount is set to 0, and
                    // whenever the request fails, amount keeps its previous value.
                    if (goldPerYuan == 0 || result.total == 0) {
                        // Both a zero rate and a zero total land here.
                        amount = 0;
                        moneyText.setText("¥0");
                    } else {
                        // gold converted to money, rounded down to two decimals
                        amount = (float) Math.floor(result.total * 1.0d / goldPerYuan * 100.0d) / 100.0f;
                        // A positive total worth less than a cent floors to zero. For example, 50
                        // gold at 10000 gives 0.5 before flooring, so this branch shows ¥0 as
                        // well.
                        if (amount > 0) {
                            moneyText.setText("¥" + amount);
                        } else {
                            moneyText.setText("¥0");
                        }
                    }

                    // Kept for submitWithdraw; it is replaced on every successful load.
                    accountId = result.token;
                } else if (response.body() != null && (response.body().message.code == 6001 || response.body().message.code == 6002)) {
                    if (fromResume) {
                        ToastHelper.showMessage(getString(R.string.banned));
                    } else {
                        // Only code 6001 marks the user banned and closes every activity once the
                        // dialog is dismissed.
                        showBannedDialog(response.body().message.code == 6001);
                    }
                }
            }

            @Override
            public void onFailure(Call<PayoutResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Null until the first successful loadBindStatus. The withdraw button is enabled only after it
     * has been set.
     */
    private BindStatusResponse.BindStatus bindStatus;

    /**
     * On success, replaces bindStatus and enables the withdraw button. A missing body or result,
     * or a network failure, shows a network-error toast and leaves the previous bindStatus and
     * button state unchanged.
     */
    private void loadBindStatus() {
        ApiClient.createService(UserAccountApi.class).getBindStatus().enqueue(new Callback<BindStatusResponse>() {
            @Override
            public void onResponse(Call<BindStatusResponse> call, Response<BindStatusResponse> response) {
                if (response.body() != null && response.body().result != null) {
                    bindStatus = response.body().result;
                    withdrawButton.setEnabled(true);
                    return;
                }
                ToastHelper.showMessage(getString(R.string.network_error));
            }

            @Override
            public void onFailure(Call<BindStatusResponse> call, Throwable t) {
                ToastHelper.showMessage(getString(R.string.network_error));
            }
        });
    }

    /**
     * True only between onCreate and the first onResume.
     */
    private boolean skipResume;

    @Override
    protected void onResume() {
        super.onResume();

        // Later resumes, such as returning from a binding screen, refresh both the balance and
        // bind status so the next click sees any new bindings.
        if (!skipResume) {
            loadBalance(true);
            loadBindStatus();
        } else {
            skipResume = false;
        }
    }

    /**
     * isBannedReason is true for code 6001 from loadBalance. Only in that case is the user flagged
     * as banned and every activity finished through the application on dismiss.
     */
    private void showBannedDialog(final boolean isBannedReason) {
        if (isBannedReason) {
            UserManager.setBanned(true);
        }
        // Cancelable, with a lock icon and a title chosen by isBannedReason.
        NormalDialog dialog = new NormalDialog.Builder(this)
                .setIconRes(R.drawable.lock)
                .setTitle(getString(isBannedReason ? R.string.banned_reason : R.string.banned_account))
                .setButtonTextRes(R.string.yes)
                .setCancelable(true)
                .setListener(new DialogListenerAdapter() {
                    @Override
                    public void onDialogShow(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isBannedReason) {
                    SimejiApplication.getInstance().finishAllActivities();
                }
            }
        });
        dialog.showIfReady();
    }

    private ImageView serviceButton;

    private void showFeedbackDialog() {
        NormalDialog dialog = new NormalDialog.Builder(this)
                .setTitle(getString(R.string.feedback))
                .setButtonTextRes(R.string.yes)
                .setCancelable(true)
                .setListener(new DialogListenerAdapter() {
                    @Override
                    public void onDialogShow(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.showIfReady();
    }

    /**
     * Shown when the selected option exceeds amount, or when nothing is selected and amount is not
     * positive.
     */
    private void showNoGoldDialog() {
        NormalDialog dialog = new NormalDialog.Builder(this)
                .setIconRes(R.drawable.no_gold)
                .setTitle(getString(R.string.no_gold_reason))
                .setButtonTextRes(R.string.go_task_center)
                .setCancelable(true)
                .setListener(new DialogListenerAdapter() {
                    @Override
                    public void onDialogShow(Dialog dialog) {
                        // Showing this dialog calls finish on this activity.
                        finish();
                    }
                })
                .create();
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.showIfReady();
    }

    /**
     * Dismissing it reloads the balance with fromResume true, so the totals are fetched again and
     * a banned code is shown as a toast.
     */
    private void showAlreadyAppliedDialog() {
        NormalDialog dialog = new NormalDialog.Builder(this)
                .setIconRes(R.drawable.ic_shine_coins)
                .setTitle(getString(R.string.withdraw_already_apply))
                .setDescription(getString(R.string.already_apply_hint))
                .setButtonTextRes(R.string.yes)
                .setCancelable(true)
                .setListener(new DialogListenerAdapter() {
                    @Override
                    public void onDialogShow(Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadBalance(true);
            }
        });
        dialog.showIfReady();
    }


    /**
     * Holds the check mark and the label of one grid cell inflated from item_withdraw_count.
     */
    class PriceViewHolder extends RecyclerView.ViewHolder {
        public final ImageView checkedIcon;
        public final TextView priceText;

        public PriceViewHolder(View view) {
            super(view);
            checkedIcon = view.findViewById(R.id.image_checked);
            priceText = view.findViewById(R.id.price);
        }
    }

    /**
     * Adds one entry per label and selects the first. With an empty array, the list is empty and
     * nothing is selected.
     */
    public void initPriceOptions() {
        priceList = new ArrayList<>();
        priceTypes = getResources().getStringArray(R.array.price_type);

        for (int i = 0; i < priceTypes.length; i++) {
            priceList.add(Pair.create(priceTypes[i], i == 0));
        }
    }

    /**
     * Registers a result callback with AuthManager under key 10; onDestroy clears the same key.
     */
    private void requestAuthorization() {
        AuthManager.getInstance().setCallback(10, new ResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                KeyboardLog.logDebugTagged("lsddd", "拉起授权页code=" + code);
                // The authorization page is closed before the result is handled, whatever the
                // code.
                AuthManager.getInstance().closeAuthPage();
                try {
                    // Code 1000 carries a JSON message whose fields are passed to bindPhoneFlash.
                    // Codes 1008 and 1009 open the manual phone binding screen. Any other code
                    // does nothing further.
                    if (code == 1000) {
                        JSONObject params = new JSONObject(msg);
                        ApiClient.createService(UserAccountApi.class).bindPhoneFlash(params.optString("accessToken"), params.optString("telecom"),
                                params.optLong("timestamp"), params.optString("randoms"), params.optString("version"), params.optString("device"),
                                params.optString("sign")).enqueue(new Callback<BindStatusResponse>() {
                            @Override
                            public void onResponse(Call<BindStatusResponse> call, Response<BindStatusResponse> response) {
                                if (response.body() != null && response.body().result != null) {
                                    BindStatusResponse.BindStatus result = response.body().result;
                                    // After a phone bind, the next missing binding opens in the
                                    // order wechatBound, then nameBound, and this screen finishes
                                    // in every case.
                                    if (result.phoneBound) {
                                        ToastHelper.showMessage(SimejiApplication.getInstance().getString(R.string.bind_success));
                                        if (!result.wechatBound) {
                                            startActivity(new Intent(WithdrawCenterActivity.this, BindWechatActivity.class));
                                            finish();
                                        } else if (!result.nameBound) {
                                            startActivity(new Intent(WithdrawCenterActivity.this, BindNameActivity.class));
                                            finish();
                                        } else {
                                            finish();
                                        }
                                    }
                                } else if (response.body() != null && response.body().message != null) {
                                    // Code 6002 gives the banned-account toast; any other message
                                    // gives the bind-failure toast.
                                    if (response.body().message.code == 6002) {
                                        ToastHelper.showMessage(getString(R.string.banned_account));
                                    } else {
                                        ToastHelper.showMessage(getString(R.string.bind_fail));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<BindStatusResponse> call, Throwable t) {
                            }
                        });
                    } else if (code == 1009 || code == 1008) {
                        startActivity(new Intent(WithdrawCenterActivity.this, BindPhoneActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback so a later authorization result no longer reaches this finished
        // activity.
        AuthManager.getInstance().setCallback(10, null);
    }
}
