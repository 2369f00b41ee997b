package app.theme;

/**
 * HTTP client settings: timeouts and keep-alive in milliseconds, the idle-connection pool size and
 * the number of requests run in parallel.
 */
public class HttpClientConfig {
    public final int connectTimeout;
    public final int readTimeout;
    public final int writeTimeout;
    public final int poolSize;
    public final long keepAlive;
    public final int maxParallel;

    public HttpClientConfig(int connectTimeout, int readTimeout, int writeTimeout, int poolSize,
                            long keepAlive, int maxParallel) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.poolSize = poolSize;
        this.keepAlive = keepAlive;
        this.maxParallel = maxParallel;
    }
}
