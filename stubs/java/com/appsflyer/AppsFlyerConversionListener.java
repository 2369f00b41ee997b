// Stand-in for the AppsFlyer analytics SDK's AppsFlyerConversionListener (com.appsflyer), which is not served.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
