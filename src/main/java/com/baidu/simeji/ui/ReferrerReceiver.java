/*
 * Handles the Play Store install-referrer broadcast. It stores a non-empty referrer string in
 * multi-process preferences, along with a flag that is true when the referrer contains "organic".
 */
package com.baidu.simeji.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.theme.DebugLog;
import app.theme.MultiProcessPrefs;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. Calling equals on the constant also tolerates a null action.
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String referrer = extras.getString("referrer");
                DebugLog.logDebug("ReferrerReceiver", referrer);
                if (!TextUtils.isEmpty(referrer)) {
                    MultiProcessPrefs.putString(context, "report_referrer", referrer);
                    // The comparison is case-sensitive and matches "organic" anywhere in the
                    // string.
                    MultiProcessPrefs.putBoolean(context, "key_is_organic_user", referrer.contains("organic"));
                }
            }
        }
    }
}
