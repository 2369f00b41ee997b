package app.theme;

/**
 * Addresses of the one-key login SDK's report servers. They are not known here, so they stay
 * empty and HttpClient reports such posts as failed.
 */
public class ServerEnv {
    public static String loginReportUrl = "";
    public static String fullReportUrl = "";
}
