/*
 * Hosts the advanced keyboard settings built from prefs_advanced and keeps the vibrate and sound
 * checkboxes in step with their stored values. The fragment listens to the preference manager's
 * shared preferences from onCreate until onDestroy. A foreground flag is raised in onResume and
 * lowered in onStop. Only changes that arrive while the flag is down are copied back into the
 * checkboxes.
 */
package com.baidu.simeji.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.baidu.simeji.annotations.NoProguard;
import com.baidu.simeji.widget.CheckBoxPreferenceItem;
import com.keyboard.lezhuan.R;

import app.theme.BasePreferenceFragment;
import app.theme.KeyboardLocaleUtil;

/**
 * Advanced settings screen.
 */
@NoProguard
public class SettingsAdvancedFragment extends BasePreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences mSharedPrefs;
    /**
     * True between onResume and onStop. onSharedPreferenceChanged reads it and leaves the
     * checkboxes alone while it is true.
     */
    private boolean isForeground;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String language = KeyboardLocaleUtil.getCurrentLocaleName(getActivity()
                .getApplicationContext());

        if (language != null && language.equalsIgnoreCase("en")) {
        }

        addPreferencesFromResource(R.xml.prefs_advanced);

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Registered here and removed in onDestroy, so change callbacks still arrive after onStop.
        // That stopped period is exactly when the checkbox sync below takes effect.
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView list = (ListView) getView().findViewById(android.R.id.list);
        // Removes the divider lines from the preference list. getView() is available here because
        // this callback follows view creation.
        list.setDivider(null);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void resetTitle() {
        super.resetTitle();
        // Titles the host activity with the advanced-settings string after the base class resets
        // it.
        getActivity().setTitle(R.string.settings_screen_advanced);
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only vibrate_on and sound_on are handled. Any other key passes through the switch with
        // no effect.
        switch (key) {
            case "vibrate_on":
                // Reads the stored value, with false as the default when the key is missing.
                boolean vibratePref = prefs.getBoolean("vibrate_on",
                        false);
                if (!isForeground) {
                    // findPreference returns null if prefs_advanced has no item with this key,
                    // hence the check before setChecked.
                    CheckBoxPreferenceItem vibrateOn = (CheckBoxPreferenceItem) findPreference("vibrate_on");
                    if (vibrateOn != null) {
                        vibrateOn.setChecked(vibratePref);
                    }
                }
                break;
            case "sound_on":
                boolean soundPref = prefs.getBoolean("sound_on", false);
                if (!isForeground) {
                    CheckBoxPreferenceItem soundOn = (CheckBoxPreferenceItem) findPreference("sound_on");
                    if (soundOn != null) {
                        soundOn.setChecked(soundPref);
                    }
                }
                break;
        }
    }
}
