/*
 * A splash screen that checks a permission, then after a delay opens either the theme store tab of
 * MainActivity (when the input method status is 2) or the setup guide. Navigation is scheduled
 * only once the permission counts as granted: at creation, after a runtime permission result, or
 * when ShieldErrorDialog returns result 200. onStop drops pending navigation, and onResume
 * reschedules it, so leaving during the delay does not launch the next screen in the background.
 */
package com.baidu.simeji.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.settings.guide.GuidingForUserActivity;
import com.keyboard.lezhuan.R;

import app.theme.InputMethodUtils;
import app.theme.MultiProcessPrefs;
import app.theme.PermissionHelper;
import app.theme.SkinPrefs;
import app.theme.StatsReportHelper;

public class FlashActivity extends AppCompatActivity {

    private Handler handler;
    /**
     * onStop sets this flag. Together with permissionGranted, it makes onResume reschedule the
     * navigation that onStop cancelled.
     */
    private boolean wasStopped = false;
    private boolean permissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.activity_flash);
        StatsReportHelper.reportOptimizerAlive(this);
        // 检查权限
        int permissionStatus = PermissionHelper.checkPermissionStatus(this, 1);
        // Status 1 schedules navigation, and -1 opens the permission dialog. Any other status
        // schedules nothing here and leaves navigation to a later permission result.
        if (permissionStatus == 1) {
            permissionGranted = true;
            scheduleNavigation();
        } else if (permissionStatus == -1) {
            ShieldErrorDialog.start(this, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            permissionGranted = PermissionHelper.isPermissionGranted();
            onPermissionChecked(permissionGranted);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one ShieldErrorDialog.start uses, and 200 is the result that
        // dialog sets once the permission is present.
        if (requestCode == 1 && resultCode == 200) {
            // 从ShieldErrorDialog返回，何时授予完成了权限，立即进行导航
            navigateAfterDelay(0);
        }
    }

    private void onPermissionChecked(boolean granted) {
        if (granted) {
            scheduleNavigation();
        } else {
            ShieldErrorDialog.start(this, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsReportHelper.reportActiveLevelDefault(1);
        if (wasStopped && permissionGranted) {
            wasStopped = false;
            scheduleNavigation();
        }
    }

    private void navigateAfterDelay(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (InputMethodUtils.getImeStatus(FlashActivity.this, imm) == 2) {
                    MultiProcessPrefs.getBoolean(IMEManager.app, "key_user_guide_theme", false);
                    SkinPrefs.getBoolean5(FlashActivity.this, "key_custom_skin_guiding_shown", false);
                    Intent intent = new Intent(FlashActivity.this, MainActivity.class);
                    intent.putExtra("extra_selected_tab", "fragment_tag_theme_store");
                    intent.putExtra("extra_start_from_flash", true);
                    intent.putExtra("extra_from", 1);
                    startActivity(intent);
                } else {
                    GuidingForUserActivity.start(FlashActivity.this, 1, true);
                }
                // The activity finishes in both branches, so pressing back from the next screen
                // does not return to the splash.
                finish();
            }
        }, delay);
    }

    private void scheduleNavigation() {
        // The normal delay is 1200 ms. The return from ShieldErrorDialog uses 0 instead.
        navigateAfterDelay(1200);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This removes every pending runnable on this handler, which cancels any scheduled
        // navigation.
        handler.removeCallbacksAndMessages(null);
        wasStopped = true;
    }
}
