/*
 * Schedules two wakeup broadcasts to the app's own package, and only from the main process. The
 * state report alarm fires 100 seconds after the call and the emoji alarm 10 seconds after. Their
 * intervals are half a day and one day, or two minutes each in test mode.
 */
package app.theme;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public final class ReportAlarmScheduler {

    public static void scheduleAlarms(Application context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;

        if (!ProcessUtils.isMainProcess(context, null)) {
            return;
        }

        scheduleStatAlarm(context, am, SystemClock.elapsedRealtime() + 100 * 1000);
        scheduleEmojiAlarm(context, am, SystemClock.elapsedRealtime() + 10 * 1000);
    }

    public static void scheduleStatAlarm(Context context, AlarmManager am, long triggerAtMs) {
        Intent intent = new Intent("com.input.lezhuan.action.KBD_STATE_REPORT");
        intent.setPackage("com.keyboard.lezhuan");
        // Distinct request codes 101 and 106 keep the two PendingIntents apart. Rescheduling with
        // the same code and intent replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setAlarm(am, triggerAtMs, TestConfig.testMode ? 2 * 60 * 1000 : AlarmManager.INTERVAL_HALF_DAY, pendingIntent);
    }

    public static void scheduleEmojiAlarm(Context context, AlarmManager am, long triggerAtMs) {
        Intent intent = new Intent("com.input.funnykeyboard.action.EMOJI_SYS");
        intent.setPackage("com.keyboard.lezhuan");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 106, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        setAlarm(am, triggerAtMs, TestConfig.testMode ? 2 * 60 * 1000 : AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * From KitKat on, the alarm is a single exact shot and interval is unused; only older versions
     * get a repeating alarm. On M and later the alarm may also fire while the device is idle in
     * Doze.
     */
    private static void setAlarm(AlarmManager am, long triggerAtMs, long interval, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMs, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMs, pendingIntent);
        } else {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMs, interval, pendingIntent);
        }
    }
}
