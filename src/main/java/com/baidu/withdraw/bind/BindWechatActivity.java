/*
 * Binds a WeChat account. The bind button sends a WeChat SendAuth request with scope
 * snsapi_userinfo, and the auth code comes back as a local broadcast with action ACTION_WX and
 * extra key_wx_code. The receiver passes a non-empty code to bindWechat, which calls
 * UserAccountApi.bindWechat; a confirmed bind opens the name step and closes this screen. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.baidu.withdraw.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.simeji.SimejiApplication;
import com.keyboard.lezhuan.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import app.theme.AnalyticsInitializer;
import app.theme.ApiClient;
import app.theme.BindStatusResponse;
import app.theme.ToastHelper;
import app.theme.UserAccountApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindWechatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wechat);
        findViewById(R.id.action1).setVisibility(View.GONE);
        findViewById(R.id.action2).setVisibility(View.GONE);
        ((TextView)(findViewById(R.id.title))).setText(getString(R.string.bind_wechat));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // This only sends the request; the code arrives later through wechatCodeReceiver.
                AnalyticsInitializer.getWxApi().sendReq(req);
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_WX");
        // wechatCodeReceiver is set by a field initializer, so it already exists when onCreate
        // registers it.
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatCodeReceiver, intentFilter);
    }

    // Receives the WeChat auth code and binds the account with it
    private BroadcastReceiver wechatCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("key_wx_code");
            // A missing or empty code is ignored, and the user stays on this screen.
            if (!TextUtils.isEmpty(code)) {
                bindWechat(code);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // LocalBroadcastManager.getInstance keeps one manager per application, so using the
        // application context here reaches the registration made with this activity in onCreate.
        LocalBroadcastManager.getInstance(SimejiApplication.getInstance()).unregisterReceiver(wechatCodeReceiver);
    }

    private void bindWechat(String code) {
        ApiClient.createService(UserAccountApi.class).bindWechat(code).enqueue(new Callback<BindStatusResponse>() {
            @Override
            public void onResponse(Call<BindStatusResponse> call, Response<BindStatusResponse> response) {
                // When a result is present, wechatBound decides between the name step and a
                // failure toast. When the result is absent, only code 3016, an already bound
                // WeChat account, is reported.
                if (response.body() != null && response.body().result != null) {
                    if (response.body().result.wechatBound) {
                        Intent intent = new Intent(BindWechatActivity.this, BindNameActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastHelper.showMessage(BindWechatActivity.this.getString(R.string.bind_fail));
                    }
                } else if (response.body() != null) {
                    switch (response.body().message.code) {
                        case 3016:
                            ToastHelper.showMessage(BindWechatActivity.this.getString(R.string.wechat_already_bind));
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<BindStatusResponse> call, Throwable t) {
                ToastHelper.showMessage(BindWechatActivity.this.getString(R.string.toast_text_unkonw_error));
            }
        });
    }
}
