package app.theme;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.simeji.IMEManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime-permission gate of the splash screen. The app needs the phone state (device id) and
 * external storage; of those, only the ones the manifest declares are checked and requested.
 */
public class PermissionHelper {

    private static final String[] REQUIRED = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String PREFS = "permission_helper";
    private static final String KEY_REQUESTED = "key_permissions_requested";

    /**
     * 1: everything is granted. -1: a permission was refused for good (the system no longer
     * asks), so the caller shows its error screen. 0: the missing permissions were requested with
     * requestCode; the answer comes to the activity's onRequestPermissionsResult.
     */
    public static int checkPermissionStatus(Activity activity, int requestCode) {
        List<String> missing = getMissing(activity);
        if (missing.isEmpty()) {
            return 1;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_REQUESTED, false)) {
            for (String permission : missing) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return -1;
                }
            }
        }
        prefs.edit().putBoolean(KEY_REQUESTED, true).apply();
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return 0;
    }

    /** Whether every needed permission is granted (application context). */
    public static boolean isPermissionGranted() {
        return getMissing(IMEManager.app).isEmpty();
    }

    /** Same as isPermissionGranted. */
    public static boolean hasPermission() {
        return isPermissionGranted();
    }

    /** Opens this app's page in the system settings, where permissions can be granted. */
    public static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    private static List<String> getMissing(Context context) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return missing;
        }
        List<String> declared = getDeclared(context);
        for (String permission : REQUIRED) {
            if (declared.contains(permission)
                    && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private static List<String> getDeclared(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            KeyboardLog.logError("PermissionHelper", "own package not found: " + e);
        }
        return new ArrayList<>();
    }
}
