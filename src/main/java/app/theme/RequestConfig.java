/*
 * Holds an optional HttpClientConfig, set only through RequestConfigBuilder, and newClient turns
 * it into an OkHttpClient. When no config was set, the settings come from
 * NetConfigProvider.getConfig() at the moment newClient runs.
 */
package app.theme;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Request settings for the image loader's network fetcher; newClient derives an OkHttp client
 * that follows them.
 */
public class RequestConfig {
    private final HttpClientConfig httpClientConfig;

    private RequestConfig(HttpClientConfig httpClientConfig) {
        this.httpClientConfig = httpClientConfig;
    }

    public static RequestConfigBuilder builder() {
        return new RequestConfigBuilder();
    }

    /**
     * A client sharing base's set-up (interceptors etc.) with this config's timeouts, pool and
     * parallelism.
     */
    public OkHttpClient newClient(OkHttpClient base) {
        // The fallback is read on each newClient call, not at build time, so clients built later
        // follow whatever the provider returns then.
        HttpClientConfig c = httpClientConfig != null ? httpClientConfig : NetConfigProvider.getConfig();
        // A fresh Dispatcher per client means the parallel limit is not shared with base. Both
        // limits equal maxParallel, so with maxParallel 4, all four running requests may go to one
        // host.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(c.maxParallel);
        dispatcher.setMaxRequestsPerHost(c.maxParallel);
        // newBuilder keeps base's interceptors and other set-up without changing base itself; a
        // null base starts from OkHttp defaults.
        OkHttpClient.Builder b = base != null ? base.newBuilder() : new OkHttpClient.Builder();
        // All timeouts and keepAlive are read as milliseconds. The new ConnectionPool keeps up to
        // poolSize idle connections, and its connections are not shared with base's pool.
        return b.connectTimeout(c.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(c.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(c.writeTimeout, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(c.poolSize, c.keepAlive, TimeUnit.MILLISECONDS))
                .dispatcher(dispatcher)
                .build();
    }

    public static class RequestConfigBuilder {
        private HttpClientConfig httpClientConfig;

        public RequestConfigBuilder setHttpClientConfig(HttpClientConfig httpClientConfig) {
            this.httpClientConfig = httpClientConfig;
            return this;
        }

        /**
         * Without setHttpClientConfig the config stays null, which newClient treats as the
         * provider fallback.
         */
        public RequestConfig build() {
            return new RequestConfig(httpClientConfig);
        }
    }
}
