/*
 * One process-wide instance holds the application context, the SDK credentials and the callbacks,
 * and passes each call on to the ShanYan OneKeyLoginManager singleton. init has to run before
 * initSdk, because initSdk hands the stored context, product id and secret to the SDK, and those
 * are null before init. The error and status callbacks are read only when the SDK answers. So a
 * callback set after initSdk or prefetchNumber, but before the answer arrives, still receives it,
 * and a null callback drops the result.
 */
package app.theme;

import android.content.Context;
import android.util.SparseArray;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.tool.AuthUiConfig;

/**
 * Wraps the one-key login SDK (ShanYan, com.chuanglan.shanyan_sdk.OneKeyLoginManager). init keeps
 * the product id and secret; initSdk reports through the ErrorCallback and prefetchNumber through
 * the StatusCallback (1022 = ready). Auth-page results go to the ResultCallback registered under
 * their key.
 */
public class AuthManager {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile AuthManager instance;

    private Context context;
    private String productId;
    private String secret;
    private boolean useCache = true;
    private ErrorCallback errorCallback;
    private StatusCallback statusCallback;
    private final SparseArray<ResultCallback> resultCallbacks = new SparseArray<>();

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                // Checked again under the lock, since two threads may both have passed the first
                // check.
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String productId, String secret) {
        // Only the application context is kept, so a passed Activity is not held for the life of
        // the singleton.
        this.context = context.getApplicationContext();
        this.productId = productId;
        this.secret = secret;
    }

    public void initSdk() {
        com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().init(context, productId, secret, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                if (errorCallback != null) {
                    errorCallback.onError(code, result);
                }
            }
        });
    }

    public void prefetchNumber() {
        com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                if (statusCallback != null) {
                    statusCallback.onStatus(code, result);
                }
            }
        });
    }

    public void setConfig(AuthUiConfig config) {
        com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().setAuthThemeConfig(config);
    }

    /**
     * Whether a number prefetched earlier may be reused when the auth page opens.
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
    }

    public void setStatusCallback(StatusCallback callback) {
        this.statusCallback = callback;
    }

    /**
     * A null callback clears the key.
     */
    public void setCallback(int key, ResultCallback callback) {
        if (callback == null) {
            resultCallbacks.remove(key);
        } else {
            // put replaces any callback already registered under the same key.
            resultCallbacks.put(key, callback);
        }
    }

    public void closeAuthPage() {
        com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().finishAuthActivity();
    }
}
