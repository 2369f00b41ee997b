package app.theme;

import com.baidu.simeji.SimejiApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's state kept in preferences: the last rewarded video time, the ban flag and the bound
 * phone.
 */
public class UserManager {

    private static final String KEY_LAST_REWARD_TIME = "key_user_last_reward_time";
    private static final String KEY_BANNED = "key_user_banned";
    private static final String KEY_PHONE = "key_user_phone";
    private static final int CODE_UNKNOWN_TOKEN = 1002;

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

    /**
     * Asks the server for this install's user (GET api/v1/user) and keeps its token, which the
     * later requests and the keyboard's coin strip need, and the gold-per-yuan rate of
     * withdrawals (TaskServerIdentity). A failed request keeps what is stored, but a token the
     * server no longer knows is dropped and the login goes again, once, by the device id alone.
     */
    public static void login() {
        login(true);
    }

    private static void login(final boolean retry) {
        ApiClient.createService(UserAccountApi.class).login().enqueue(new Callback<TaskMainResponse>() {
            @Override
            public void onResponse(Call<TaskMainResponse> call, Response<TaskMainResponse> response) {
                if (response.body() != null && response.body().result != null) {
                    TaskMainResponse.TaskMainBean user = response.body().result;
                    MultiProcessPrefs.putString(SimejiApplication.getInstance(), TaskServerIdentity.KEY_TOKEN, user.token);
                    MultiProcessPrefs.putInt(SimejiApplication.getInstance(), TaskServerIdentity.KEY_GOLD_PER_YUAN, user.goldPerYuan);
                } else if (retry && response.body() != null && response.body().getErrorCode() == CODE_UNKNOWN_TOKEN) {
                    MultiProcessPrefs.putString(SimejiApplication.getInstance(), TaskServerIdentity.KEY_TOKEN, "");
                    login(false);
                }
            }

            @Override
            public void onFailure(Call<TaskMainResponse> call, Throwable t) {
            }
        });
    }
}
