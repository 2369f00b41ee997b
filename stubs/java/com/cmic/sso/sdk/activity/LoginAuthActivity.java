// Stand-in for the China Mobile (CMCC) one-key login SDK's auth page (com.cmic.sso.sdk), which is not served.
// An empty page: the stand-in SDK never opens it.
package com.cmic.sso.sdk.activity;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}
