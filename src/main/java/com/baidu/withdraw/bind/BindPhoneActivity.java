/*
 * Binds a phone number by SMS code, then sends the user on to the next unbound step. While the
 * user types, the phone field formats itself into groups of 3-4-4, and every check and request
 * strips the spaces out again. Requesting a code starts a 60-second countdown on CountdownHandler,
 * which swaps the request link for a seconds counter and back, and calls bindPhone. Submitting
 * calls verifyPhone. A verified response stores the phone through UserManager, then opens the
 * WeChat step, or else the name step, or else just closes; server error codes map to toast
 * strings.
 */
package com.baidu.withdraw.bind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.simeji.SimejiApplication;
import com.keyboard.lezhuan.R;

import app.theme.ApiClient;
import app.theme.BindStatusResponse;
import app.theme.StatsReportHelper;
import app.theme.ToastHelper;
import app.theme.UserAccountApi;
import app.theme.UserManager;
import app.theme.WeakHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindPhoneActivity extends AppCompatActivity {
    private EditText phoneInput;
    private EditText codeInput;
    private ProgressBar loadingBar;
    /**
     * This hint is hidden with INVISIBLE rather than GONE, so the view keeps its place in the
     * layout.
     */
    private TextView phoneHint;
    private TextView verifyCodeError;
    private TextView getVerifyCodeView;
    private TextView countdownView;

    /**
     * The handler is created together with the activity; its pending ticks are removed in
     * onDestroy.
     */
    CountdownHandler countdownHandler = new CountdownHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        findViewById(R.id.action1).setVisibility(View.GONE);
        findViewById(R.id.action2).setVisibility(View.GONE);
        ((TextView)(findViewById(R.id.title))).setText(getString(R.string.bind_phone));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phoneInput = findViewById(R.id.phone_number);
        codeInput = findViewById(R.id.verify_code);
        Button loginButton = findViewById(R.id.login);
        loadingBar = findViewById(R.id.loading);
        phoneHint = findViewById(R.id.phone_number_hint);
        verifyCodeError = findViewById(R.id.verify_code_error);

        // The page_phone show event is reported on each onCreate, so a recreated activity reports
        // it again.
        StatsReportHelper.reportShow("page_phone");

        // Formats the phone number as "xxx xxxx xxxx" while typing
        TextWatcher phoneInputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field returns before the hint is hidden, so clearing the field leaves a
                // visible hint shown.
                if (s == null || s.length() == 0) {
                    return;
                }
                StringBuilder sb = new StringBuilder(s.toString());
                // Because before == 0 limits this to insertions, typing the third digit of "138"
                // gives "138 ", while deleting back to three characters adds nothing; this lets
                // backspace pass over the space.
                if (before == 0 && (sb.length() == 3 || sb.length() == 8)) {
                    sb.append(' ');
                }
                // This puts back a missing separator: deleting the space in "138 0" leaves "1380",
                // which becomes "138 0" here, and the same holds for the second separator at
                // length 9.
                if (sb.length() == 4 || sb.length() == 9) {
                    if (sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
                // setText runs this watcher again on the new text; that pass finds nothing to
                // change, so the equality check ends the recursion. The cursor is then moved to
                // the end.
                if (!sb.toString().equals(s.toString())) {
                    phoneInput.setText(sb.toString());
                    phoneInput.setSelection(sb.toString().length());
                }
                // Any non-empty edit hides the phone hint, but afterTextChanged runs after this
                // and shows it again for a leading + or -.
                if (phoneHint.getVisibility() == View.VISIBLE) {
                    phoneHint.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNum = s.toString().trim();
                if (phoneNum.startsWith("+") || phoneNum.startsWith("-")) {
                    phoneHint.setVisibility(View.VISIBLE);
                }
            }
        };

        TextWatcher codeInputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The error is only hidden here once the code is valid; it is shown again only on
                // blur or on submit.
                if (isValidCode(s.toString())) {
                    verifyCodeError.setVisibility(View.INVISIBLE);
                }
            }
        };

        phoneInput.addTextChangedListener(phoneInputWatcher);
        codeInput.addTextChangedListener(codeInputWatcher);

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!isValidPhone(phoneInput.getText().toString())) {
                        phoneHint.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!isValidCode(codeInput.getText().toString())) {
                        verifyCodeError.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBind();
            }
        });

        getVerifyCodeView = findViewById(R.id.get_verify_code);
        countdownView = findViewById(R.id.countdown);

        getVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the request is made, so a failed send still blocks a
                // new request for 60 seconds.
                if (!isValidPhone(phoneInput.getText().toString())) {
                    phoneHint.setVisibility(View.VISIBLE);
                } else {
                    // The link stays GONE while the count runs, so a second chain of ticks cannot
                    // be started from it.
                    getVerifyCodeView.setVisibility(View.GONE);
                    countdownView.setVisibility(View.VISIBLE);
                    startCountdown(60);
                    sendVerifyCode(phoneInput.getText().toString());
                }
            }
        });

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on the keyboard's Send action or a hardware Enter key; event can be null
                // for plain IME actions. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitBind();
                    return true;
                }
                return false;
            }
        });

    }

    private void submitBind() {
        // The checks run phone first, then code, and show only the first failing hint; the request
        // goes out only when both pass.
        if (!isValidPhone(phoneInput.getText().toString())) {
            phoneHint.setVisibility(View.VISIBLE);
        } else if (!isValidCode(codeInput.getText().toString())) {
            verifyCodeError.setVisibility(View.VISIBLE);
        } else {
            // The loading bar is hidden again in both callbacks.
            loadingBar.setVisibility(View.VISIBLE);
            UserAccountApi userAccountApi = ApiClient.createService(UserAccountApi.class);
            userAccountApi.verifyPhone(phoneInput.getText().toString().replaceAll(" ", ""), codeInput.getText().toString()).enqueue(new Callback<BindStatusResponse>() {
                @Override
                public void onResponse(Call<BindStatusResponse> call, Response<BindStatusResponse> response) {
                    loadingBar.setVisibility(View.GONE);
                    // A body with a result carries the bind status; a body without a result
                    // carries an error code in message.
                    if (response.body() != null && response.body().result != null) {
                        BindStatusResponse.BindStatus bindStatus = response.body().result;
                        if (bindStatus.phoneBound) {
                            // Kept for the withdraw detail page, which shows it as the account.
                            UserManager.setPhone(phoneInput.getText().toString().replaceAll(" ", ""));
                            ToastHelper.showMessage(SimejiApplication.getInstance().getString(R.string.bind_success));
                            // The next step is WeChat first, then name, and each branch closes
                            // this screen. When phoneBound is false, nothing happens beyond hiding
                            // the loading bar.
                            if (!bindStatus.wechatBound) {
                                Intent intent = new Intent(BindPhoneActivity.this, BindWechatActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (!bindStatus.nameBound) {
                                Intent intent = new Intent(BindPhoneActivity.this, BindNameActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                finish();
                            }
                        }
                    } else if (response.body() != null) {
                        SimejiApplication app = SimejiApplication.getInstance();
                        // Codes 3003 to 3009 each map to their own message; any other code shows
                        // nothing.
                        switch (response.body().message.code) {
                            case 3003:
                                ToastHelper.showMessage(app, app.getString(R.string.verify_error_reason_1));
                                break;
                            case 3004:
                                ToastHelper.showMessage(app, app.getString(R.string.verify_error_reason_2));
                                break;
                            case 3005:
                                ToastHelper.showMessage(app, app.getString(R.string.verify_error_reason_3));
                                break;
                            case 3006:
                                ToastHelper.showMessage(app, app.getString(R.string.verify_error_reason_4));
                                break;
                            case 3007:
                                ToastHelper.showMessage(app, app.getString(R.string.verify_error_reason_5));
                                break;
                            case 3008:
                                ToastHelper.showMessage(app, app.getString(R.string.verify_error_reason_6));
                                break;
                            case 3009:
                                ToastHelper.showMessage(app, app.getString(R.string.verify_error_reason_7));
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(Call<BindStatusResponse> call, Throwable t) {
                    loadingBar.setVisibility(View.GONE);
                    ToastHelper.showMessage(SimejiApplication.getInstance(), SimejiApplication.getInstance().getString(R.string.network_error));
                }
            });
        }
    }

    private void sendVerifyCode(String phoneNum) {
        ApiClient.createService(UserAccountApi.class).bindPhone(phoneNum.replaceAll(" ", "")).
                enqueue(new Callback<BindStatusResponse>() {
                    @Override
                    public void onResponse(Call<BindStatusResponse> call, Response<BindStatusResponse> response) {
                        // A null body shows no message.
                        if (response.body() != null) {
                            SimejiApplication app = SimejiApplication.getInstance();
                            // Same mapping as in submitBind, plus 200 for a sent code and 6002 for
                            // a banned account. A network failure here shows a network error, and
                            // the countdown keeps running.
                            switch (response.body().message.code) {
                                case 200:
                                    ToastHelper.showMessage(app, app.getString(R.string.verify_send_success));
                                    break;
                                case 3003:
                                    ToastHelper.showMessage(app, app.getString(R.string.verify_error_reason_1));
                                    break;
                                case 3004:
                                    ToastHelper.showMessage(app, app.getString(R.string.verify_error_reason_2));
                                    break;
                                case 3005:
                                    ToastHelper.showMessage(app, app.getString(R.string.verify_error_reason_3));
                                    break;
                                case 3006:
                                    ToastHelper.showMessage(app, app.getString(R.string.verify_error_reason_4));
                                    break;
                                case 3007:
                                    ToastHelper.showMessage(app, app.getString(R.string.verify_error_reason_5));
                                    break;
                                case 3008:
                                    ToastHelper.showMessage(app, app.getString(R.string.verify_error_reason_6));
                                    break;
                                case 3009:
                                    ToastHelper.showMessage(app, app.getString(R.string.verify_error_reason_7));
                                    break;
                                case 6002:
                                    ToastHelper.showMessage(app, app.getString(R.string.banned_account));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BindStatusResponse> call, Throwable t) {
                        ToastHelper.showMessage(SimejiApplication.getInstance(), SimejiApplication.getInstance().getString(R.string.network_error));
                    }
                });
    }

    private boolean isValidPhone(String phone) {
        // Counts characters after removing spaces: "138 0000 0000" gives 11 and passes, while
        // "+8613800000" also has 11 but is rejected for its leading sign.
        return phone.replaceAll(" ", "").length() == 11 && !phone.startsWith("+") && !phone.startsWith("-");
    }

    private boolean isValidCode(String code) {
        // Only the length is checked: exactly 6 characters, for example "123456".
        return !TextUtils.isEmpty(code) && code.length() == 6;
    }

    public void startCountdown(int seconds) {
        // The message's what field carries the seconds left, so 60 starts the display at "60s".
        countdownHandler.sendEmptyMessage(seconds);
    }

    /** Ticks the verification code countdown once per second; message.what holds the seconds left. */
    static class CountdownHandler extends WeakHandler<BindPhoneActivity> {
        public CountdownHandler(BindPhoneActivity bindPhoneActivity) {
            super(bindPhoneActivity);
        }

        @Override
        protected void handleOwnerMessage(BindPhoneActivity bindPhoneActivity, Message message) {
            // Trace for 2: it shows "2s" and posts 1, then shows "1s" and posts 0; at 0 the
            // counter is hidden and the link restored. startCountdown(60) therefore shows 60
            // labels over about a minute.
            int curSec = message.what;
            if (curSec <= 0) {
                bindPhoneActivity.countdownView.setVisibility(View.GONE);
                bindPhoneActivity.getVerifyCodeView.setVisibility(View.VISIBLE);
            } else {
                bindPhoneActivity.countdownView.setText(curSec + "s");
                curSec--;
                sendEmptyMessageDelayed(curSec, 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the queued tick so the chain stops and no later message touches the destroyed
        // views.
        countdownHandler.removeCallbacksAndMessages(null);
    }
}
