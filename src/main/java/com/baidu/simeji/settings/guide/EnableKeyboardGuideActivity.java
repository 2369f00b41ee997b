/*
 * Shows a short overlay whose switch keeps animating from off to on. It closes on a home press, on
 * back, on any touch reaching it, or after five seconds. A runnable replays the switch every
 * second; it is posted in onResume and removed in onPause, and the home-key receiver is registered
 * and unregistered in that same pair. The five-second auto-finish is posted in onCreate and
 * removed in onDestroy.
 */
package com.baidu.simeji.settings.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.kyleduo.switchbutton.SwitchButton;
import com.keyboard.lezhuan.R;

public class EnableKeyboardGuideActivity extends AppCompatActivity{

    private SwitchButton switchButton;
    private HomeKeyReceiver homeKeyReceiver;

    /**
     * Flips the switch off instantly, then on with its animation. It then reposts itself on the
     * switch view every 1000 ms until onPause removes it.
     */
    private Runnable keepSwitchChecked = new Runnable() {
        @Override
        public void run(){

                switchButton.setCheckedImmediately(false);
                switchButton.setChecked(true);

            switchButton.postDelayed(keepSwitchChecked, 1000);
        }
    };
    private Runnable autoFinishTask = new Runnable() {
        @Override
        public void run() {

                finish();

        }
    };

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast for several reasons. Only the "homekey"
            // reason extra closes the guide.
            if (!TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                return;
            }
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                EnableKeyboardGuideActivity.this.finish();
            }
        }
    }

    private void registerHomeKeyReceiver(Context context) {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver(Context context) {
        // The null check and the reset keep a second unregister from throwing, because
        // unregisterReceiver rejects a receiver that is not registered.
        if (null != homeKeyReceiver){
            context.unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is flagged not touchable and watching outside touches before the content is
        // set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enable_keyboard_guide);

        switchButton = findViewById(R.id.switch_button);
        // Closes the overlay after 5000 ms. onDestroy removes this callback if the overlay closes
        // earlier.
        switchButton.postDelayed(autoFinishTask, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();
            registerHomeKeyReceiver(this);
            switchButton.postDelayed(keepSwitchChecked, 1000);

    }

    @Override
    protected void onPause() {
        super.onPause();
            unregisterHomeKeyReceiver(this);
            switchButton.removeCallbacks(keepSwitchChecked);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
            switchButton.removeCallbacks(autoFinishTask);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returns true for every key, so all key events are consumed here. Only back finishes the
        // activity.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        finish();
        // Any touch that reaches the window closes the guide. Returning false reports the touch as
        // unhandled.
        return false;
    }
}
