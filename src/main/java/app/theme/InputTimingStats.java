/*
 * Lazily created singleton that wraps paired start and end calls on five timers kept in a
 * TimeData. syncData merges those timers with the JSON snapshot stored in preferences and writes
 * the result back. The timer methods and syncData are synchronized on the one instance, so they do
 * not interleave. syncDataAsync runs the same sync on a background executor.
 */
package app.theme;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.debug.input.TimeData;
import com.google.gson.Gson;

public class InputTimingStats {
    private TimeData data = new TimeData();
    /**
     * Escalating waits between periodic updates, in milliseconds. syncData indexes this array with
     * data.upIndex, clamped to the last entry.
     */
    private static long[] updateIntervals; //more than 1 min
    private Gson gson;

    /**
     * The holder idiom defers construction until getInstance() is first called, and class
     * initialization ensures it happens once.
     */
    private static class InstanceHolder {
        private static final InputTimingStats INSTANCE = new InputTimingStats();
    }

    private InputTimingStats() {
        gson = new Gson();
        updateIntervals = new long[6];
        updateIntervals[0] = 2 * 60 * 1000; // 2-5-10-30-60 min, 1 day
        updateIntervals[1] = 5 * 60 * 1000;
        updateIntervals[2] = 10 * 60 * 1000;
        updateIntervals[3] = 30 * 60 * 1000;
        updateIntervals[4] = 60 * 60 * 1000;
        updateIntervals[5] = 24 * 60 * 60 * 1000;
    }

    public static InputTimingStats getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void startColdTimer() {
        data.cold.start();
    }

    public synchronized void endColdTimer() {
        data.cold.end();
    }

    public synchronized void startHotTimer() {
        data.hot.start();
    }

    public synchronized void endHotTimer() {
        data.hot.end();
    }

    public synchronized void startDicInitTimer() {
        data.dicInit.start();
    }

    public synchronized void endDicInitTimer() {
        data.dicInit.end();
    }

    public synchronized void startDicSugTimer() {
        data.dicSug.start();
    }

    public synchronized void endDicSugTimer() {
        data.dicSug.end();
    }

    public synchronized void startSugTotalTimer() {
        data.sugToal.start();
    }

    public synchronized void endSugTotalTimer() {
        data.sugToal.end();
    }

    public synchronized void syncData() {
        // The stored snapshot is merged only when it parses and carries the versionCode checked
        // below. An empty or unparsable value leaves the in-memory data as it is.
        String result = DefaultPrefs.getString4(IMEManager.app, "key_input_tracker", null);
        TimeData temp = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                temp = gson.fromJson(result, TimeData.class);
            } catch (Exception e) {
                Log.e("timeManger", "json parse error");
            }
        }
        if (temp != null && temp.versionCode == 2826) {
            data.cold.add(temp.cold);
            data.hot.add(temp.hot);
            data.dicSug.add(temp.dicSug);
            data.dicInit.add(temp.dicInit);
            data.sugToal.add(temp.sugToal);
            data.upTime = temp.upTime;
        }

        // Math.abs makes a clock moved backwards count as elapsed too. At index 0, a gap over 2
        // minutes triggers an update and the clock restart, and the next threshold becomes 5
        // minutes. From index 5 on, the threshold stays at 1 day.
        if (Math.abs(System.currentTimeMillis() - data.upTime) > updateIntervals[data.upIndex >= updateIntervals.length ? updateIntervals.length - 1 : data.upIndex]) {
            data.update();
            data.upTime = System.currentTimeMillis();
            if (data.upIndex < updateIntervals.length - 1) {
                data.upIndex++;
            }
            data.reset();
        }

        // Whether or not a period ended, the data is updated, saved as JSON and then reset before
        // the next round of timing.
        data.update();
        DefaultPrefs.putString4(IMEManager.app, "key_input_tracker", gson.toJson(data));
        data.reset();
    }

    public void syncDataAsync() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                syncData();
            }
        });
    }
}
