package app.theme;

import com.baidu.simeji.SimejiApplication;

/**
 * The user's state kept in preferences: the last rewarded video time, the ban flag and the bound
 * phone.
 */
public class UserManager {

    private static final String KEY_LAST_REWARD_TIME = "key_user_last_reward_time";
    private static final String KEY_BANNED = "key_user_banned";
    private static final String KEY_PHONE = "key_user_phone";

    /**
     * An SystemClock.elapsedRealtime value, 0 when unset.
     */
    public static long getLastRewardTime() {
        return MultiProcessPrefs.getLong(SimejiApplication.getInstance(), KEY_LAST_REWARD_TIME, 0L);
    }

    public static void setLastRewardTime(long time) {
        MultiProcessPrefs.putLong(SimejiApplication.getInstance(), KEY_LAST_REWARD_TIME, time);
    }

    public static boolean isBanned() {
        return MultiProcessPrefs.getBoolean(SimejiApplication.getInstance(), KEY_BANNED, false);
    }

    public static void setBanned(boolean banned) {
        MultiProcessPrefs.putBoolean(SimejiApplication.getInstance(), KEY_BANNED, banned);
    }

    /**
     * The bound phone number, "" when none is stored.
     */
    public static String getPhone() {
        return MultiProcessPrefs.getString(SimejiApplication.getInstance(), KEY_PHONE, "");
    }

    public static void setPhone(String phone) {
        MultiProcessPrefs.putString(SimejiApplication.getInstance(), KEY_PHONE, phone);
    }
}
