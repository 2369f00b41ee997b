/*
 * init stores the builder itself in a volatile field and then fetches every key whose listeners
 * were registered earlier. registerListener records a listener and fetches its key at once when
 * init has run. Both event posts and config fetches queue on one daemon thread, so they run one at
 * a time in submission order. The listener map is guarded by its own lock and copied before
 * iteration, so registration may happen from any thread, even inside a callback.
 */
package app.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stats and remote-config client, set up once in the main process by SimejiApplication.
 * <ul>
 * <li>Events are sent, one by one on a background thread, as a JSON POST to
 * {@code <rApiUrl>/stats}: {"key", "data", "user_id", "env", "package", "time"}.</li>
 * <li>Remote config: a listener registered for a key gets the value served as plain text by
 * {@code GET <fkeyUrl>/config/<key>}, on the main thread.</li>
 * </ul>
 * Nothing is sent before init (other processes never call it); such events are only logged.
 */
public class ServerConfig {
    private static final String TAG = "ServerConfig";
    /**
     * Used by open as both the connect and the read timeout, so one stalled request can hold the
     * queue for up to 30 seconds.
     */
    private static final int TIMEOUT_MS = 15 * 1000;
    public static final String KEY_SERVER_URL = "key_server_config_url";

    /**
     * init keeps this object, not a copy, and workers read its fields when they run, so fields
     * changed after init reach requests still queued.
     */
    public static class ServerConfigBuilder {
        public Context context;
        public boolean debuggable;
        public String env;
        public String fkeyUrl;
        public String rApiUrl;
        public boolean cacheEnabled;
        public boolean logEnabled;

        public ServerConfigBuilder() {
        }
    }

    public interface ConfigChangeListener {
        void onConfigChanged(String key, String newValue);
    }

    private static volatile ServerConfigBuilder config;
    /**
     * A listener registered twice for a key sits twice in its list and is called twice per value.
     */
    private static final Map<String, List<ConfigChangeListener>> listeners = new HashMap<>();
    /**
     * With a single thread, a slow post delays every later post and fetch. The daemon flag keeps
     * the thread from holding the process open.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ServerConfig");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The keys are copied under the lock and fetched outside it. Calling init again swaps the
     * config and refetches all keys.
     */
    public static void init(ServerConfigBuilder builder) {
        config = builder;
        List<String> keys;
        synchronized (listeners) {
            keys = new ArrayList<>(listeners.keySet());
        }
        for (String key : keys) {
            fetchConfig(key);
        }
    }

    /**
     * Before init the fetch returns at once, and init fetches the key later. After init, each
     * registration refetches, so earlier listeners of that key hear the value again.
     */
    public static void registerListener(String configKey, ConfigChangeListener listener) {
        synchronized (listeners) {
            List<ConfigChangeListener> list = listeners.get(configKey);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(configKey, list);
            }
            list.add(listener);
        }
        fetchConfig(configKey);
    }

    public static String getUserId(Context context) {
        return MultiProcessPrefs.getUserId(context);
    }

    public static void reportEventWithContext(Context context, String key, JSONObject data) {
        // The config is read once, so a concurrent init cannot mix two configs within one event.
        final ServerConfigBuilder cfg = config;
        if (cfg == null || TextUtils.isEmpty(cfg.rApiUrl)) {
            KeyboardLog.logDebugTagged(TAG, "not initialized, event dropped: " + key + " " + data);
            return;
        }
        final JSONObject body = new JSONObject();
        try {
            body.put("key", key);
            // A null data is sent as {}. Without a context, user_id and package are left out.
            body.put("data", data != null ? data : new JSONObject());
            if (context != null) {
                body.put("user_id", getUserId(context));
                body.put("package", context.getPackageName());
            }
            body.put("env", cfg.env);
            body.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            KeyboardLog.logError(TAG, "bad event " + key + ": " + e);
            // An event whose body cannot be built is dropped here, and nothing is queued.
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // baseUrl runs on the worker thread, so the override preference is read for
                    // each event.
                    HttpURLConnection conn = open(baseUrl(cfg, cfg.rApiUrl) + "/stats");
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    int code;
                    // finally disconnects even when the write or getResponseCode throws. Any
                    // status, errors included, ends the attempt, and the code is only logged.
                    try {
                        OutputStream out = conn.getOutputStream();
                        out.write(body.toString().getBytes("UTF-8"));
                        out.close();
                        code = conn.getResponseCode();
                    } finally {
                        conn.disconnect();
                    }
                    if (cfg.logEnabled) {
                        KeyboardLog.logInfo(TAG, "event " + body + " -> " + code);
                    }
                } catch (Exception e) {
                    // A failed post is logged and lost; there is no retry.
                    KeyboardLog.logDebugTagged(TAG, "event not sent: " + e);
                }
            }
        });
    }

    public static void reportOptimizerStart(Context context) {
        reportEventWithContext(context, "optimizer_start", new JSONObject());
    }

    public static void reportOptimizerAlive(Context context) {
        reportEventWithContext(context, "optimizer_alive", new JSONObject());
    }

    /**
     * Sends {"name": name}; if that cannot be built, nothing is reported.
     */
    public static void reportValue(Context context, String key, String name) {
        JSONObject data = new JSONObject();
        try {
            data.put("name", name);
        } catch (JSONException e) {
            return;
        }
        reportEventWithContext(context, key, data);
    }

    /**
     * The stats and config address: the preference key_server_config_url when it is set (it points
     * both at another server, e.g. one on this machine), else the address given to init.
     */
    private static String baseUrl(ServerConfigBuilder cfg, String given) {
        // Without a context the given address is used, and otherwise it serves as the preference's
        // default.
        return cfg.context == null ? given : MultiProcessPrefs.getString(cfg.context, KEY_SERVER_URL, given);
    }

    private static void fetchConfig(final String key) {
        final ServerConfigBuilder cfg = config;
        if (cfg == null || TextUtils.isEmpty(cfg.fkeyUrl)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String value;
                try {
                    // The key is form-encoded, so "a b" requests /config/a+b.
                    HttpURLConnection conn = open(baseUrl(cfg, cfg.fkeyUrl) + "/config/" + URLEncoder.encode(key, "UTF-8"));
                    // On any non-200 status, listeners are not called and the previous value
                    // stands.
                    if (conn.getResponseCode() != 200) {
                        conn.disconnect();
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    int n;
                    try {
                        // Copies until read returns -1; an empty body yields an empty string
                        // value.
                        while ((n = in.read(b)) > 0) {
                            buf.write(b, 0, n);
                        }
                    } finally {
                        in.close();
                        conn.disconnect();
                    }
                    value = buf.toString("UTF-8");
                } catch (Exception e) {
                    KeyboardLog.logDebugTagged(TAG, "config " + key + " not fetched: " + e);
                    return;
                }
                // Listeners run on the main thread, each on a copy of the key's list taken under
                // the lock.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        List<ConfigChangeListener> list;
                        synchronized (listeners) {
                            List<ConfigChangeListener> registered = listeners.get(key);
                            list = registered == null ? null : new ArrayList<>(registered);
                        }
                        if (list != null) {
                            for (ConfigChangeListener l : list) {
                                l.onConfigChanged(key, value);
                            }
                        }
                    }
                });
            }
        });
    }

    private static HttpURLConnection open(String url) throws java.io.IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        // Caching is off, so every fetch reaches the server.
        conn.setUseCaches(false);
        return conn;
    }
}
