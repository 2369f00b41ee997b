/*
 * Reports whether the app holds both the read and the write contacts permissions.
 */
package app.theme;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

public final class ContactsPermissions {

    public static boolean hasContactsPermission(Context context) {
        // Below Android M, permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // If either permission is missing the result is false; both must be granted for true.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) !=
                PermissionChecker.PERMISSION_GRANTED) {
            return false;
        }

        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) !=
                PermissionChecker.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }
}
