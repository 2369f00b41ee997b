/*
 * Entries live under the prefix mobula_click_timestamp_prefix_ plus the caller's key. load falls
 * back to "{}", so a missing entry yields a ClickRecord with zero and null fields. clear writes
 * null under the same key.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * 读取和清除 MultiProcessPrefs 中保存的广告点击记录
 */
public class ClickTimestampStore {

    public static ClickRecord load(Context context, String key) {
        String json = MultiProcessPrefs.getString(context, "mobula_click_timestamp_prefix_" + key, "{}");
        Gson gson = new Gson();
        return gson.fromJson(json, ClickRecord.class);
    }

    public static void clear(Context context, String key) {
        MultiProcessPrefs.putString(context, "mobula_click_timestamp_prefix_" + key, null);
    }

    public static class ClickRecord {
        public long timestamp;
        public String userId;
        public String token;
        public int count;

        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        /**
         * Valid only when count is positive, timestamp is non-zero, and both token and userId are
         * non-empty; the "{}" default already fails on count alone.
         */
        public boolean isValid() {
            return count > 0 && timestamp != 0L && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId);
        }
    }
}
