/*
 * Schedules and receives an hourly alarm that runs dictionary decay. scheduleDecayAlarm registers
 * an inexact repeating wall-clock alarm whose broadcast is addressed to this receiver class.
 * onReceive runs DictDecayWorker.runDecay when the DICT_DECAY action arrives.
 */
package com.android.inputmethod.latin.personalization;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import app.theme.DictDecayWorker;
import app.theme.Logs;

public class DictionaryDecayBroadcastReciever extends BroadcastReceiver {

    // The decay alarm repeats every 60 min.
    static final long REPEAT_INTERVAL = 60L * TimeUnit.MINUTES.toMillis(1);

    public static void scheduleDecayAlarm(final Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent =
                new Intent("com.android.inputmethod.latin.personalization.DICT_DECAY");
        intent.setClass(context, DictionaryDecayBroadcastReciever.class);
        long triggerTime = System.currentTimeMillis();
        triggerTime += REPEAT_INTERVAL;
        // FLAG_CANCEL_CURRENT cancels any existing pending intent for the same intent and request
        // code 0 before creating a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (alarmManager != null) {
            try {
                // RTC does not wake the device, so a due alarm is delivered the next time the
                // device is awake. Scheduling failures are logged and not rethrown.
                alarmManager.setInexactRepeating(
                        AlarmManager.RTC, triggerTime, REPEAT_INTERVAL, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Logs.logException(e);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.android.inputmethod.latin.personalization.DICT_DECAY")) {
            DictDecayWorker.runDecay();
        }
    }
}
