package app.theme;

/**
 * Result of the one-key login SDK's initialisation (1022 = ready).
 */
public interface ErrorCallback {
    void onError(int code, String result);
}
