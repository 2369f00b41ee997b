/*
 * Holds process-wide keyboard start-up logic in a lazily created singleton. Its init(Application)
 * stores the application in the static app field that later methods read, so init must run before
 * needIMEGuide, getUser or the theme-binding helpers. init sets up threading, networking and the
 * stored user record. In the main process it also clears temporary storage, runs version-upgrade
 * migrations of preferences, checks other keyboard apps and starts the alive manager. A separate
 * static path queries installed theme packages in the background and keeps a bound service
 * connection to each one, binding again whenever a connection drops.
 */
package com.baidu.simeji;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.baidu.simeji.annotations.NoProguard;
import com.baidu.simeji.settings.guide.GuidingForUserActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.theme.AliveManager;
import app.theme.ChainInterceptor;
import app.theme.DefaultPrefs;
import app.theme.DictionaryUtils;
import app.theme.DownloadManager;
import app.theme.EmojiDataProvider;
import app.theme.ExclusiveHelper;
import app.theme.FileSystemUtils;
import app.theme.InputMethodUtils;
import app.theme.InputViewController;
import app.theme.InstalledPackages;
import app.theme.KeyboardLog;
import app.theme.MainProcessPrefs;
import app.theme.MultiProcessPrefs;
import app.theme.PluginThemeItem;
import app.theme.ProcessUtils;
import app.theme.StorageUtil;
import app.theme.TaskExecutor;
import app.theme.TestConfig;
import app.theme.ThreadManager;
import app.theme.TimeTracker;
import app.theme.UserSettings;
import bolts.Continuation;
import bolts.Task;

@NoProguard
public class IMEManager {

    // maintain a singleton object of IMEManager

    public static final String TAG = IMEManager.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    public static volatile IMEManager instance = null;

    private static final String EXTRA_ENTRY = "extra_entry";

    /**
     * The body is empty, so calls to it have no effect.
     */
    public static void watch(Object object) {
    }

    /**
     * Set by init and onConfigurationChanged. It is null until init runs, and needIMEGuide and
     * damonThemeApp dereference it.
     */
    public static Application app;

    /**
     * Returns null until init has called initUser.
     */
    public UserInfo getUser() {
        return mUser;
    }

    /**
     * A snapshot of the install record, built once per process from the stored install version
     * code.
     */
    public class UserInfo {
        public final UserSettings keyboardConfig;

        private boolean isCurrentVersion = false;

        private int versionCode;

        public UserInfo(int versionCode) {
            // isCurrentVersion is true only when the stored install version equals 2826, the code
            // this class records as the current version. For example, a stored 2800 gives false.
            isCurrentVersion = (versionCode == 2826);
            this.versionCode = versionCode;
            keyboardConfig = new UserSettings();
            // The number-row flag defaults to false when the key has never been written.
            keyboardConfig.setNumberRowEnabled(MultiProcessPrefs.getBoolean(app, "key_number_row_enabled", false));
        }

        private boolean hasChanged = false;
    }

    /**
     * The unsynchronized first check avoids locking once the instance exists. The second check
     * inside the lock stops two racing threads from both constructing one.
     */
    public static IMEManager getInstance() {
        if (instance == null) {
            synchronized (IMEManager.class) {
                if (instance == null) {
                    instance = new IMEManager();
                }
            }
        }
        return instance;
    }

    private IMEManager() {
    }

    /**
     * Must be called with a non-null Application before other instance methods. A repeated call
     * replaces app and reruns the remaining steps under their own guards, except initUser, which
     * keeps the first UserInfo.
     */
    public void init(Application ctx) {
        app = ctx;

        ThreadManager.init();

        // In test mode the whole of init is timed under "AppStart" and tagged with the process
        // name. The matching endTimer comes after the main-process work.
        if (TestConfig.testMode) {
            Bundle bundle = new Bundle();
            bundle.putString("Process", ProcessUtils.getProcessName(app));
            TimeTracker.startTimer("AppStart", bundle);
        }

        if (TestConfig.testMode) {
            KeyboardLog.logDebugTagged("AppStart", ProcessUtils.getProcessName(app));
            triggerUserManagerGet();
        }

        // Timing stays enabled only in test mode.
        TimeTracker.enabled = TestConfig.testMode;
        ConnectivityManager mConnect = (ConnectivityManager) app.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // DownloadManager is set up only once per process, so a repeated init leaves the existing
        // configuration in place.
        if (!DownloadManager.isReady()) {
            initNetwork();
        }

        // initUser runs before initMainProcess, so UserInfo reads the install version code stored
        // by an earlier run. On a first install the key is absent and the default 2826 applies,
        // the same value initMainProcess writes afterwards.
        initUser();

        // Storage cleanup, migrations and the keep-alive calls run only in the main process. Other
        // processes of the app get only the shared set-up above.
        if (ProcessUtils.isMainProcess(app, null)) {
            cleanStorageIfNecessary();
            initMainProcess();
            ExclusiveHelper.checkOtherKeyboardApps(app);
            AliveManager.getInstance().wakeUp(app);
            AliveManager.getInstance().startTick();
        }

        if (TestConfig.testMode) {
            Bundle bundle = new Bundle();
            bundle.putString("Process", ProcessUtils.getProcessName(app));
            TimeTracker.endTimer("AppStart", bundle);
        }

        // Replaces the resources' configuration with a freshly defaulted Configuration object.
        // onConfigurationChanged repeats this on every change.
        Resources resources = app.getResources();
        if (resources != null) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    private UserInfo mUser;

    /**
     * Builds mUser lazily once. Later calls keep the first record even if the stored version code
     * changes.
     */
    private void initUser() {
        if (mUser == null) {
            mUser = new UserInfo(MultiProcessPrefs.getInt(app, "key_install_version_code", 2826));
        }
    }

    /**
     * A null ctx leaves app unchanged and skips the reset. newConfig itself is not read.
     */
    public void onConfigurationChanged(Configuration newConfig, Application ctx) {
        if (ctx != null) {
            app = ctx;
            Resources resources = app.getResources();
            if (resources != null) {
                Configuration configuration = new Configuration();
                configuration.setToDefaults();
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
    }

    /**
     * Reflectively calls the static UserManager.get(Context), and only in test mode. Any failure,
     * including a missing method, is only logged.
     */
    private void triggerUserManagerGet() {
        try {
            Class cls = Class.forName("android.os.UserManager");
            Method m = cls.getMethod("get", Context.class);
            m.setAccessible(true);
            m.invoke(cls, app);
        } catch (Exception e) {
            KeyboardLog.logDebugWithThrowable(TAG, "triggerUserManagerGet", e);
        }
    }

    /**
     * info is the previously recorded version code and version is the current one. The true path
     * also resets default MD5s and is taken only when crossing 2370. For example, info 2300 with
     * version 2826 takes it, and so does info 0 on a fresh install, since 0 <= 2370. Info 2500
     * takes the false path.
     */
    private void initDictionary(int info, int version) {
        if (info <= 2370 && version > 2370) {
            DictionaryUtils.installBundledDicts(true);
            DictionaryUtils.setDefaultMd5s();
        } else {
            DictionaryUtils.installBundledDicts(false);
        }
    }

    /**
     * Configures the download client with the user id from MultiProcessPrefs, a "traffic"
     * directory and version code 2826. It then registers a ChainInterceptor bound to app.
     */
    private void initNetwork() {
        DownloadManager.DownloadConfig config = new DownloadManager.DownloadConfig();
        config.context = app;
        config.productId = MultiProcessPrefs.getUserId(app);
        config.dirName = "traffic";
        config.debug = TestConfig.testMode;
        config.appVersionCode = 2826;

        DownloadManager.init(config, new ChainInterceptor(app));
    }

    /**
     * Compares the version code recorded by the previous run with 2826. A value of 0 means no
     * record exists (first install) and seeds the defaults below. Any lower value makes the
     * upgrade branch write the update time and the new stored code.
     */
    private void initMainProcess() {
        int prevVersionCode = DefaultPrefs.getPrevVersionCode(app);

        if (prevVersionCode == 0) {
            //首次安装
            MultiProcessPrefs.putBoolean(app, "key_is_keyboard_guide_dialog_show", false);
            MultiProcessPrefs.putBoolean(app, "key_is_container_guide_dialog_show", false);

            //记录安装版本号，安装时间
            MultiProcessPrefs.putInt(app, "key_install_version_code", 2826);
            MultiProcessPrefs.putLong(app, "key_install_time", (System.currentTimeMillis()));
            MultiProcessPrefs.putLong(app, "key_keyboard_guide_dialog_time", System.currentTimeMillis());
            MultiProcessPrefs.putLong(app, "key_container_guide_dialog_time", System.currentTimeMillis());

            //初始化最近使用的emoji
            DefaultPrefs.putString4(app, "key_recently_emoji", "\uD83D\uDE02:::❤:::\uD83D\uDE0D:::\uD83D\uDE18:::\uD83D\uDE2D" +
                    ":::\uD83D\uDC95:::\uD83D\uDE01:::\uD83D\uDE0A:::\uD83D\uDCAF:::\uD83D\uDC4C:::✌:::\uD83D\uDC80:::\uD83D\uDC98:::\uD83D\uDE22");
            MultiProcessPrefs.putBoolean(app, "key_multi_settings_update", true);
            MultiProcessPrefs.putBoolean(app, "key_show_memes", false);
        }

        // Copied before setPrevVersionCode below overwrites the stored value.
        int oldVersionCode = prevVersionCode;
        initDictionary(oldVersionCode, 2826);

        // Also true for a first install (0), so the update time and stored version are written
        // then too. The migrations are fenced by prevVersionCode > 0 and apply only to upgrades. A
        // previous code of 2826 or higher writes nothing here.
        if (2826 > prevVersionCode) {
            //记录版本更新时间
            MultiProcessPrefs.putLong(app, "key_update_time",
                    System.currentTimeMillis());
            DefaultPrefs.setPrevVersionName(app, "1.0.0");
            DefaultPrefs.setPrevVersionCode(app, 2826);
            if (prevVersionCode > 0) {
                if (!MultiProcessPrefs.getBoolean(app, "key_had_keyboard_guide_dialog_show", false)) {
                    // If the guide was never shown, its timestamp is set to 24 * 3600 * 1000 =
                    // 86,400,000 ms (one day) before now.
                    MultiProcessPrefs.putLong(app, "key_keyboard_guide_dialog_time",
                            System.currentTimeMillis() - 24 * 3600 * 1000);
                }
                if (!MultiProcessPrefs.getBoolean(app, "key_had_container_guide_dialog_show", false)) {
                    MultiProcessPrefs.putLong(app, "key_container_guide_dialog_time",
                            System.currentTimeMillis() - 24 * 3600 * 1000);
                }

                MultiProcessPrefs.putInt(app, "key_prev_version_code_new",
                        prevVersionCode);
                MultiProcessPrefs.putBoolean(app, "key_first_pick_keyboard", false);

                // The migrations are cumulative. An upgrade from 30 runs the imoji deletion and
                // the 96, 104 and 135 steps. An upgrade from 120 runs only the 135 step.
                if (prevVersionCode <= 34) {
                    FileSystemUtils.deleteRecursive(StorageUtil.getStorageFile(app, "imoji"));
                }

                if (prevVersionCode < 96) {
                    // Copies both values from MultiProcessPrefs into MainProcessPrefs, using true
                    // and 0 when they were never stored.
                    MainProcessPrefs.putBoolean3(app, "key_keyboard_control_aa_red_point",
                            MultiProcessPrefs.getBoolean(app, "key_keyboard_control_aa_red_point", true));
                    MainProcessPrefs.putInt3(app, "key_emoji_menu_dialog_state",
                            MultiProcessPrefs.getInt(app, "key_emoji_menu_dialog_state", 0));
                }
                if (prevVersionCode < 104) {
                    DefaultPrefs.putLong4(app, "key_cache_emoji_ranking_data_time", 0L);
                }

                // the themes blue, technical and default are reset to white
                if (prevVersionCode < 135) {
                    // Each of the three listed theme ids becomes "white". Any other id is left
                    // alone, and so is a missing key, which reads as "white".
                    String currentTheme = MultiProcessPrefs.getString(app, "key_current_theme_id", "white");
                    if ("blue".equals(currentTheme)) {
                        MultiProcessPrefs.putString(app, "key_current_theme_id", "white");
                    } else if ("technical".equals(currentTheme)) {
                        MultiProcessPrefs.putString(app, "key_current_theme_id", "white");
                    } else if ("default".equals(currentTheme)) {
                        MultiProcessPrefs.putString(app, "key_current_theme_id", "white");
                    }
                }
            }
        }
        // Runs on every main-process init, whether it is a first install, an upgrade or neither.
        EmojiDataProvider.getInstance().initAsync(app);
    }

    /**
     * Deletes the "tmp" storage directory on the TaskExecutor, so init returns before the deletion
     * finishes.
     */
    private void cleanStorageIfNecessary() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File tmpDir = StorageUtil.getStorageFile(app, "tmp");
                FileSystemUtils.deleteRecursive(tmpDir);
            }
        });
    }

    /**
     * Returns true only when the IME status from InputMethodUtils is not 2 and
     * "key_had_keyboard_selected" is unset. Either condition alone suppresses the guide.
     */
    public boolean needIMEGuide() {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);

        boolean had_selected = MultiProcessPrefs.getBoolean(app, "key_had_keyboard_selected", false);
        boolean had_enabled = InputMethodUtils.getImeStatus(app, imm) == 2;

        return !had_enabled && !had_selected;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the guide. CLEAR_TOP brings an
     * existing guide instance forward by clearing the activities above it. The entry value travels
     * under "extra_entry".
     */
    public void startIMEGuide(Context context, int entry) {
        Intent intent = new Intent(context, GuidingForUserActivity.class);
        intent.putExtra(EXTRA_ENTRY, entry);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        context.startActivity(intent);
    }

    /**
     * Hides the keyboard window first when InputViewController has a current input service. The
     * intent is started either way.
     */
    public static void startActivityAndHideKeyboard(Context context, Intent intent) {
        SimejiIME inputMethodService = InputViewController.getInstance().getIme();
        if (inputMethodService != null) {
            inputMethodService.hideKeyboardWindow();
        }
        context.startActivity(intent);
    }

    /**
     * Package names that currently have a live connection. Both the service callbacks and the
     * continuation below touch it on the main thread.
     */
    private static List<String> mDamonThemeApps = new ArrayList<>();

    /**
     * 守护所有已经安装的其他主题apk
     */
    public static void damonThemeApps() {
        // The package scan runs on a background thread, and the binding step continues on
        // Task.UI_THREAD_EXECUTOR.
        Task.callInBackground(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                return queryThemeApps();
            }

            public List<String> queryThemeApps() {
                List<String> thems = new ArrayList<>();
                // Relies on SimejiApplication.getInstance() having been set by its onCreate. A
                // null package list yields an empty result.
                List<PackageInfo> plist = InstalledPackages.getCachedPackages(SimejiApplication.getInstance().getPackageManager());
                if (plist != null) {
                    for (PackageInfo pi : plist) {
                        boolean isTheme = PluginThemeItem.isThemePackage(SimejiApplication.getInstance(), pi.packageName);
                        if (isTheme) {
                            thems.add(pi.packageName);
                        }
                    }
                }
                return thems;
            }
        }).continueWith(new Continuation<List<String>, Void>() {

            @Override
            public Void then(Task<List<String>> task) {
                List<String> thems = task.getResult();
                // Packages already in mDamonThemeApps are skipped, so a repeated call binds only
                // theme apps that are not yet connected.
                for (String pkg : thems) {
                    if (!mDamonThemeApps.contains(pkg)) {
                        damonThemeApp(pkg);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Binds to the action "<pkg>.action.THEME_APP_DAMON" restricted to that package, with
     * BIND_AUTO_CREATE. The package is added to the list on connect. On disconnect it is removed,
     * the connection is unbound and damonThemeApp is called again with a fresh connection.
     */
    private static void damonThemeApp(final String pkg) {
        ServiceConnection sc = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mDamonThemeApps.add(pkg);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mDamonThemeApps.remove(pkg);
                app.unbindService(this);
                damonThemeApp(pkg);
            }
        };
        Intent i = new Intent(pkg + ".action.THEME_APP_DAMON");
        i.setPackage(pkg);
        app.bindService(i, sc, Context.BIND_AUTO_CREATE);
    }
}
