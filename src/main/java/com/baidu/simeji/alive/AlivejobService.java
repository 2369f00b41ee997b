package com.baidu.simeji.alive;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

/**
 * Keep-alive job (API 21+): a periodic job whose only work is to bring the app's process up; the
 * Application's start-up does the rest. Needs the manifest entry with
 * android.permission.BIND_JOB_SERVICE.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AlivejobService extends JobService {
    private static final int JOB_ID = 1001;
    private static final long PERIOD_MS = 15 * 60 * 1000L;

    /** Schedules the periodic job unless it is already scheduled. */
    public static void scheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == JOB_ID) {
                return;
            }
        }
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, AlivejobService.class))
                .setPeriodic(PERIOD_MS)
                .build();
        scheduler.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The process is up now; there is no work left to run in the background.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
