package com.baidu.simeji.alive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.theme.AliveManager;

/**
 * Keep-alive service for API levels below 21: registers itself as AliveManager's foreground
 * service; together with TempService it is raised to the foreground (AliveManager).
 */
public class WakeUpService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, WakeUpService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AliveManager.getInstance().setForegroundService(this);
        AliveManager.getInstance().startForegroundServices();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
