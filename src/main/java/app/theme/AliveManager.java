/*
 * Schedules wake-up work, moves two registered services into the foreground, and in test mode logs
 * a heartbeat from a background thread. The lazily created singleton holds the services given to
 * setForegroundService and setPartnerService, and startForegroundServices acts only once both are
 * set. wakeUp calls AlivejobService.scheduleJob on API 21 and later, and otherwise starts
 * WakeUpService and TempService directly.
 */
package app.theme;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.baidu.simeji.alive.AlivejobService;
import com.baidu.simeji.alive.TempService;
import com.baidu.simeji.alive.WakeUpService;

public class AliveManager {

    private static AliveManager instance;
    private boolean tickStarted = false;
    private HandlerThread tickThread;
    private Handler tickHandler;
    private Service foregroundService;
    private Service partnerService;


    /**
     * Creates the single instance on the first call and returns that same one afterwards; there is
     * no locking, so the first call must not race with another.
     */
    public static AliveManager getInstance() {
        if (instance == null) {
            instance = new AliveManager();
        }
        return instance;
    }

    private AliveManager() {
    }

    public void wakeUp(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlivejobService.scheduleJob(context);
        } else {
            WakeUpService.start(context);
            TempService.start(context);
        }
    }

    public void setForegroundService(Service foregroundService) {
        this.foregroundService = foregroundService;
    }

    public void setPartnerService(Service partnerService) {
        this.partnerService = partnerService;
    }

    /**
     * Does nothing until both setters have run. The partner goes into the foreground first, then
     * the foreground service under the same id -2 with an empty Notification, and then the
     * foreground service stops itself.
     */
    public void startForegroundServices() {
        if (foregroundService != null && partnerService != null) {
            partnerService.startForeground(-2, new Notification());
            foregroundService.startForeground(-2, new Notification());
            foregroundService.stopSelf();
        }
    }

    /**
     * The thread is created and started at most once, guarded by tickStarted, because a
     * HandlerThread cannot be started twice. Each call in test mode posts a new self-reposting
     * runnable, so two calls give two heartbeats every 2000 ms.
     */
    public void startTick() {
        if (TestConfig.testMode) {
            if (tickThread == null) {
                tickThread = new HandlerThread("Alive tick-tock");
            }
            if (!tickStarted) {
                tickThread.start();
                tickStarted = true;
            }
            if (tickHandler == null) {
                // getLooper waits until the started thread has prepared its looper, which is why
                // this comes after start.
                tickHandler = new Handler(tickThread.getLooper());
            }
            Runnable tickRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.i("TickTock", "I'm alive");
                    // The runnable reposts itself every 2000 ms; nothing in this class removes it,
                    // so the loop lasts as long as the thread.
                    if (tickHandler != null) {
                        tickHandler.postDelayed(this, 2000L);
                    }
                }
            };
            tickHandler.post(tickRunnable);
        }
    }
}
