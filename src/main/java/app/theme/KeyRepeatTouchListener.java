/*
 * Turns touches on one view into repeated key input. A press sends a press notice at once and
 * starts a 30-second CountDownTimer that ticks at the configured interval. Ticks do nothing until
 * the start timeout has passed. The first due tick sends one input, and each later tick sends a
 * press notice with the running count followed by another input. Releasing before any repeat sends
 * a single input; moving outside the view stops the timer without sending one.
 */
package app.theme;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import com.keyboard.lezhuan.R;

import java.util.concurrent.TimeUnit;

public class KeyRepeatTouchListener implements View.OnTouchListener {

    /**
     * Upper bound on one hold: when the timer runs out, onFinish sends one more tick and no
     * further ticks come until the next press.
     */
    static final long TOTAL_REPEAT_MILLIS = TimeUnit.SECONDS.toMillis(30);
    final long startTimeout;
    final long repeatInterval;
    final int mode;
    private final CountDownTimer repeatTimer;
    /**
     * Starts as the shared EMPTY_LISTENER, so touches before setKeyListener have a listener to
     * call.
     */
    private InputController listener = InputController.EMPTY_LISTENER;
    // 0: idle, 1: pressed, 2: repeating
    private int repeatState = 0;
    private int repeatCount = 0;

    public KeyRepeatTouchListener(Context context, int settingsRepeatMode) {
        Resources resources = context.getResources();
        startTimeout = resources.getInteger(R.integer.config_key_repeat_start_timeout);
        repeatInterval = resources.getInteger(R.integer.config_key_repeat_interval);
        mode = settingsRepeatMode;
        // elapsed is measured from the timer's start. For example, with a start timeout of 400 and
        // an interval of 50, the first tick that repeats is the one at 400 ms elapsed.
        repeatTimer = new CountDownTimer(TOTAL_REPEAT_MILLIS, repeatInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                final long elapsed = TOTAL_REPEAT_MILLIS - millisUntilFinished;
                if (elapsed >= startTimeout) {
                    onRepeatTick();
                }
            }

            @Override
            public void onFinish() {
                onRepeatTick();
            }
        };
    }

    public void setKeyListener(InputController listener) {
        this.listener = listener;
    }

    /**
     * Returns true for down, move, up and cancel so the view keeps receiving the gesture; other
     * actions return false. A move outside the view's bounds stops repeating, but the view stays
     * pressed until up or cancel.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KeyboardLog.logDebugTagged("voiceDelete", "action : " + event.getActionMasked());
        boolean res = true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onPress(v);
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();
                if (x < 0 || v.getWidth() < x || y < 0 || v.getHeight() < y) {
                    onCancel(v);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onRelease(v);
                break;
            default:
                res = false;
                break;
        }
        return res;
    }

    /**
     * Mode 0 sends key code -5 as a press and a release through onCodeInput and onReleaseKey; any
     * other mode calls performDelete. Each call raises repeatCount, which sendDeleteWithCount then
     * reports.
     */
    private void sendDelete() {
        if (mode == 0) {
            listener.onCodeInput(-5, -1, -1, false);
            listener.onReleaseKey(-5, false);
        } else {
            listener.performDelete();
        }
        repeatCount++;
    }

    private void sendDeleteWithCount() {
        listener.onPressKey(-5, repeatCount, true);
    }

    /**
     * Cancels any running timer and resets the count, so each hold counts from 0 and its first
     * press notice carries 0.
     */
    private void onPress(View v) {
        repeatTimer.cancel();
        repeatCount = 0;
        sendDeleteWithCount();
        v.setPressed(true);
        repeatState = 1;
        repeatTimer.start();
    }

    /**
     * State 1 means no repeat has fired yet, so a short tap sends exactly one input here. After
     * repeating (state 2), release sends nothing more.
     */
    private void onRelease(View v) {
        repeatTimer.cancel();
        if (repeatState == 1) {
            sendDelete();
        }
        v.setPressed(false);
        repeatState = 0;
    }

    /**
     * Stops repeating without sending input or clearing the pressed state. The later up or cancel
     * then sends nothing, because the state is already 0.
     */
    private void onCancel(View v) {
        repeatTimer.cancel();
        repeatState = 0;
    }

    /**
     * The first due tick turns state 1 into 2. From then on, each tick sends a press notice with
     * the current count and then one input. State 0 ignores ticks.
     */
    void onRepeatTick() {
        switch (repeatState) {
            case 1:
                sendDelete();
                repeatState = 2;
                break;
            case 2:
                sendDeleteWithCount();
                sendDelete();
                break;
            default:
                break;
        }
    }

}
