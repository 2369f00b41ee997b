// Stand-in for the ShanYan (Chuanglan) one-key login SDK entry point (com.chuanglan.shanyan_sdk), which is not served.
// One-key login is never available here: initialisation and number prefetch both answer 1023 (failed),
// so callers fall back to SMS binding.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.tool.AuthUiConfig;
import com.chuanglan.shanyan_sdk.tool.ConfigManager;

public final class OneKeyLoginManager {

    public static final int CODE_FAILED = 1023;
    private static final String UNAVAILABLE = "one-key login unavailable (carrier SDK stand-in)";

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, final InitListener listener) {
        this.context = context.getApplicationContext();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.getInitStatus(CODE_FAILED, UNAVAILABLE);
                }
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.getPhoneInfoStatus(CODE_FAILED, UNAVAILABLE);
                }
            }
        });
    }

    public void setAuthThemeConfig(AuthUiConfig config) {
        ConfigManager.getInstance(context).setConfig(config);
    }

    /**
     * No auth page is ever opened, so there is nothing to close.
     */
    public void finishAuthActivity() {
    }
}
