package app.theme;

import com.baidu.simeji.SimejiApplication;

/**
 * The identity this install shows the task server and the H5 pages.
 */
public class TaskServerIdentity {

    public static final String KEY_TOKEN = "key_user_token";
    public static final String KEY_GOLD_PER_YUAN = "key_gold_per_yuan";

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
     * Read by WithdrawCenterActivity as the gold-per-yuan exchange rate: the rate of the last user
     * answer (UserManager.login), 0 before the first one.
     */
    public static int getGoldPerYuan() {
        return MultiProcessPrefs.getInt(SimejiApplication.getInstance(), KEY_GOLD_PER_YUAN, 0);
    }
}
