package app.theme;

/**
 * Result of the one-key login page: code 1000 with the login JSON, other codes with a message.
 */
public interface ResultCallback {
    void onResult(int code, String msg);
}
