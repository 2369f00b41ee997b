/*
 * Holds one app-wide Volley request queue; init must run before add or cancelAll, which both use
 * that queue.
 */
package app.theme;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public final class VolleyHelper {
    private static RequestQueue volleyQueue;

    public static void init(Context context) {
        volleyQueue = newRequestQueue(context.getApplicationContext());
    }

    public static RequestQueue newRequestQueue(Context context) {
        File cacheDir = StorageUtil.getStorageFile(context, "Volley");
        BasicNetwork stack = new BasicNetwork(new HurlStack());
        // Responses are cached on disk, up to 100 MiB, in the "Volley" storage directory; start
        // launches the cache and network dispatcher threads.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, 100 * 1024 * 1024), stack);
        queue.start();
        return queue;
    }

    public static <T> Request<T> add(Request<T> request) {
        // Every request gets a 5 second timeout with one retry, and the backoff multiplier of 1.0
        // keeps the retry's timeout at 5 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        return volleyQueue.add(request);
    }

    public static void cancelAll(Object tag) {
        volleyQueue.cancelAll(tag);
    }
}
