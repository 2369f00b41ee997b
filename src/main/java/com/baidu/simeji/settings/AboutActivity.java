/*
 * Shows the about screen. The privacy policy and user agreement labels are underlined, and a tap
 * opens the matching web page in HelperActivity with a Chinese title. The app's version name is
 * appended to the version label.
 */
package com.baidu.simeji.settings;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.keyboard.lezhuan.R;

import app.theme.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView privacyPolicyView;
    private TextView userPlanView;
    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        privacyPolicyView = findViewById(R.id.privacy_policy);
        privacyPolicyView.setText(Html.fromHtml("<u>"
                + getString(R.string.about_us_privacy_policy) + "</u>"));
        privacyPolicyView.setOnClickListener(this);
        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing has
        // to be switched back on in the next step.
        privacyPolicyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyView.getPaint().setAntiAlias(true);
        versionView = findViewById(R.id.about_version);
        userPlanView = findViewById(R.id.gdpr_user_plan);
        userPlanView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userPlanView.getPaint().setAntiAlias(true);
        userPlanView.setOnClickListener(this);
        // If the package info lookup throws, the version label is hidden rather than shown without
        // a version.
        try {
            String version =
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionView.setText(getResources().getText(R.string.about_version) + version);
        } catch (Exception e) {
            versionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity, and any other view is ignored.
        if (v == privacyPolicyView) {
            HelperActivity.startHelper(this, "https://docs.example/policy/privacy_police.html", "隐私政策");
        } else if (v == userPlanView) {
            HelperActivity.startHelper(this, "https://docs.example/policy/user_plan.html", "用户协议");
        }
    }
}
