package app.theme;

import com.baidu.simeji.SimejiApplication;

/**
 * The identity this install shows the task server and the H5 pages.
 */
public class DeviceInfo2 {

    public static final String KEY_TOKEN = "key_user_token";

    /**
     * The user's server token, or "" when none is stored.
     */
    public static String getStoredToken() {
        return MultiProcessPrefs.getString(SimejiApplication.getInstance(), KEY_TOKEN, "");
    }

    /**
     * A per-install id, kept in preferences and storage (MultiProcessPrefs.getUserId).
     */
    public static String getDeviceId() {
        return MultiProcessPrefs.getUserId(SimejiApplication.getInstance());
    }

    /**
     * Read by WithdrawCenterActivity as the gold-per-yuan exchange rate; nothing in the tree
     * provides that rate.
     */
    public static int getLaunchCount() {
        throw new UnsupportedOperationException("gold-per-yuan exchange rate: no source for it (DeviceInfo2.getLaunchCount)");
    }
}
