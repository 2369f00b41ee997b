package com.baidu.simeji.inputmethod.dictionary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.theme.ImeCoordinator;

public class DictionaryInstallReceiver extends BroadcastReceiver {

    private final ImeCoordinator inputController;

    public DictionaryInstallReceiver(ImeCoordinator inputController) {
        this.inputController = inputController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.funkeyboard.action.DICTIONARY_INSTALL".equals(intent.getAction())) {
            String language = intent.getStringExtra("extra_lang");
            int type = intent.getIntExtra("extra_type", 0);
            // Prefix match, so a language extra such as "en" matches a locale such as "en_US". A
            // broadcast without the language is ignored.
            if (language != null && inputController.getLocale().toString().startsWith(language)) {
                // Only types 1 and 2 are forwarded; any other value, including the default 0 when
                // the extra is absent, is ignored.
                if (type == 1) {
                    inputController.onDictionaryUpdate(1);
                } else if (type == 2) {
                    inputController.onDictionaryUpdate(2);
                }
            }
        }
    }
}
