// Stand-in for the ShanYan (Chuanglan) one-key login SDK's ShanYanOneKeyActivity (com.chuanglan.shanyan_sdk), which is not served.
// An empty page: the stand-in SDK never opens it.
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;

public class ShanYanOneKeyActivity extends Activity {
}
