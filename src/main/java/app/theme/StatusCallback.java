package app.theme;

/**
 * Result of the one-key login SDK's number prefetch (1022 = ready).
 */
public interface StatusCallback {
    void onStatus(int code, String result);
}
