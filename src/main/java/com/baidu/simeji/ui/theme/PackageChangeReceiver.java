/*
 * Receives package install, update and uninstall broadcasts, pulls the package name out of the
 * intent data, and passes each event to statically registered listeners before doing theme
 * bookkeeping. For theme packages it sets an applied flag in multi-process preferences on a fresh
 * install and clears it on uninstall. When the package behind the current APK theme is replaced or
 * removed, it reapplies the current theme and refreshes the keyboard view. Listeners sit in one
 * static list of weak references, locked on the list itself, and cleared references are pruned
 * only while notifying.
 */
package com.baidu.simeji.ui.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import app.theme.ApkTheme;
import app.theme.ClickTimestampStore;
import app.theme.InputViewController;
import app.theme.MultiProcessPrefs;
import app.theme.PluginThemeItem;
import app.theme.ProcessUtils;
import app.theme.SkinTheme;
import app.theme.ThemeManager;

/**
 * 应用安装/卸载/替换广播接收器
 * 用于检测皮肤包的安装、卸载和替换，并通知已注册的监听器
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    // 使用弱引用避免内存泄漏
    private static final List<WeakReference<PackageChangeListener>> listeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        // A missing replacing extra reads as false, so the event counts as a fresh install or
        // uninstall; a missing uid becomes -1 and is passed on unchanged.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
        String dataString = intent.getDataString();
        
        // Without a data URI there is no package name, so the broadcast is ignored; a data string
        // such as "package:com.example.skin" yields "com.example.skin" as its scheme-specific
        // part.
        if (TextUtils.isEmpty(dataString)) {
            return;
        }
        
        // 提取包名
        String packageName = URI.create(dataString).getSchemeSpecificPart();
        
        // An app update sends REMOVED and ADDED with replacing set, then REPLACED, so the
        // replacing guards stop an update from looking like an uninstall plus an install; the
        // click-record reset below still runs for every ADDED.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (!replacing) {
                notifyPackageAdded(context, packageName, uid);
                // 安装全新应用（非替换操作）时，标记为已应用状态
                markSkinApplied(context, packageName, true);
            }

            // 清除24小时内的点击记录
            resetRecentInstall(context, packageName);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            // 检测到应用替换，通知监听器
            notifyPackageReplaced(context, packageName, uid);
            // 如果当前皮肤被更新，重新应用当前主题
            onSkinPackageReplaced(context, packageName, uid);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // 应用卸载（非替换操作）
            if (!replacing) {
                // Listeners are called before the applied flag is cleared, so they can still read
                // it as set.
                notifyPackageRemoved(context, packageName, uid);
                // 如果当前皮肤被卸载，重新应用当前主题
                onSkinPackageRemoved(context, packageName, uid);
            }
        }
    }

    /**
     * Runs only in the main process. A valid record whose click is under 24 hours old is cleared:
     * a click 3 hours ago gives 10,800,000 ms, below 86,400,000, so it is cleared, while one 30
     * hours old is kept.
     */
    private void resetRecentInstall(Context context, String packageName) {
        if (!ProcessUtils.isMainProcess(context, null))
            return;
        ClickTimestampStore.ClickRecord clickRecord = ClickTimestampStore.load(context, packageName);
        if (clickRecord != null && clickRecord.isValid()) {
            final long RECENT_INSTALL_THRESHOLD = 24 * 60 * 60 * 1000L;
            long clickTime = clickRecord.timestamp;
            long currentTime = System.currentTimeMillis();
            long diffMillis = currentTime - clickTime;
            if(diffMillis < RECENT_INSTALL_THRESHOLD){
                ClickTimestampStore.clear(context, packageName);
            }
        }
    }

    /**
     * 标记皮肤的应用状态
     * @param context 应用上下文
     * @param packageName 包名
     * @param applied true表示已应用，false表示未应用（安装新皮肤时标记为true）
     */
    private void markSkinApplied(Context context, String packageName, boolean applied) {
        // Non-theme packages write nothing, so these preferences hold keys only for theme
        // packages.
        if (!PluginThemeItem.isThemePackage(context, packageName)) {
            return;
        }
        
        // 存储皮肤的应用状态
        String key = "key_skin_apply_" + packageName;
        // For package com.example.skin the key is "key_skin_apply_com.example.skin"; the removal
        // path builds the same string and must stay in step with it.
        MultiProcessPrefs.putBoolean(context, key, applied);
    }

    /**
     * Callbacks run one after another on the thread calling onReceive, in registration order,
     * while the listener-list lock is held.
     */
    public interface PackageChangeListener {
        void onPackageAdded(Context context, String packageName, int uid);
        void onPackageRemoved(Context context, String packageName, int uid);
        void onPackageReplaced(Context context, String packageName, int uid);
    }

    /**
     * 皮肤包卸载时的处理逻辑
     */
    private void onSkinPackageRemoved(Context context, String packageName, int uid) {
        if (!PluginThemeItem.isThemePackage(context, packageName)) {
            return;
        }
        
        // 清除应用状态
        MultiProcessPrefs.putBoolean(context, "key_skin_apply_" + packageName, false);
        
        SkinTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        
        // Only APK themes are tied to a package, so other theme types are left as they are.
        if (currentTheme instanceof ApkTheme) {
            String currentPackageName = ((ApkTheme) currentTheme).getPackageName();
            // The theme is reapplied before the input view is refreshed, so the redraw uses the
            // updated theme state.
            if (TextUtils.equals(currentPackageName, packageName)) {
                // 重新应用当前主题
                ThemeManager.getInstance().applyCurrentTheme(context);
                // 刷新键盘视图
                InputViewController.getInstance().refresh();
            }
        }
    }

    /**
     * 皮肤包更新时的处理逻辑
     */
    private void onSkinPackageReplaced(Context context, String packageName, int uid) {
        if (!PluginThemeItem.isThemePackage(context, packageName)) {
            return;
        }
        
        // Unlike removal, the applied flag is not touched here, so an updated skin keeps its
        // stored state.
        SkinTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        
        if (currentTheme instanceof ApkTheme) {
            String currentPackageName = ((ApkTheme) currentTheme).getPackageName();
            if (TextUtils.equals(currentPackageName, packageName)) {
                ThemeManager.getInstance().applyCurrentTheme(context);
                InputViewController.getInstance().refresh();
            }
        }
    }

    /**
     * 注册包变化监听器
     */
    public static void registerListener(PackageChangeListener listener) {
        // Duplicates are found by identity, so registering the same object twice stores it once,
        // but distinct equal objects are each stored.
        synchronized (listeners) {
            // 检查是否已经注册
            for (WeakReference<PackageChangeListener> ref : listeners) {
                if (ref.get() == listener) {
                    return;
                }
            }
            // Only a weak reference is kept, so the caller must hold the listener strongly
            // elsewhere, or it may be collected and silently stop getting events.
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * 通知所有监听器包被添加
     */
    private static void notifyPackageAdded(Context context, String packageName, int uid) {
        // An index loop lets entries be removed mid-pass; i-- rechecks the slot the next entry
        // shifts into, so for [cleared, B], removing index 0 and stepping back still reaches B.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                WeakReference<PackageChangeListener> ref = listeners.get(i);
                PackageChangeListener listener = ref.get();
                if (listener == null) {
                    // 清理已被GC的弱引用
                    listeners.remove(i);
                    i--;
                } else {
                    listener.onPackageAdded(context, packageName, uid);
                }
            }
        }
    }

    /**
     * 通知所有监听器包被移除
     */
    private static void notifyPackageRemoved(Context context, String packageName, int uid) {
        // Same pruning pass as for added packages, calling onPackageRemoved on each live listener.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                WeakReference<PackageChangeListener> ref = listeners.get(i);
                PackageChangeListener listener = ref.get();
                if (listener == null) {
                    // 清理已被GC的弱引用
                    listeners.remove(i);
                    i--;
                } else {
                    listener.onPackageRemoved(context, packageName, uid);
                }
            }
        }
    }

    /**
     * 通知所有监听器包被替换
     */
    private static void notifyPackageReplaced(Context context, String packageName, int uid) {
        // Same pruning pass, calling onPackageReplaced on each live listener.
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                WeakReference<PackageChangeListener> ref = listeners.get(i);
                PackageChangeListener listener = ref.get();
                if (listener == null) {
                    // 清理已被GC的弱引用
                    listeners.remove(i);
                    i--;
                } else {
                    listener.onPackageReplaced(context, packageName, uid);
                }
            }
        }
    }
}
