/*
 * Gives no auth-page configuration: createConfig always throws UnsupportedOperationException, so
 * every caller must be ready for that exception.
 */
package app.theme;

import android.content.Context;

import com.chuanglan.shanyan_sdk.tool.AuthUiConfig;

/**
 * The one-key login auth page's look.
 */
public class LoginConfigFactory {

    public static AuthUiConfig createConfig(Context context) {
        throw new UnsupportedOperationException("one-key login auth-page config (LoginConfigFactory): the carrier login SDK is a stand-in that never offers one-key login");
    }
}
