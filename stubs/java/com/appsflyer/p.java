// Stand-in for the AppsFlyer analytics SDK's obfuscated deeplink helper p (com.appsflyer), which is not served.
package com.appsflyer;

import java.util.Map;

final class p {

    /** Receives deeplink data, or a failure message. */
    interface a {
        void ˎ(Map<String, String> deeplinkData);

        void ˋ(String errorMsg);
    }
}
