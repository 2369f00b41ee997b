package app.theme;

import android.content.Context;

import java.io.File;

/**
 * Wraps the access to the app storage locations.
 */
public class StorageUtil {
    public static final String TAG = StorageUtil.class.getSimpleName();

    /**
     * It begins with the separator so it can be appended directly to a directory path.
     */
    public static final String USER_FILE_NAME = File.separator + "._u_i_d_f_k";

    /**
     * Get a File in the app storage (for the Context)
     *
     * @param context
     * @param filename
     * @return A new file object
     */
    public static File getStorageFile(Context context, String filename) {
        // App-specific external storage is preferred, and internal files are used when it is
        // unavailable.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            // No external files directory; fall back to internal storage
            dir = context.getFilesDir();
        }

        return new File(dir, filename);
    }


    public static void saveUserData(Context context, String info) {
        try {
            // The storage file is used as a directory here, and loadUserData must read the same
            // "traffic/.user" path.
            FileSystemUtils.writeString(getStorageFile(context, "traffic") + "/.user", info);
        } catch (Exception exception) {
            Logs.logException(exception);
        }
    }

    public static String loadUserData(Context context) {
        return FileSystemUtils.readFile(getStorageFile(context, "traffic") + "/.user");
    }


    public static File getNamedDir(Context app, String key) {
        // The directory is created if needed and is private to the app.
        File dir = app.getDir(key, Context.MODE_PRIVATE);
        return dir;
    }


}
