/*
 * A full-screen, dialog-style activity that explains an error by code and offers one button to
 * resolve it. Code 1 is the only code with content: a request for permissions whose button opens
 * the permission settings. When the user returns from settings with the permission present, the
 * activity sets result 200 for the caller that started it with request code 1, then closes. The
 * back key is swallowed, so back does not dismiss it.
 */
package com.baidu.simeji.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.keyboard.lezhuan.R;

import app.theme.DisplayUtil;
import app.theme.PermissionHelper;

public class ShieldErrorDialog extends AppCompatActivity implements View.OnClickListener {

    private Runnable bottomAction;
    private View subView;
    private boolean permissionRequested = false;

    public static void start(Activity activity, int code) {
        Intent intent = new Intent(activity, ShieldErrorDialog.class);
        intent.putExtra("extra_err_code", code);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int code = getIntent().getIntExtra("extra_err_code", -1);
        if (code == -1) {
            finish();
        }
        setContentView(R.layout.activity_shield_error);
        // The value -1 is MATCH_PARENT in both directions, so the window covers the whole screen
        // with the splash background.
        getWindow().setLayout(-1, -1);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_splash);
        subView = findViewById(R.id.sub_view);
        // The content is 87% of the screen width, centered, with wrap-content height. For example,
        // a 1080 px wide screen gives (int) 939.6 = 939 px.
        int width = (int) (DisplayUtil.getScreenWidth() * 0.87f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, -2);
        lp.gravity = Gravity.CENTER;
        subView.setLayoutParams(lp);
        bindErrorContent(code);
    }

    private void bindErrorContent(int errCode) {
        String bottomContent = null;
        String middleContent = null;
        // Codes other than 1 leave both texts null and bottomAction unset, so the button does
        // nothing.
        switch (errCode) {
            case 1:
                bottomAction = new Runnable() {
                    @Override
                    public void run() {
                        // This flag records that settings were opened, so onRestart knows to check
                        // the permission again.
                        permissionRequested = true;
                        PermissionHelper.openPermissionSettings(ShieldErrorDialog.this);
                    }
                };
                bottomContent = "开启权限";
                middleContent = "为保证示例输入法的正常运行，请授予软件所需权限";
                break;
        }
        TextView tvMiddle = findViewById(R.id.middle_text);
        TextView tvBottom = findViewById(R.id.bottom_button_content);

        tvMiddle.setText(middleContent);
        tvBottom.setText(bottomContent);
        findViewById(R.id.bottom_button).setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (permissionRequested) { //从设置界面返回需要检查一下权限是否完成了
            if (PermissionHelper.hasPermission()) {
                // The value 200 is what FlashActivity.onActivityResult waits for before navigating
                // at once. If the permission is still missing, the dialog stays open.
                setResult(200);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // do nothing.
    }

    @Override
    public void onClick(View v) {
        if (bottomAction != null) {
            bottomAction.run();
        }
    }
}
