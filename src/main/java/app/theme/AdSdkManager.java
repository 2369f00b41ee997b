/*
 * Initializes the ad SDK once per process with a fixed configuration and hands out its manager
 * afterwards. init goes through initSdk, which calls TTAdSdk.init only while the static
 * initialized flag is false and then sets it. getAdManager throws until that has happened, so init
 * must run before any getAdManager call.
 */
package app.theme;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class AdSdkManager {

    /**
     * Static, so the whole process shares it, and nothing here ever sets it back to false.
     */
    private static boolean initialized = false;

    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        initSdk(context);
    }

    private static void initSdk(Context context) {
        if (!initialized) {
            TTAdSdk.init(context, buildConfig(context));
            initialized = true;
        }
    }

    /**
     * Builds the configuration passed to TTAdSdk.init; the app id is the string form of
     * BaseAdLoader.defaultSlotId.
     */
    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(String.valueOf(BaseAdLoader.defaultSlotId))
                .useTextureView(true) //使用TextureView控件播放视频
                .appName("com.keyboard.lezhuan")
                .titleBarTheme(-1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false) //关闭调试日志
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build();
    }

    public static void fillAd(Activity activity) {

    }
}
