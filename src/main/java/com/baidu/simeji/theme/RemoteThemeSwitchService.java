/*
 * A bound service that lets other processes apply a plugin theme by package name, ask whether that
 * theme is the applied one, and register callbacks for the outcome. Binder calls can arrive on
 * several threads, so the callback list is guarded by the service's own monitor. Register and
 * unregister lock it explicitly, and the synchronized takeAction holds the same lock while the
 * notify helpers run. Each resolved apply request notifies every registered callback once and then
 * empties the list, so a client must register again before each request.
 */
package com.baidu.simeji.theme;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import app.theme.PluginThemeItem;
import app.theme.ThemeSwitch;
import app.theme.ThemeSwitchCallback;

public class RemoteThemeSwitchService extends Service {
    private static final String FAIL_INFO_VERSION_NOT_SUPPORT = "version doesn't support, please update your fun keyboard! ";

    /**
     * These are clients waiting for the result of the next apply. Each entry is dropped after one
     * notification.
     */
    private List<ThemeSwitchCallback> callbackList = new ArrayList<>(1);

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final ThemeSwitch.ThemeSwitchStub mBinder = new ThemeSwitch.ThemeSwitchStub() {

        @Override
        public void applyTheme(String action) throws RemoteException {
            // The request goes through the synchronized takeAction, so an apply cannot overlap
            // with register or unregister.
            takeAction(action);
        }

        @Override
        public void registerCallback(ThemeSwitchCallback cb) {
            synchronized (RemoteThemeSwitchService.this) {
                callbackList.add(cb);
            }
        }

        @Override
        public void unregisterCallback(ThemeSwitchCallback cb) {
            synchronized (RemoteThemeSwitchService.this) {
                callbackList.remove(cb);
            }
        }

        @Override
        public boolean hasTheme(String packageName) {
            PluginThemeItem themeItem = PluginThemeItem.fromPackage(RemoteThemeSwitchService.this, packageName);
            // This is true only when the package resolves to a theme item and that item reports
            // itself as applied.
            return themeItem != null && themeItem.isApplied(RemoteThemeSwitchService.this);
        }
    };

    private void notifyCallbacksSucc(String info) throws RemoteException {
        for (ThemeSwitchCallback cb : callbackList) {
            // Any single client's RemoteException is caught, so one dead client cannot stop the
            // loop or keep the list from being cleared.
            try {
                cb.onThemeChanged(1, info);
            } catch (RemoteException e) {
                // client is gone; keep notifying the others
            }
        }
        callbackList.clear();
    }

    private void notifyCallbacksFail(String info) throws RemoteException {
        for (ThemeSwitchCallback cb : callbackList) {
            try {
                cb.onThemeReset(0, info);
            } catch (RemoteException e) {
                // client is gone; keep notifying the others
            }
        }
        callbackList.clear();
    }

    private synchronized void takeAction(String action) throws RemoteException {
        PluginThemeItem themeItem = PluginThemeItem.fromPackage(this, action);
        // A package that resolves to null is ignored without any notification, so registered
        // callbacks stay pending for a later request.
        if (themeItem != null) {
            if (themeItem.isCompatible(this)) {
                themeItem.applyTheme(this, 3);
                notifyCallbacksSucc("success");
            } else {
                notifyCallbacksFail(FAIL_INFO_VERSION_NOT_SUPPORT);
            }
        }
    }

}
