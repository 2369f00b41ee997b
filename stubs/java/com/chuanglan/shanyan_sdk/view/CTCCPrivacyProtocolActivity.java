// Stand-in for the ShanYan (Chuanglan) one-key login SDK's CTCCPrivacyProtocolActivity (com.chuanglan.shanyan_sdk), which is not served.
// An empty page: the stand-in SDK never opens it.
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;

public class CTCCPrivacyProtocolActivity extends Activity {
}
