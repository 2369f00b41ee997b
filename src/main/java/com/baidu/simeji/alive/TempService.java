package com.baidu.simeji.alive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.theme.AliveManager;

/**
 * Partner of WakeUpService for API levels below 21: registers itself as AliveManager's partner
 * service, which stays in the foreground after WakeUpService stops.
 */
public class TempService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, TempService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AliveManager.getInstance().setPartnerService(this);
        AliveManager.getInstance().startForegroundServices();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
