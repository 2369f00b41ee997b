/*
 * Walks the user through enabling this keyboard and making it the current input method, then hands
 * off to MainActivity. The guide fragment calls onStepSelected through GuideStepListener. Step 1
 * opens the system input-method settings, and step 2 shows the picker. While the settings are
 * open, a handler message re-posts itself every CHECK_INTERVAL until the IME is enabled, then
 * brings this activity back on top; a separate delayed runnable starts the overlay. onResume and
 * window-focus gains both run checkDone, finishedGuide limits the hand-off to one launch, and
 * cancelPending stops both handler jobs on hand-off and in onDestroy.
 */
package com.baidu.simeji.settings.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.simeji.ui.MainActivity;
import com.keyboard.lezhuan.R;

import app.theme.BaseGuideFragment;
import app.theme.EnableGuideFragment;
import app.theme.GuideStepListener;
import app.theme.InputMethodUtils;

/**
 * The "enable the keyboard" guide. Step 1 opens the system's input-method settings, polls every
 * 200 ms until the keyboard is enabled and then brings the guide back (the overlay
 * EnableKeyboardGuideActivity shows over the settings meanwhile); step 2 shows the input-method
 * picker. Once the keyboard is enabled and current it goes on to MainActivity.
 */
public class GuidingForUserActivity extends FragmentActivity implements GuideStepListener {
    /**
     * These keys are written by start, copied unchanged by bringToFront through
     * putExtras(getIntent()), and read back in checkDone.
     */
    private static final String EXTRA_ENTRY = "extra_entry";
    private static final String EXTRA_START_FROM_FLASH = "extra_start_from_flash";
    private static final int MSG_CHECK_ENABLED = 0;
    private static final long CHECK_INTERVAL = 200L;
    /**
     * The overlay is posted this long after the settings activity is started, so it is launched
     * after the settings screen has been requested.
     */
    private static final long ENABLE_GUIDE_DELAY = 300L;

    private InputMethodManager inputMethodManager;
    /**
     * Set once in checkDone, so a later onResume or focus gain that also sees status 2 does not
     * launch MainActivity a second time.
     */
    private boolean finishedGuide;

    /**
     * Built in a field initializer, so it runs on the thread that creates the activity. On
     * MSG_CHECK_ENABLED it either brings the guide back, which ends the polling because nothing
     * reschedules, or schedules the next check. It returns true only for that message, so any
     * other message falls through to the handler's default handling.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_CHECK_ENABLED) {
                if (InputMethodUtils.isImeEnabled(GuidingForUserActivity.this, inputMethodManager)) {
                    bringToFront();
                } else {
                    scheduleCheck();
                }
                return true;
            }
            return false;
        }
    });

    private final Runnable showEnableGuide = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(GuidingForUserActivity.this, EnableKeyboardGuideActivity.class));
        }
    };

    /**
     * @param entry          where the guide was opened from (1 = the splash screen)
     * @param startFromFlash passed on to MainActivity once the keyboard is set up
     */
    public static void start(Activity activity, int entry, boolean startFromFlash) {
        // The two extras travel with the guide so checkDone can forward them to MainActivity.
        Intent intent = new Intent(activity, GuidingForUserActivity.class);
        intent.putExtra(EXTRA_ENTRY, entry);
        intent.putExtra(EXTRA_START_FROM_FLASH, startFromFlash);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guiding_for_user);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only on first creation: after a recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.guide_container, EnableGuideFragment.newInstance(), BaseGuideFragment.CLASS_NAME)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the user comes back, for example from the settings screen or the picker,
        // so a finished setup is noticed at once.
        checkDone();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can come back without onResume, for example when something shown over this window
        // closes. The fragment then refreshes its step state and the done check runs again.
        if (hasFocus) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.guide_container);
            if (fragment instanceof BaseGuideFragment) {
                ((BaseGuideFragment) fragment).updateState();
            }
            checkDone();
        }
    }

    @Override
    public void onStepSelected(int step) {
        // Step numbers come from the fragment; any other value is ignored.
        if (step == 1) {
            openInputMethodSettings();
        } else if (step == 2) {
            InputMethodUtils.showImePicker(this);
        }
    }

    private void openInputMethodSettings() {
        // An already enabled keyboard needs no settings screen, so no polling or overlay is
        // started.
        if (InputMethodUtils.isImeEnabled(this, inputMethodManager)) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        // If no activity handles the settings action, only a toast is shown and nothing is
        // scheduled.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.toast_enable_inputmethod, Toast.LENGTH_SHORT).show();
            return;
        }
        // Clearing first means repeated taps on step 1 leave one polling loop and one pending
        // overlay, not several.
        cancelPending();
        scheduleCheck();
        startActivity(intent);
        // The overlay is posted after startActivity, so it is started on top of the settings
        // screen.
        handler.postDelayed(showEnableGuide, ENABLE_GUIDE_DELAY);
    }

    private void scheduleCheck() {
        handler.sendEmptyMessageDelayed(MSG_CHECK_ENABLED, CHECK_INTERVAL);
    }

    private void cancelPending() {
        handler.removeMessages(MSG_CHECK_ENABLED);
        handler.removeCallbacks(showEnableGuide);
    }

    /** Brings this guide back over the system settings once the keyboard is enabled. */
    private void bringToFront() {
        Intent intent = new Intent(this, GuidingForUserActivity.class);
        // Carrying the extras over keeps entry and startFromFlash available to checkDone in the
        // reused instance.
        intent.putExtras(getIntent());
        // CLEAR_TOP together with SINGLE_TOP reuses the running instance (via onNewIntent) instead
        // of creating a second guide. Coming to the front then triggers onResume and with it
        // checkDone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /** Goes on to the home screen once the keyboard is enabled and current. */
    private void checkDone() {
        if (finishedGuide || InputMethodUtils.getImeStatus(this, inputMethodManager) != 2) {
            return;
        }
        finishedGuide = true;
        // Stops a check or overlay still queued from step 1 before leaving.
        cancelPending();
        Intent intent = getIntent();
        // Missing extras default to entry 1 and false. The theme-store tab with an empty where
        // makes MainActivity open on the store pane.
        MainActivity.launchWithExtras(this, "fragment_tag_theme_store", "",
                intent.getIntExtra(EXTRA_ENTRY, 1), intent.getBooleanExtra(EXTRA_START_FROM_FLASH, false));
        // The guide closes so Back from the home screen does not return to it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued messages and the runnable, so nothing fires against a destroyed activity.
        cancelPending();
    }
}
