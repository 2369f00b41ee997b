/*
 * Re-checks the other keyboard apps through ExclusiveHelper when it receives either the in-process
 * broadcast sent by sendExclusiveOpenBroadcast or a real uninstall. A fresh install only has its
 * package name logged. Intents with no action or any other action are ignored.
 */
package com.baidu.simeji.exclusive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.net.URI;

import app.theme.ExclusiveHelper;
import app.theme.KeyboardLog;

public class ExclusiveReceiver extends BroadcastReceiver {

    public static void sendExclusiveOpenBroadcast(Context context) {
        Intent i = new Intent("com.input.funkeybaord.exclusive.action.EXCLUSIVE_OTHEROPEN");
        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // LocalBroadcastManager delivers the intent only to receivers registered with it in this
        // process. The stopped-packages flag has no effect on that delivery.
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action != null) {
            if (action.equals("com.input.funkeybaord.exclusive.action.EXCLUSIVE_OTHEROPEN")) {//收到其它应用应该开启的通知
                ExclusiveHelper.checkOtherKeyboardApps(context);
                KeyboardLog.logDebugTagged("ExclusiveReceiver", "互斥逻辑执行，接收到广播==其它应该开启");
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {//有程序被卸载的广播
                // EXTRA_REPLACING is true when the removal is part of an app update. A missing
                // extra defaults to false and is treated as a real uninstall.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (!replacing) {//是应用被卸载
                    ExclusiveHelper.checkOtherKeyboardApps(context);
                    KeyboardLog.logDebugTagged("ExclusiveReceiver", "互斥逻辑执行，接收到广播==有应用卸载");
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                KeyboardLog.logInfo("ExclusiveReceiver", "PACKAGE_ADDED ==");
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (!replacing) {//是新安装的应用，不是覆盖安装
                    String packageName = intent.getDataString();
                    if (!TextUtils.isEmpty(packageName)) {
                        // The data string has the form package:name, so the scheme-specific part
                        // is the bare name. For example, package:com.example.app yields
                        // com.example.app.
                        String pkg = URI.create(packageName).getSchemeSpecificPart();
                        KeyboardLog.logInfo("ExclusiveReceiver", "PACKAGE_ADDED ==" + pkg);
                    }
                }
            }
        }
    }
}
