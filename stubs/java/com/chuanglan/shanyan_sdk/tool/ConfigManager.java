// Stand-in for the ShanYan (Chuanglan) one-key login SDK's auth-page config holder (com.chuanglan.shanyan_sdk), which is not served.
package com.chuanglan.shanyan_sdk.tool;

import android.content.Context;

public final class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();
    private AuthUiConfig config;

    private ConfigManager() {
    }

    public static ConfigManager getInstance(Context context) {
        return INSTANCE;
    }

    public AuthUiConfig getConfig() {
        return config;
    }

    public void setConfig(AuthUiConfig config) {
        this.config = config;
    }
}
