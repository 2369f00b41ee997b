/*
 * Scans the launcher activities of other installed packages for those whose meta-data sets
 * smart_keyboard_action to com.smart.keyboard.private, and reads each match's install time and its
 * shared open flag. setOthersOpen stores this app's own open flag in multi-process preferences and
 * then broadcasts it. readOthersOpenFlag reads another package's copy of that flag through its
 * preference content provider. Exceptions raised during the scan are printed and swallowed, so
 * checkOtherKeyboardApps never throws.
 */
package app.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.exclusive.ExclusiveReceiver;

import java.util.List;

public class ExclusiveHelper {
    public static void checkOtherKeyboardApps(Context context) {
        String currPackageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        // Stays 0 when the package lookup fails.
        long currInstallTime = 0;
        try {
            PackageInfo info = pm.getPackageInfo(currPackageName, 0);
            currInstallTime = info.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            // GET_META_DATA is needed so that applicationInfo.metaData is filled in for the
            // meta-data check below.
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
            if (resolveInfos != null) {
                for (int i = 0; i < resolveInfos.size(); i++) {
                    ResolveInfo info = resolveInfos.get(i);
                    if (info == null || info.activityInfo == null) {
                        continue;
                    }

                    String packageName = info.activityInfo.packageName;
                    // Skips entries with no package name, and skips this app's own launcher
                    // activity.
                    if (TextUtils.isEmpty(packageName) || packageName.equals(currPackageName)) {
                        continue;
                    }

                    ApplicationInfo appInfo = info.activityInfo.applicationInfo;
                    if (appInfo.metaData != null) {
                        String action = appInfo.metaData.getString("smart_keyboard_action");
                        if (TextUtils.isEmpty(action) || !action.equals("com.smart.keyboard.private")) {
                            continue;
                        }

                        // If this lookup throws, the catch outside the loop handles it, which ends
                        // the scan of every remaining package.
                        PackageInfo PI = pm.getPackageInfo(packageName, 0);
                        if (PI.firstInstallTime < currInstallTime) {
                        }

                        boolean isOpen = readOthersOpenFlag(context, packageName);
                        if (isOpen) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setOthersOpen(boolean isOpen) {
        MultiProcessPrefs.putBoolean(IMEManager.app, "is_others_open", isOpen);
        ExclusiveReceiver.sendExclusiveOpenBroadcast(IMEManager.app);

        KeyboardLog.logDebugTagged("ExclusiveManager", IMEManager.app.getPackageName() + "开启输入法了，通过广播告诉其它合入输入的主线");
    }

    private static boolean readOthersOpenFlag(Context context, String packageName) {
        // The provider authority is the other package's name plus .dprefrenceprovider, and the
        // path names the boolean type, the simeji_multi_preference file and the is_others_open
        // key.
        Uri requestUri = Uri.parse("content://" + packageName + ".dprefrenceprovider/boolean/simeji_multi_preference/is_others_open");
        Cursor cursor = context.getContentResolver().query(requestUri, null, null, null, null);
        int other_open = 0;
        // A null cursor or an empty result leaves 0, and only a stored value of exactly 1 counts
        // as open.
        if (cursor != null && cursor.moveToFirst()) {
            other_open = cursor.getInt(cursor.getColumnIndex("value"));
        }

        StreamUtils.closeQuietly(cursor);

        return other_open == 1;
    }
}
