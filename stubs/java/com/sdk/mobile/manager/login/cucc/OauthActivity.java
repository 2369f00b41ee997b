// Stand-in for the China Unicom (CUCC) one-key login SDK's auth page (com.sdk.mobile.manager.login.cucc), which is not served.
// An empty page: the stand-in SDK never opens it.
package com.sdk.mobile.manager.login.cucc;

import android.app.Activity;

public class OauthActivity extends Activity {
}
