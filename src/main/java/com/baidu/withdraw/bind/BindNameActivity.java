/*
 * Collects a name to bind to the account and submits it through UserAccountApi.bindName. Input
 * length is limited by a weighted count in which each character from U+4E00 to U+9FA5 counts as
 * two. The empty-name hint appears when the field loses focus while empty or when bind is pressed
 * with no text, and any edit hides it again. A response whose result reports nameBound shows a
 * success toast and closes the screen; any other response leaves the screen as it is.
 */
package com.baidu.withdraw.bind;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.simeji.SimejiApplication;
import com.keyboard.lezhuan.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.theme.ApiClient;
import app.theme.BindStatusResponse;
import app.theme.ToastHelper;
import app.theme.UserAccountApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindNameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_name);
        // The layout's action1 and action2 views are hidden here, so only the back button and the
        // title are in use.
        findViewById(R.id.action1).setVisibility(View.GONE);
        findViewById(R.id.action2).setVisibility(View.GONE);
        ((TextView)(findViewById(R.id.title))).setText(getString(R.string.bind_wechat_security));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final TextView nameEmptyHint = findViewById(R.id.name_empty_hint);
        final EditText name = findViewById(R.id.name);
        // The limit is 10 weighted units: 10 characters outside the range, 5 inside it, or a mix
        // such as 2 letters and 4 Chinese characters.
        name.setFilters(new InputFilter[]{new ChineseLengthFilter(10)});
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // This runs only when the field loses focus (b false); a field that still has text
                // shows nothing here.
                if (!b && TextUtils.isEmpty(name.getText().toString())) {
                    nameEmptyHint.setVisibility(View.VISIBLE);
                }
            }
        });

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit hides the hint, even one that empties the field; the hint comes back
                // only on blur or on pressing bind.
                nameEmptyHint.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is sent untrimmed, so a name made only of spaces counts as non-empty
                // and is submitted.
                if (!TextUtils.isEmpty(name.getText().toString())) {
                    bindName(name.getText().toString());
                } else {
                    nameEmptyHint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void bindName(final String name) {
        ApiClient.createService(UserAccountApi.class).bindName(name).enqueue(new Callback<BindStatusResponse>() {
            @Override
            public void onResponse(Call<BindStatusResponse> call, Response<BindStatusResponse> response) {
                // Success needs a body, a result and nameBound all present and true; a body
                // without a result, or nameBound false, gives no feedback.
                if (response.body() != null && response.body().result != null && response.body().result.nameBound) {
                    ToastHelper.showMessage(SimejiApplication.getInstance(),
                            BindNameActivity.this.getString(R.string.bind_success));
                    finish();
                }
            }

            @Override
            public void onFailure(Call<BindStatusResponse> call, Throwable t) {

            }
        });
    }

    /** Limits input length, counting each Chinese character twice. */
    class ChineseLengthFilter implements InputFilter {
        /**
         * The class matches one character at a time, so a run of three such characters counts as
         * three matches.
         */
        String chinesePattern = "[\\u4e00-\\u9fa5]";
        int maxLength;

        public ChineseLengthFilter(int length) {
            maxLength = length;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Weight is the length plus one for each character in U+4E00–U+9FA5, so those
            // characters count twice. Example: dest "ab" (2) plus four Chinese characters (8)
            // gives 10 and is accepted, while a fifth makes 12. The span being replaced is left
            // out of dest, and an insertion over the limit is dropped entirely rather than cut to fit.
            String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
            String added = source.subSequence(start, end).toString();
            return (kept.length()+countChineseChars(kept)+
                    added.length()+countChineseChars(added) > maxLength ? ""
                    : source);
        }

        private int countChineseChars(String string) {
            // The pattern has no capture groups, so groupCount() is 0 and the inner loop adds
            // exactly one per match; for example, "a中b文" gives 2.
            Pattern pattern = Pattern.compile(chinesePattern);
            Matcher matcher = pattern.matcher(string);
            int count = 0;
            while (matcher.find()) {
                for (int i = 0; i <= matcher.groupCount(); i++) {
                    count++;
                }
            }
            return count;
        }
    }
}
