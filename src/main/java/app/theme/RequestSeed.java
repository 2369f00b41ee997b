package app.theme;

import java.util.UUID;

/**
 * Per-request random and time values of the signed login reports.
 */
public class RequestSeed {

    public static String getRandoms() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Epoch milliseconds as text.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
