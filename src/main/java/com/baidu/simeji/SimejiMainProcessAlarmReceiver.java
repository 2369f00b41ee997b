/*
 * Handles two self-rescheduling alarm actions. One fetches the color emoji package and re-arms its
 * alarm an hour later. The other reports the current keyboard layout when the IME status check
 * returns 2, re-arms its alarm half a day later and reports liveness. Trigger times are
 * elapsed-realtime values, and test mode shortens both intervals to two minutes. A missing intent,
 * action or AlarmManager ends the call without work.
 */
package com.baidu.simeji;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

import org.json.JSONObject;

import app.theme.InputMethodUtils;
import app.theme.ReportAlarmScheduler;
import app.theme.TestConfig;
import app.theme.StatsReportHelper;
import app.theme.SubtypeManager;
import app.theme.EmojiDataProvider;

public class SimejiMainProcessAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        switch (action) {
            case "com.input.funnykeyboard.action.EMOJI_SYS":
                EmojiDataProvider.getInstance().fetchColorEmojiPackage(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The alarm is re-armed only on KitKat and later. Example: elapsed time 10,000
                    // ms outside test mode gives a trigger at 3,610,000 ms.
                    long interval = TestConfig.testMode ? 2 * DateUtils.MINUTE_IN_MILLIS : AlarmManager.INTERVAL_HOUR;
                    long triggerTime = interval + SystemClock.elapsedRealtime();
                    ReportAlarmScheduler.scheduleEmojiAlarm(context, am, triggerTime);
                }
                break;

            case "com.input.lezhuan.action.KBD_STATE_REPORT":
                InputMethodManager inputMethodManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);

                int result = InputMethodUtils.getImeStatus(context, inputMethodManager);
                // Only a status of 2 sends the layout report. Any other value skips it but still
                // reschedules and reports liveness.
                if (result == 2) {
                    HashMap<String, String> dataMap = new HashMap<>();
                    JSONObject params;
                    dataMap.put("key_zh_keyboard_type", SubtypeManager
                            .getKeyboardLayout(SubtypeManager.getCurrentSubtype()));
                    params = new JSONObject(dataMap);
                    StatsReportHelper.reportEventWithContext(context, "md_keyboard", params);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    long interval = TestConfig.testMode ? 2 * DateUtils.MINUTE_IN_MILLIS : AlarmManager.INTERVAL_HALF_DAY;
                    long triggerTime = interval + SystemClock.elapsedRealtime();
                    ReportAlarmScheduler.scheduleStatAlarm(context, am, triggerTime);
                }

                // Runs on every stat alarm, whatever the IME status.
                StatsReportHelper.reportOptimizerAlive(context);
                break;
        }
    }
}
