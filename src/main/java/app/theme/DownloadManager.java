/*
 * Downloads files over HTTP on a pool of two worker threads and reports each one to its listener.
 * enqueue records a Task in the tasks map under its target path and hands it to the executor. The
 * task either accepts an existing target, or streams the body into path + ".tmp" while hashing it
 * and then replaces the target. Task.run removes the map entry before posting the single final
 * callback (finish, cancel or error), so the path can be queued again from inside that callback.
 * cancel and cancelAll set a flag on matching tasks and abort their in-flight call.
 */
package app.theme;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * File downloader over OkHttp. A task downloads its url into a temporary file next to path,
 * checks the md5 when verifyMd5 is set, and then moves the file to path. Listener callbacks
 * always run on the main thread. The OkHttpClient built in init is shared with the image
 * pipeline through getClient.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    /**
     * Volatile so the unlocked first check in getClient sees a client written by init or by the
     * locked branch; calls already created keep the client they were made from.
     */
    private static volatile OkHttpClient client;
    private static DownloadConfig config;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Two threads, so at most two downloads run at once and the rest wait in the executor's queue
     * in enqueue order.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    /** Tasks queued or running, by target path. */
    private static final Map<String, Task> tasks = new HashMap<>();

    public static class DownloadConfig {
        public Context context;
        public String productId;
        public String dirName;
        public boolean debug;
        public int appVersionCode;
    }

    public static class DownloadInfo {
        public Object payload;
        public String url;
        /** Target file. */
        public String path;
        /** When false, an existing target file (with a matching md5 if verifyMd5) counts as done. */
        public boolean overwrite;
        public boolean verifyMd5;
        public String md5;
        public String name;
        /**
         * Receives every callback for this download; when null, post drops all of them.
         */
        private final DownloadListenerAdapter listener;

        public DownloadInfo(Object owner, DownloadListenerAdapter listener) {
            this.listener = listener;
        }
    }

    /**
     * Download callbacks, all on the main thread. percent runs from 0 to 100.
     */
    public static class DownloadListenerAdapter {
        public void onStart(DownloadInfo info) {
        }

        public void onProgress(DownloadInfo info, double percent) {
        }

        public void onFinish(DownloadInfo info) {
        }

        public void onCancel(DownloadInfo info) {
        }

        public void onError(DownloadInfo info) {
        }
    }

    /**
     * Builds the shared client with a 15 s connect timeout and 30 s read and write timeouts; the
     * interceptor, when given, sees every request made through getClient, downloads included.
     * Calling init again replaces the client for later calls.
     */
    public static synchronized void init(DownloadConfig downloadConfig, Interceptor interceptor) {
        config = downloadConfig;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        client = builder.build();
    }

    public static boolean isReady() {
        // Also true after getClient has built its fallback client without init.
        return client != null;
    }

    /**
     * The client built by init; before init a plain client is built once.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            // The second null check under the class lock keeps two threads from both building the
            // fallback client; init takes the same lock.
            synchronized (DownloadManager.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }
        return client;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        // A null context means no network is known, so both checks above answer false.
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            // Missing ACCESS_NETWORK_STATE or a dead system service: no network known.
            return null;
        }
    }

    /**
     * Queues a download. A task for a path that is already queued or running is dropped.
     */
    public static void enqueue(DownloadInfo info) {
        // A missing url or path is reported through onError; a null info has no listener to tell.
        if (info == null || TextUtils.isEmpty(info.url) || TextUtils.isEmpty(info.path)) {
            if (info != null) {
                post(info, CB_ERROR, 0);
            }
            return;
        }
        Task task;
        synchronized (tasks) {
            // Checked and inserted under one lock, so of two concurrent enqueues for the same path
            // only one task runs, and the dropped one gets no callback at all.
            if (tasks.containsKey(info.path)) {
                return;
            }
            task = new Task(info);
            tasks.put(info.path, task);
        }
        // Runs outside the lock; the task is already in the map while it may still be waiting for
        // a free thread.
        executor.execute(task);
    }

    /**
     * Cancels every queued and running download; each reports onCancel.
     */
    public static void cancelAll() {
        List<Task> all;
        synchronized (tasks) {
            // A copy is taken so cancel runs without holding the lock, and removals by finishing
            // tasks cannot disturb the iteration.
            all = new ArrayList<>(tasks.values());
        }
        for (Task task : all) {
            task.cancel();
        }
    }

    /**
     * Cancels the queued and running downloads with this name (a dictionary's locale); each
     * reports onCancel.
     */
    public static void cancel(String name) {
        List<Task> all;
        synchronized (tasks) {
            all = new ArrayList<>(tasks.values());
        }
        for (Task task : all) {
            // TextUtils.equals is null-safe, so cancel(null) stops exactly the tasks whose name is
            // null.
            if (TextUtils.equals(name, task.info.name)) {
                task.cancel();
            }
        }
    }

    private static final int CB_START = 0;
    private static final int CB_PROGRESS = 1;
    private static final int CB_FINISH = 2;
    private static final int CB_CANCEL = 3;
    private static final int CB_ERROR = 4;

    /**
     * Every callback goes through the main looper's queue, so a task's start, progress and final
     * callbacks reach the listener in the order they were posted.
     */
    private static void post(final DownloadInfo info, final int what, final double percent) {
        final DownloadListenerAdapter listener = info.listener;
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case CB_START:
                        listener.onStart(info);
                        break;
                    case CB_PROGRESS:
                        listener.onProgress(info, percent);
                        break;
                    case CB_FINISH:
                        listener.onFinish(info);
                        break;
                    case CB_CANCEL:
                        listener.onCancel(info);
                        break;
                    // Covers CB_ERROR and any other code.
                    default:
                        listener.onError(info);
                        break;
                }
            }
        });
    }

    private static class Task implements Runnable {
        private final DownloadInfo info;
        /**
         * Written by cancel on the caller's thread and read by the worker between steps.
         */
        private volatile boolean cancelled;
        /**
         * Assigned just before execute so cancel can abort a request in progress; null until then.
         */
        private volatile Call call;

        Task(DownloadInfo info) {
            this.info = info;
        }

        void cancel() {
            // The flag is set before the call is aborted, so when the aborted execute or read
            // throws, run sees cancelled and reports onCancel rather than onError.
            cancelled = true;
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }

        @Override
        public void run() {
            int result;
            try {
                result = download();
            } catch (Exception e) {
                DebugLog.logDebug(TAG, "download failed: " + info.url + " " + e);
                // Any exception ends the task here, including an IOException from hashing an
                // existing target or from reading the body; the cause is only logged.
                result = cancelled ? CB_CANCEL : CB_ERROR;
            } finally {
                synchronized (tasks) {
                    // Removed before the final post, so by the time the listener runs the path is
                    // free to be enqueued again.
                    tasks.remove(info.path);
                }
            }
            post(info, result, 0);
        }

        private int download() throws IOException {
            File target = new File(info.path);
            if (cancelled) {
                return CB_CANCEL;
            }
            // Accepting the existing file returns before CB_START, so the listener gets onFinish
            // without onStart. With verifyMd5 set, an empty expected md5 never matches, so the
            // file is downloaded again.
            if (!info.overwrite && target.isFile()
                    && (!info.verifyMd5 || md5Matches(info.md5, md5Of(target)))) {
                return CB_FINISH;
            }
            post(info, CB_START, 0);

            // getAbsoluteFile gives a relative path a parent; if mkdirs fails, opening the
            // temporary file throws and the task reports an error.
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The body goes to path + ".tmp", so the target is only replaced by a complete,
            // verified file.
            File tmp = new File(info.path + ".tmp");
            MessageDigest digest = newMd5();

            call = getClient().newCall(new Request.Builder().url(info.url).build());
            // A cancel that ran before call was assigned could not abort it, so the flag is
            // checked again before executing.
            if (cancelled) {
                return CB_CANCEL;
            }
            Response response = call.execute();
            try {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    DebugLog.logDebug(TAG, "http " + response.code() + " for " + info.url);
                    return CB_ERROR;
                }
                // contentLength is -1 when the server does not send a length; then no progress is
                // reported.
                long total = body.contentLength();
                long done = 0;
                int lastPercent = -1;
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // The chunk just read is discarded once cancelled; the partial temporary
                        // file is deleted below.
                        if (cancelled) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        if (digest != null) {
                            digest.update(buffer, 0, read);
                        }
                        done += read;
                        if (total > 0) {
                            // Computed in long: 8192 of 200000 bytes gives 819200 / 200000 = 4.
                            // Only a change of whole percent is posted, so there are at most 101
                            // progress callbacks, and lastPercent starting at -1 lets the first
                            // value, even 0, through.
                            int percent = (int) (done * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                post(info, CB_PROGRESS, percent);
                            }
                        }
                    }
                } finally {
                    StreamUtils.closeQuietly(out);
                    StreamUtils.closeQuietly(in);
                }
            } finally {
                // Closing the response releases the connection on every path, including the early
                // error return.
                response.close();
            }
            if (cancelled) {
                tmp.delete();
                return CB_CANCEL;
            }
            // When no MD5 algorithm is available, digest is null and every verified download ends
            // in an error instead of skipping the check.
            if (info.verifyMd5 && (digest == null || !md5Matches(info.md5, Md5Utils.toHex(digest.digest())))) {
                DebugLog.logDebug(TAG, "md5 mismatch for " + info.url);
                tmp.delete();
                return CB_ERROR;
            }
            // The old target is removed before the rename; if the rename then fails, the temporary
            // file is deleted too, so neither the old nor the new file remains at path.
            if (target.exists()) {
                target.delete();
            }
            if (!tmp.renameTo(target)) {
                tmp.delete();
                return CB_ERROR;
            }
            return CB_FINISH;
        }
    }

    private static boolean md5Matches(String expected, String actual) {
        // Compared ignoring case, so an md5 in upper or lower case hex matches; an empty expected
        // value or a null actual never matches.
        return !TextUtils.isEmpty(expected) && actual != null && expected.equalsIgnoreCase(actual);
    }

    /**
     * A null result makes md5Of return null and fails verification in download.
     */
    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Reads the whole file; an IOException propagates to run and is reported as an error.
     */
    private static String md5Of(File file) throws IOException {
        MessageDigest digest = newMd5();
        if (digest == null) {
            return null;
        }
        InputStream in = new java.io.FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            StreamUtils.closeQuietly(in);
        }
        return Md5Utils.toHex(digest.digest());
    }
}
