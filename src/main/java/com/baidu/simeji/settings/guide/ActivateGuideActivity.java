/*
 * Guides the user through turning this keyboard on, from a screen with a close button and an
 * activate button. When activate is tapped in the status-0 case, the activity opens the system
 * input-method settings, shows EnableKeyboardGuideActivity over them after 300 ms, and starts a
 * 200 ms handler poll; once the keyboard is enabled, the poll brings this activity back to the
 * front. In the status-1 case it shows the input-method picker instead. Each time the window gains
 * focus with status 2, the first such time stores choose_language, resets subtypes and stops the
 * poll. The second focus gain closes the guide.
 */
package com.baidu.simeji.settings.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.keyboard.lezhuan.R;

import app.theme.InputMethodUtils;
import app.theme.SkinPrefs;
import app.theme.SubtypeManager;
import app.theme.WeakHandler;
import bolts.Continuation;
import bolts.Task;

public class ActivateGuideActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set when activate opened the settings. If the status is still 0 on the next resume, the
     * guide closes.
     */
    private boolean activateClicked = false;
    /**
     * Counts window-focus gains. Only the second gain closes the guide, for example after
     * returning from the settings or the picker; a third or later gain never matches.
     */
    private int focusCount = 0;
    private InputMethodManager inputMethodManager;
    private ActivateGuideHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_guide);

        // set listeners
        findViewById(R.id.guide_close).setOnClickListener(this);
        findViewById(R.id.guide_activate).setOnClickListener(this);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The handler gets this activity as its owner and shares the same InputMethodManager,
        // which it uses for its enable poll.
        handler = new ActivateGuideHandler(this, inputMethodManager);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        int status = InputMethodUtils.getImeStatus(this, inputMethodManager);
        // Status 0 after activate was clicked means the trip to the settings left the status
        // unchanged, so the guide closes instead of waiting.
        if (activateClicked && status == 0) {
            finishGuide();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            focusCount++;

            // The first time the keyboard is found enabled and current, the flag is set, the
            // subtypes are reset and the pending enable poll is stopped.
            if (InputMethodUtils.getImeStatus(this, inputMethodManager) == 2
                    && !SkinPrefs.getBoolean5(this, "choose_language", false)) {
                SkinPrefs.putBoolean5(this, "choose_language", true);
                SubtypeManager.reset();

                cancelPendingCheck();
            }

            if(focusCount == 2) {
                finishGuide();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guide_close:
                finishGuide();
                break;

            case R.id.guide_activate:
                int status = InputMethodUtils.getImeStatus(this, inputMethodManager);
                // The two checks are separate ifs on one value, so at most one of them runs. Any
                // other status does nothing.
                if (status == 0) {
                    activateClicked = true;
                    openInputMethodSettings();
                }

                if (status == 1) {
                    InputMethodUtils.showImePicker(this);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the enable poll so that no queued check message outlives the activity.
        cancelPendingCheck();
    }

    private void finishGuide() {
        finish();
        // cancel animation
        overridePendingTransition(0, 0);
    }

    void openInputMethodSettings() {
        // Does nothing when the keyboard is already enabled: no poll, settings screen or overlay
        // starts.
        if (!InputMethodUtils.isImeEnabled(this, inputMethodManager)) {
            // Cancelling before scheduling keeps at most one check message queued, even if
            // activate is tapped repeatedly.
            cancelPendingCheck();
            handler.scheduleCheck();
            final Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);

            // resolveActivity returns null when no activity handles the input-method settings
            // action. In that case a toast is shown instead, while the poll scheduled above keeps
            // running.
            if(intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                scheduleEnableGuide();
            } else {
                Toast.makeText(this, R.string.toast_enable_inputmethod, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void scheduleEnableGuide() {
        // Opens the overlay guide 300 ms after the settings screen is requested, unless the delay
        // task reports itself cancelled.
        Task.delay(300L).continueWith(new Continuation() {
            @Override
            public Object then(Task asyncExecutor) {
                if (!asyncExecutor.isCancelled()) {
                    Intent intent = new Intent(ActivateGuideActivity.this, EnableKeyboardGuideActivity.class);
                    startActivity(intent);
                }
                return null;
            }
        });
    }

    private void cancelPendingCheck() {
       handler.cancelCheck();
    }

    static final class ActivateGuideHandler extends WeakHandler<ActivateGuideActivity> {

        private final InputMethodManager inputMethodManager;

        public ActivateGuideHandler(ActivateGuideActivity owner, InputMethodManager inputMethodManager) {
            super(owner);
            this.inputMethodManager = inputMethodManager;
        }

        @Override
        protected void handleOwnerMessage(ActivateGuideActivity guideActivity, Message msg) {
            // WeakHandler calls this only while the owner activity is still available.
            switch (msg.what) {
                case 0:
                    if (InputMethodUtils.isImeEnabled(guideActivity, inputMethodManager)) {
                        try {
                            // Reuses the intent that started this guide, so the activity returns
                            // with the same extras.
                            Intent moveToConnChoose = guideActivity.getIntent();
                            // just in case
                            if (moveToConnChoose == null) {
                                moveToConnChoose = new Intent(guideActivity, ActivateGuideActivity.class);
                            }
                            // setFlags replaces any flags the original intent carried. CLEAR_TOP
                            // drops the activities above an existing instance of this guide.
                            moveToConnChoose.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            guideActivity.startActivity(moveToConnChoose);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The keyboard is not enabled yet, so another check is queued. This
                        // repeats every 200 ms until the keyboard is enabled or cancelCheck
                        // removes the pending message.
                        scheduleCheck();
                    }
                    break;
            }
        }

        public void scheduleCheck() {
            // Message code 0 is the only one handleOwnerMessage acts on, and cancelCheck removes
            // the same code.
            sendMessageDelayed(obtainMessage(0), 200L);
        }

        public void cancelCheck() {
            removeMessages(0);
        }
    }
}
