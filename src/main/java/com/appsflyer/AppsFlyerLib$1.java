/*
 * Merges incoming deep-link data into a shared conversion map, passes the map as JSON with the key
 * "deeplinkAttribution" to AppsFlyerLib.access$5000 while the weakly held context is still alive,
 * and then hands the map to AppsFlyerLib.access$5400. On failure it passes the unchanged map the
 * same way and forwards the error message to onAttributionFailure on AppsFlyerLib.ͺ.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements p.a {
    private AppsFlyerLib appsFlyerLib;

    private Map conversionData;

    private WeakReference contextRef;

    AppsFlyerLib$1(AppsFlyerLib appsFlyerLibRef, Map convDataRef, WeakReference contextRef) {
        this.appsFlyerLib = appsFlyerLibRef;
        this.conversionData = convDataRef;
        this.contextRef = contextRef;
    }

    @Override
    public final void ˎ(Map<String, String> deeplinkData) {
        Iterator iterator = deeplinkData.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            this.conversionData.put(key, deeplinkData.get(key));
        }
        this.cacheDeeplinkAttribution(this.conversionData);
        AppsFlyerLib.access$5400(this.conversionData);
    }

    @Override
    public final void ˋ(String errorMsg) {
        // When ͺ is null nothing happens at all, not even the JSON step.
        if (AppsFlyerLib.ͺ != null) {
            this.cacheDeeplinkAttribution(this.conversionData);
            AppsFlyerLib.ͺ.onAttributionFailure(errorMsg);
        }
    }

    private void cacheDeeplinkAttribution(Map params) {
        // If the context has already been collected, the JSON step is skipped silently.
        if (this.contextRef.get() != null) {
            String paramsData = new JSONObject(params).toString();
            AppsFlyerLib.access$5000((Context) this.contextRef.get(), "deeplinkAttribution", paramsData);
        }
    }
}
