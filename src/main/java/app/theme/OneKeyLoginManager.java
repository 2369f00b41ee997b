/*
 * Drives an authentication SDK through AuthManager and records the codes its two callbacks report.
 * init registers the callbacks first so both results are captured, then starts initialization and
 * number prefetch. isSuccess reads the recorded codes, so it stays false until both callbacks have
 * delivered code 1022. preparePage reports a page show and sets the page config with caching
 * turned off.
 */
package app.theme;

import com.baidu.simeji.SimejiApplication;

public class OneKeyLoginManager {

    private static volatile OneKeyLoginManager instance = null;

    private OneKeyLoginManager() {
    }

    /**
     * Double-checked locking; volatile ensures another thread sees a fully constructed instance.
     */
    public static OneKeyLoginManager getInstance() {
        if (instance == null) {
            synchronized (OneKeyLoginManager.class) {
                if (instance == null) {
                    instance = new OneKeyLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Written from the SDK callbacks. It stays 0 until the first callback arrives, which isSuccess
     * treats as not ready.
     */
    private int initCode;
    private String initResult;

    private int prefetchCode;
    private String prefetchResult;



    public void init() {
        registerCallbacks();
        AuthManager.getInstance().initSdk();
        AuthManager.getInstance().prefetchNumber();
    }

    public boolean isSuccess() {
        return initCode == 1022 && prefetchCode == 1022;
    }


    public void preparePage() {
        StatsReportHelper.reportShow("page_shanyan");
        AuthManager.getInstance().setConfig(LoginConfigFactory
                .createConfig(SimejiApplication.getInstance()));
        AuthManager.getInstance().setUseCache(false);
    }

    private void registerCallbacks() {
        // The error callback's code is stored as the initialization result.
        AuthManager.getInstance().setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String result) {

                KeyboardLog.logDebugTagged("lsddd", "初始化code="+code+"result=="+result);
                initCode = code;
                initResult = result;

            }
        });

        // The status callback's code is stored as the prefetch result.
        AuthManager.getInstance().setStatusCallback(new StatusCallback() {
            @Override
            public void onStatus(int code, String result) {
                KeyboardLog.logDebugTagged("lsddd", "预取号code=" + code + "result="+result);

                prefetchCode = code;
                prefetchResult = result;
            }
        });
    }

}
