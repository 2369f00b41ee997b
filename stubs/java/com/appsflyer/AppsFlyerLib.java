// Stand-in for the AppsFlyer analytics SDK's AppsFlyerLib (com.appsflyer), which is not served.
// Only what the SDK fragment AppsFlyerLib$1.java refers to. No anonymous classes here: the name
// AppsFlyerLib$1 belongs to that fragment.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    /** The app's conversion listener, null when none is registered. */
    static AppsFlyerConversionListener ͺ;

    /** Saves one value in the SDK's preferences. */
    static void access$5000(Context context, String key, String value) {
        context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Hands deeplink attribution data to the conversion listener. */
    static void access$5400(Map<String, String> data) {
        if (ͺ != null) {
            ͺ.onAppOpenAttribution(data);
        }
    }
}
