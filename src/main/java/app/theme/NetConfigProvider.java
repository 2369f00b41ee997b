package app.theme;

/**
 * Default HTTP client settings: OkHttp's own defaults (10 s timeouts, a pool of 5 idle
 * connections kept 5 minutes, 64 parallel requests).
 */
public class NetConfigProvider {

    public static HttpClientConfig getConfig() {
        return new HttpClientConfig(10 * 1000, 10 * 1000, 10 * 1000, 5, 5 * 60 * 1000L, 64);
    }
}
