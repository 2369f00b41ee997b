/*
 * When the stat switch is on, checks whether the time since the stored report time lies between a
 * configured number of hours and one day. It logs why when it does not, and restarts the window
 * once a day has passed.
 */
package app.theme;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class StatReporter {

    public static void report(Context context, String event, String subEvent, String ext) {
        if (MultiProcessPrefs.getBoolean(context, "stat_switch", false)) {
            long currentTime = System.currentTimeMillis();
            long time = MultiProcessPrefs.getLong(context, "last_report_time", 0L);
            // 首次使用时记录上报时间
            if (time <= 0) {
                MultiProcessPrefs.putLong(context, "last_report_time", currentTime);
                time = currentTime;
            }

            boolean reportAllowed = true;
            // stat_time is in hours, default 1; a value of 2 gives 7,200,000 ms.
            final long cloudTime = MultiProcessPrefs.getInt(context, "stat_time", 1) * 3600000L;
            long duration = currentTime - time;
            // 间隔不小于云控时间且不超过一天
            if (duration >= cloudTime && duration <= TimeUnit.DAYS.toMillis(1)) {
            } else {
                reportAllowed = false;
            }

            if (!reportAllowed) {
                KeyboardLog.logDebugTagged("IMEDataConfig--", "不统计 intervalTime < cloudTime:" + (duration < cloudTime)
                        + ", intervalTime > DAY:" + (duration > TimeUnit.DAYS.toMillis(1)));
            }
            // With stat_time 2, a stored time 3 hours back falls inside the window. One 25 hours
            // back falls outside and moves the stored time to now, so a new window starts.
            if (duration > TimeUnit.DAYS.toMillis(1)) {
                // 超过一天，更新上报时间
                MultiProcessPrefs.putLong(context, "last_report_time", currentTime);
            }
        } else {
            KeyboardLog.logDebugTagged("IMEDataConfig--", "不统计，开关为关");
        }
    }
}
