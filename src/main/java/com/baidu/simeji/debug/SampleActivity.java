package com.baidu.simeji.debug;

import android.app.Activity;
import android.os.Bundle;

/**
 * Debug sample screen, reachable only from the settings menu's debug entry (position 4), which
 * the menu does not list. It has no content yet.
 */
public class SampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("SampleActivity: the debug sample screen is not written");
    }
}
