/*
 * Listens for the dictionary-update broadcast and asks the SuggestionController given at
 * construction to reload its English dictionary; broadcasts with any other action are ignored.
 */
package com.baidu.simeji.dictionary.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.theme.SuggestionController;

public class DictionaryUpdateReceiver extends BroadcastReceiver {

    private final SuggestionController dictionaryManager;

    public DictionaryUpdateReceiver(SuggestionController dictionaryManager) {
        this.dictionaryManager = dictionaryManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Calling equals on the constant means a null action is simply treated as a mismatch.
        if ("com.funkeyboard.action.DICTIONARY_UPDATE".equals(action)) {
            dictionaryManager.reloadEnglishDict();
        }
    }
}
