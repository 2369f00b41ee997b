// Stand-in for the ByteDance Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served.
// Only the members the app calls, plus setLoadFailure for tests. Every load answers with a blank ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static TTAdManager adManager;
    private static volatile boolean failLoads;

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        if (adManager == null) {
            adManager = new TTAdManager(context.getApplicationContext(), config);
        }
        return adManager;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    /**
     * For tests: while true, every load reports onError instead of an ad.
     */
    public static void setLoadFailure(boolean fail) {
        failLoads = fail;
    }

    static boolean isLoadFailure() {
        return failLoads;
    }
}
