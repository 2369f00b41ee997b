/*
 * Finds the current process's name by matching its pid among ActivityManager's running processes,
 * and caches only a successful match in a static field. isMainProcess compares that name with the
 * package name, or with the package name plus ":" plus a sub-process name.
 */
package app.theme;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class ProcessUtils {
    private static String processName;

    public static String getProcessName(Context context) {
        if (TextUtils.isEmpty(processName)) {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // With no process list the package name is returned without caching, so the next call
            // queries again; a list that lacks this pid gives "unknown", which is also not cached.
            if (processes == null || processes.isEmpty()) {
                return context.getPackageName();
            } else {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        return processName;
                    }
                }
                return "unknown";
            }

        }
        return processName;
    }

    public static boolean isMainProcess(Context context, String subProcessName){
        String currProcessName = getProcessName(context);
        String packageName = context.getPackageName();
        // Names that are empty or don't start with the package name fall through to true. Example:
        // for package "com.example" and sub "push", only "com.example:push" matches, and with a
        // null sub only "com.example" does.
        if (!TextUtils.isEmpty(currProcessName) && currProcessName.startsWith(packageName)){
            if (subProcessName == null){
                return packageName.equals(currProcessName);
            }else {
                String fullSubProcessName = packageName + ":" + subProcessName;
                return fullSubProcessName.equals(currProcessName);
            }
        }
        return true;
    }
}
