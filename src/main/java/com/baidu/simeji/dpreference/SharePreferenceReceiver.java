/*
 * Applies one preference write carried in a broadcast Intent. The int extra "type" picks the kind
 * of value: 1 boolean, 2 string, 3 int, 4 long. The "key" and "value" extras then go to the
 * matching MultiProcessPrefs setter. A missing type, or a type outside 1 to 4, writes nothing.
 */
package com.baidu.simeji.dpreference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.theme.MultiProcessPrefs;

public class SharePreferenceReceiver extends BroadcastReceiver {

    private static PreferenceProvider preferenceProvider = PreferenceProvider.instance;

    @Override
    public void onReceive(Context context, Intent intent) {
        String key = null;
        // -9999 marks a missing extra here and below. An int or long value equal to -9999 is
        // treated as absent and is not stored.
        int type = intent.getIntExtra("type", -9999);
        if(type == -9999) {
            return;
        }
        switch (type) {
            case 3:
                key = intent.getStringExtra("key");
                int varInt = intent.getIntExtra("value", -9999);
                if(varInt != -9999) {
                    MultiProcessPrefs.putInt(context, key, varInt);
                }
                break;
            case 1:
                key = intent.getStringExtra("key");
                // Booleans have no absent marker, so a missing value is stored as false.
                boolean varBool = intent.getBooleanExtra("value", false);
                MultiProcessPrefs.putBoolean(context, key, varBool);
                break;
            case 2:
                key = intent.getStringExtra("key");
                // A null string value, including a missing extra, writes nothing.
                String varStr = intent.getStringExtra("value");
                if(varStr != null) {
                    MultiProcessPrefs.putString(context, key, varStr);
                }
                break;
            case 4:
                key = intent.getStringExtra("key");
                long varLong = intent.getLongExtra("value", -9999);
                if(varLong != -9999) {
                    MultiProcessPrefs.putLong(context, key, varLong);
                }
                break;
        }
    }


}
