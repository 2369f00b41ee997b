package com.baidu.simeji.settings.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.theme.KeyboardLog;

/**
 * Registered in the ":skin" process for "act_success_valid_input" (the skin engine's notice that
 * the keyboard took valid input). Nothing in the app sends it yet; receipt is logged.
 */
public class ImeValidSuccessReceiver extends BroadcastReceiver {

    public ImeValidSuccessReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyboardLog.logDebugTagged("ImeValidSuccessReceiver", "received " + intent.getAction());
    }
}
