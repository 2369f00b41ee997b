/*
 * Application entry point. onCreate sets the static instance and starts crash reporting, then uses
 * InitStateChecker to skip everything else once set-up has been marked done. Main-process-only
 * work configures server endpoints, the skin engine and a background report. Every process past
 * the check also initializes networking helpers, IMEManager, the Fresco image pipeline, broadcast
 * receivers, analytics, ads, auth and Realm. It then tracks live activities in the static
 * activityStack, which finishAllActivities walks. attachBaseContext runs before onCreate and
 * onConfigurationChanged forwards later changes to IMEManager.
 */
package com.baidu.simeji;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.simeji.settings.guide.ImeValidSuccessReceiver;
import com.baidu.simeji.ui.theme.PackageChangeReceiver;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.keyboard.lezhuan.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;

import app.theme.AdSdkManager;
import app.theme.AnalyticsInitializer;
import app.theme.AppEnv;
import app.theme.AuthManager;
import app.theme.BaseContextInitializer;
import app.theme.DownloadManager;
import app.theme.ForegroundTracker;
import app.theme.HeadsetStateMonitor;
import app.theme.HttpClientConfig;
import app.theme.InitStateChecker;
import app.theme.KeyboardLog;
import app.theme.NetConfigProvider;
import app.theme.ProcessUtils;
import app.theme.ProviderRegistry;
import app.theme.ReportAlarmScheduler;
import app.theme.RequestConfig;
import io.realm.Realm;
import app.theme.ServerConfig;
import app.theme.SkinInitializer;
import app.theme.StatsReportHelper;
import app.theme.StorageUtil;
import app.theme.TaskExecutor;
import app.theme.TestConfig;
import app.theme.ThemeLoaderRegistry;
import app.theme.VolleyHelper;

public class SimejiApplication extends Application {

    /**
     * Assigned in onCreate after the resource check. It stays null before then, or if the process
     * kills itself.
     */
    private static SimejiApplication instance;

    /**
     * Stays null until registerActivityCallbacks runs, which does not happen when onCreate returns
     * early.
     */
    public static LinkedList<Activity> activityStack;

    public static SimejiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With no resources, the process kills itself rather than continuing.
        if (getResources() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        instance = this;

        // Crash reporting starts before the initialized check, so it is active even when the rest
        // of onCreate is skipped.
        initCrashReport();

        //检查是否首次初始化，跳过重复初始化
        if (InitStateChecker.isInitialized((Context) this)) {
            return;
        }
        //标记为已初始化（保证在整个生命周期仅调用一次）
        InitStateChecker.markInitialized(this);

        if (TestConfig.testMode) {
        }

        // ServerConfig and the skin engine are set up only in the main process. Test mode switches
        // env to "test" and the key URL to the test host.
        if (ProcessUtils.isMainProcess(this, null)) {

            // init ServerConfig
            final ServerConfig.ServerConfigBuilder builder = new ServerConfig.ServerConfigBuilder();
            builder.context = getApplicationContext();
            builder.debuggable = false;
            builder.env = TestConfig.testMode ? "test" : "prod";
            builder.fkeyUrl = TestConfig.testMode ? " http://203.0.113.10:8201" : "http://keys.example";
            builder.rApiUrl = "https://api.example";
            builder.cacheEnabled = false;
            builder.logEnabled = false;
            ServerConfig.init(builder);

            // init SkinEngineSdk
            SkinInitializer.initSkin(getApplicationContext());
        }

        // util
        VolleyHelper.init(this);

        // init IMEManager
        IMEManager.getInstance().init(this);

        // Runs after IMEManager.init, whose initNetwork sets up DownloadManager, because the
        // pipeline below reuses DownloadManager.getClient().
        initImageLoader();

        // watcher
        ForegroundTracker.registerLifecycle();

        // receiver
        registerPackageReceiver();
        // This receiver is registered only where ProcessUtils.isMainProcess(this, "skin") is true.
        // The package receiver above is registered in every process that passes the initialized
        // check.
        registerImeValidReceiver();

        ReportAlarmScheduler.scheduleAlarms(this);

        // register headset
        HeadsetStateMonitor.getInstance().register(this);

        // init AppEnv
        AppEnv.init(this, "http://service.example/", false, R.drawable.keyboard_icon, R.string.simeji_keyboard);

        AnalyticsInitializer.init(this);

        // init AdSdkManager
        AdSdkManager.init(this);

        // init AuthManager
        AuthManager.getInstance().init(getApplicationContext(), "YOUR_PRODUCT_ID", "YOUR_APP_SECRET");

        // init Realm
        Realm.init(this);

        // init ActivityStack
        registerActivityCallbacks();

        // 屏蔽访问隐藏API的警告
        bypassHiddenApiWarning();

        // startBackgroundService
        if (ProcessUtils.isMainProcess(this, null)) {
            startBackgroundService();
        }
    }

    private void startBackgroundService() {
        StatsReportHelper.reportOptimizerAlive(getApplicationContext());
    }

    /**
     * Activities are added when created and removed when destroyed. The list therefore holds each
     * activity of this process created after registration and not yet destroyed. Only these two
     * callbacks do anything.
     */
    private void registerActivityCallbacks() {
        activityStack = new LinkedList<>();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                KeyboardLog.logDebugTagged("SimejiApplication", "onActivityCreated: " + activity.getLocalClassName());
                activityStack.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                KeyboardLog.logDebugTagged("SimejiApplication", "onActivityDestroyed: " + activity.getLocalClassName());
                activityStack.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        });
    }



    /**
     * Enables crash uploads only where the process name equals the package name, or when the name
     * could not be read. For example, ":skin" appended to the package name gives false. Test mode
     * turns on the library's debug flag.
     */
    private void initCrashReport() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        boolean isDebug = TestConfig.testMode;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", isDebug, strategy);
    }

    private void initImageLoader() {
        // The request config built here is used only for the network fetcher below. That fetcher
        // derives its OkHttp client from DownloadManager's client with this configuration applied.
        RequestConfig.RequestConfigBuilder builder = RequestConfig.builder();
        HttpClientConfig config = NetConfigProvider.getConfig();
        // Copies the shared timeouts, pool size and keep-alive into a new HttpClientConfig, with
        // TaskExecutor.CORE_POOL_SIZE as the sixth argument.
        builder.setHttpClientConfig(new HttpClientConfig(
                config.connectTimeout,
                config.readTimeout,
                config.writeTimeout,
                config.poolSize,
                config.keepAlive,
                TaskExecutor.CORE_POOL_SIZE
        ));

        // 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB). The same value serves all three
        // disk-cache limits, so low disk space does not lower the limit.
        final long maxSize = 100 * 1024 * 1024;

        // Without a native library directory (a plain JVM host such as Robolectric) SoLoader has no
        // source to set up; Fresco needs none here, as it runs without native code.
        if (getApplicationInfo().nativeLibraryDir == null) {
            SoLoader.setInTestMode();
        }
        // Buffer memory chunks and no native code: Fresco then runs on the platform decoders alone.
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory.newBuilder(this, DownloadManager.getClient())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(this)
                        .setBaseDirectoryPath(StorageUtil.getStorageFile(this, "fresco_main"))
                        .setMaxCacheSize(maxSize)
                        .setMaxCacheSizeOnLowDiskSpace(maxSize)
                        .setMaxCacheSizeOnVeryLowDiskSpace(maxSize)
                        .build())
                .setNetworkFetcher(new OkHttpNetworkFetcher(builder.build().newClient(DownloadManager.getClient())))
                .build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // BaseContextInitializer runs after the base context is attached but before onCreate, so
        // instance and everything set up in onCreate are not yet available to it.
        super.attachBaseContext(base);
        BaseContextInitializer.init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards to IMEManager, which stores this application again and resets the resources
        // configuration to defaults.
        IMEManager.getInstance().onConfigurationChanged(newConfig, this);
    }

    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // The "package" data scheme is needed for the package add, remove and replace broadcasts
        // to match the filter.
        intentFilter.addDataScheme("package");
        registerReceiver(new PackageChangeReceiver(), intentFilter);
    }

    /**
     * 设置皮肤引擎有效输入的广播
     */
    private void registerImeValidReceiver() {
        if (ProcessUtils.isMainProcess(this, "skin")) {
            IntentFilter intent = new IntentFilter();
            intent.addAction("act_success_valid_input");
            registerReceiver(new ImeValidSuccessReceiver(), intent);
        }
    }


    /**
     * Reads the first line of /proc/<pid>/cmdline. trim strips surrounding whitespace and NUL
     * padding. Any error is printed and yields null, which initCrashReport treats as an upload
     * process.
     */
    private static String getProcessName(int pid) {
        String processName = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = in.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return processName;
    }

    /**
     * Logs the class name of each tracked activity, then finishes each one. finish only requests
     * destruction, so onActivityDestroyed shrinks the list later, not during these loops.
     */
    public void finishAllActivities() {
        KeyboardLog.logDebugTagged("SimejiApplication", "容器内的Activity列表如下 ");
        for (Activity activity : activityStack) {
            KeyboardLog.logDebugTagged("SimejiApplication", activity.getLocalClassName());
        }
        for (Activity activity : activityStack) {
            if(activity != null)
                activity.finish();
        }
    }

    /**
     * 屏蔽访问隐藏API的警告
     */
    private void bypassHiddenApiWarning() {
        // The first step makes a hidden PackageParser$Package constructor accessible. The second
        // gets the current ActivityThread through currentActivityThread and sets its
        // mHiddenApiWarningShown field to true. Each step catches its own exception, so a failure
        // in the first does not skip the second.
        try {
            Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class).setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> baseDexClassLoaderClass = Class.forName("android.app.ActivityThread");
            Method parseMethod = baseDexClassLoaderClass.getDeclaredMethod("currentActivityThread");
            parseMethod.setAccessible(true);
            Object activityThread = parseMethod.invoke(null);
            Field mHiddenApiWarningShown = baseDexClassLoaderClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // Registers ThemeLoaderRegistry under "key_gallery_data" when the class is loaded, before
        // any instance exists.
        ProviderRegistry.getInstance().register("key_gallery_data", ThemeLoaderRegistry.class);
    }
}
