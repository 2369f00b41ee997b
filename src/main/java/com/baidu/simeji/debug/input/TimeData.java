package com.baidu.simeji.debug.input;

/**
 * Input timing stats, stored as JSON by InputTimingStats: for each measured step the number of runs
 * and their total and average time in ms, the app version they were taken with, and when the
 * stats were last rolled over.
 */
public class TimeData {

    /** The app version the stats belong to. */
    private static final int APP_VERSION_CODE = 2826;

    /** One measured step. */
    public static class Timer {
        public int count;
        public long total;
        public long average;
        private transient long startTime = -1;

        public void start() {
            startTime = System.currentTimeMillis();
        }

        /** Ends a run started by start(); an end without a start is ignored. */
        public void end() {
            if (startTime >= 0) {
                total += System.currentTimeMillis() - startTime;
                count++;
                startTime = -1;
            }
        }

        public void add(Timer other) {
            if (other != null) {
                count += other.count;
                total += other.total;
            }
        }

        void update() {
            average = count > 0 ? total / count : 0;
        }

        void reset() {
            count = 0;
            total = 0;
            average = 0;
        }
    }

    public Timer cold = new Timer();
    public Timer hot = new Timer();
    public Timer dicInit = new Timer();
    public Timer dicSug = new Timer();
    public Timer sugToal = new Timer();
    public int versionCode = APP_VERSION_CODE;
    public long upTime;
    public int upIndex;

    /** Recomputes the averages and stamps the app version. */
    public void update() {
        versionCode = APP_VERSION_CODE;
        cold.update();
        hot.update();
        dicInit.update();
        dicSug.update();
        sugToal.update();
    }

    /** Clears the counts and totals; a run in progress keeps its start. */
    public void reset() {
        cold.reset();
        hot.reset();
        dicInit.reset();
        dicSug.reset();
        sugToal.reset();
    }
}
