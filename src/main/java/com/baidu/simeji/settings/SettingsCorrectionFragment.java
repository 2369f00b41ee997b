/*
 * Shows the correction settings from prefs_correction and keeps the next_word_prediction item
 * enabled only while auto-correction is on. The consistency check runs on every resume. It also
 * runs on every shared-preference change, through a listener registered in onCreate and removed in
 * onDestroy.
 */
package com.baidu.simeji.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.baidu.simeji.annotations.NoProguard;
import com.baidu.simeji.widget.ListPreferenceItem;
import com.keyboard.lezhuan.R;

import app.theme.BasePreferenceFragment;

@NoProguard
public class SettingsCorrectionFragment extends BasePreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private SharedPreferences mSharedPrefs;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_correction);

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ensureConsistencyOfAutoCorrectionSettings();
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
        // Titles the host activity with the correction-settings string after the base class resets
        // it.
        getActivity().setTitle(R.string.settings_screen_correction);
    }

    /**
     * Disable elements that do not make sense when auto-correction is off.
     */
    private void ensureConsistencyOfAutoCorrectionSettings() {
        // The off mode is recognised by comparing the list's selected value, as text, with this
        // string resource. For example, a selection equal to it makes autoCorrectionEnabled false
        // and disables next_word_prediction.
        String correctionOffValueStr = getString(R.string.auto_correction_threshold_mode_index_off);
        // Requires prefs_correction to define auto_correction_threshold as a ListPreferenceItem,
        // because getSelectedValue is called on the result without a null check.
        ListPreferenceItem autoCorrectionThreshold = (ListPreferenceItem) findPreference("auto_correction_threshold");
        final boolean autoCorrectionEnabled = !autoCorrectionThreshold.getSelectedValue()
                .toString().equals(correctionOffValueStr);
        setPreferenceEnabled("next_word_prediction", autoCorrectionEnabled);
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Rechecks on a change to any key, not just the threshold; the outcome depends only on the
        // current selection.
        ensureConsistencyOfAutoCorrectionSettings();
    }
}
