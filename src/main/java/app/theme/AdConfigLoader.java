/*
 * Reads per-slot ad settings from a JSON string stored through ProcessPrefsRouter, and keeps that
 * string in step with server config. syncConfig registers a listener that stores each changed
 * server value. getConfig then parses the stored object, picks the member named after the slot and
 * maps it onto AdConfig.
 */
package app.theme;

import android.text.TextUtils;

import com.baidu.simeji.IMEManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

public class AdConfigLoader {

    public static AdConfig getConfig(String slotName) {
        String configJson = ProcessPrefsRouter.getInstance(IMEManager.app).getString("5d034a62e4b0a86c96949767", "");
        if (!TextUtils.isEmpty(configJson)) {
            // Any failure falls through to a fresh default AdConfig. Examples are malformed JSON,
            // or no member for the slot, where get returns null and toString then throws.
            try {
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(configJson);
                JsonObject configObject = jsonElement.getAsJsonObject();
                String slotConfig = configObject.get(slotName).toString();
                Gson gson = new Gson();
                AdConfig config = gson.fromJson(slotConfig, AdConfig.class);
                KeyboardLog.logDebug("数据通道解析成功:" + slotConfig);
                return config;
            } catch (Exception ignored) {
            }
        }
        KeyboardLog.logDebug("数据通道获取失败，走默认配置");
        return new AdConfig();
    }

    public static void syncConfig() {
        ServerConfig.registerListener("5d034a62e4b0a86c96949767", new ServerConfig.ConfigChangeListener() {
            @Override
            public void onConfigChanged(String key, String newValue) {
                // Writes only when the app context exists and the value differs from the stored
                // one.
                if (IMEManager.app != null && !TextUtils.equals(ProcessPrefsRouter.getInstance(IMEManager.app).getString("5d034a62e4b0a86c96949767", ""), newValue)) {
                    ProcessPrefsRouter.getInstance(IMEManager.app).putString("5d034a62e4b0a86c96949767", newValue);
                }
            }
        });
    }

    /**
     * Gson builds this through its no-arg constructor, so a key missing from the JSON keeps its
     * default: enabled, interval 0.
     */
    public static class AdConfig {
        @SerializedName("switch")
        public boolean enabled = true;
        @SerializedName("interval")
        public int showInterval = 0;  // 广告尝试加载间隔 0:确保每次都尝试加载广告

        public static AdConfig DEFAULT = new AdConfig();
    }
}
