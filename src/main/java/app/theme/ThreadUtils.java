/*
 * Checks whether the caller runs on the main thread by comparing the current thread with the main
 * Looper's thread.
 */
package app.theme;

import android.os.Looper;

public class ThreadUtils {

    private static final String TAG = ThreadUtils.class.getSimpleName();

    //在主线程中
    public static boolean isMainThread(){
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
