/*
 * Returns PackageManager's installed package list, reusing a weakly held copy for up to 500 ms and
 * reloading it once it expires or has been collected.
 */
package app.theme;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Caches the list of installed packages for a short time.
 */
public class InstalledPackages {

    private static WeakReference<List<PackageInfo>> packageCache = null;
    private static long packageCacheTime = 0;

    private static WeakReference<List<InputMethodInfo>> imeCache = null;
    private static long imeCacheTime = 0;

    /**
     * Synchronized so that concurrent callers share a single reload. A call 300 ms after the last
     * load reuses the list if it has not been collected; a call 600 ms after reloads it.
     */
    public synchronized static List<PackageInfo> getCachedPackages(PackageManager pm) {
        List<PackageInfo> packages;
        // abs makes a clock that moved back by more than 500 ms expire the cache too.
        if (Math.abs(System.currentTimeMillis() - packageCacheTime) < 500 && packageCache != null) {
            packages = packageCache.get();
            if (packages != null) {
                return packages;
            }
        }
        // cache invalid, reload it.
        packageCacheTime = System.currentTimeMillis();
        try {
            packages = pm.getInstalledPackages(0);
            packageCache = new WeakReference<>(packages);
        } catch (Exception e) {
            // On failure an empty list is returned and is not stored in the cache.
            Logs.logException(e);
            packages = new ArrayList<>();
        }
        return packages;
    }

}
