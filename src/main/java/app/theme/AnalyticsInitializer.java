package app.theme;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Creates the WeChat OpenSDK API at start-up and registers the app with WeChat; getWxApi hands the
 * same instance to the WeChat binding screen.
 */
public class AnalyticsInitializer {

    /** WeChat open-platform app id of this app (placeholder, like the other SDK ids). */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static IWXAPI wxApi;

    public static void init(Application application) {
        wxApi = WXAPIFactory.createWXAPI(application, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }
}
