/*
 * Shows the main input preference screen and copies some changed values into MultiProcessPrefs and
 * the running keyboard config. onCreate loads the XML, registers on the fragment's
 * SharedPreferences until onDestroy, keeps a weak reference to the app's default SharedPreferences
 * and may show a number-row hint. onSharedPreferenceChanged reads most values through that weak
 * reference and does nothing once it has been cleared.
 */
package app.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.settings.InputActivity;
import com.baidu.simeji.widget.CheckBoxPreferenceItem;
import com.keyboard.lezhuan.R;

import java.lang.ref.WeakReference;

public class InputSettingsFragment extends BasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public static final String TAG = InputSettingsFragment.class.getSimpleName();

    private WeakReference<SharedPreferences> preferencesRef;

    private void checkNumberRowHint() {
        // The host activity must be an InputActivity or the cast throws; the toast shows only when
        // initActionBar returns "number_row_key" and the number row is still off.
        String key = ((InputActivity) getActivity()).initActionBar();
        boolean checked = preferencesRef.get().getBoolean("number_row", false);
        if ("number_row_key".equals(key) && !checked)
            DisplayUtils.showToastRes(getActivity(), R.string.setting_input_num_key_hint);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_main);
        Preference preference = findPreference("screen_advanced");
        preference.setOnPreferenceClickListener(this);

        this.preferencesRef =
                new WeakReference<>(PreferenceManager.getDefaultSharedPreferences(IMEManager.app));
        // Registered on the fragment's own preferences, while most values are read back from
        // preferencesRef; auto_correction is read from the passed-in preferences instead.
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        // Must run after preferencesRef is assigned above, since the hint check dereferences it.
        checkNumberRowHint();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list id must exist in fragment_preferences_icon, or this lookup returns null and
        // setDivider throws.
        ListView listView = getView().findViewById(android.R.id.list);
        listView.setDivider(null);
    }

    public void onDestroy() {
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preferences_icon, container, false);
    }

    @Override
    public void resetTitle() {
        super.resetTitle();
        getActivity().setTitle(getString(R.string.menu_input));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // The "screen_advanced" case does nothing, and false leaves the click unhandled so the
        // framework's default handling goes on.
        switch (key) {
            case "screen_advanced": {
            }
            break;
        }
        return false;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        SharedPreferences sp = preferencesRef.get();
        if (sp == null) {
            return;
        }
        boolean checked;
        final Context c = IMEManager.app;
        switch (key) {
            case "number_row":
                checked = sp.getBoolean("number_row", false);
                // Turning the row on also sets the dialog flag; turning it off leaves that flag as
                // it was.
                if (checked) {
                    MainProcessPrefs.putBoolean3(c.getApplicationContext(),
                            "key_show_number_row_dialog", true);
                }
                MultiProcessPrefs.putBoolean(c.getApplicationContext(),
                        "key_number_row_enabled", checked);
                // Updates the live keyboard config and notifies theme listeners so a running
                // keyboard picks up the change.
                IMEManager.instance.getUser().keyboardConfig.setNumberRowEnabled(checked);
                ThemeManager.getInstance().notifyListeners();
                break;
            case "symbol_hint":
                checked = sp.getBoolean(key, false);
                MultiProcessPrefs.putBoolean(c.getApplicationContext(),
                        "key_symbol_enabled", checked);
                break;

            case "auto_correction":
                boolean sel = sharedPreferences.getBoolean(key, false);
                // When the screen is not resumed the value changed elsewhere, so the checkbox is
                // set to match it.
                if (!isResumed()) {
                    CheckBoxPreferenceItem switchPreference =
                            (CheckBoxPreferenceItem) findPreference(key);
                    if (switchPreference != null) {
                        switchPreference.setChecked(sel);
                    }
                }
                break;

            case "auto_punctuation":
                // Any change here marks the voice switch as touched, whatever the new value.
                MultiProcessPrefs.putBoolean(IMEManager.app,
                        "key_voice_sdk_switch_clicked", true);
                final boolean isVoiceSDKSwitchOn = sp.getBoolean(key, false);
                MultiProcessPrefs.putBoolean(IMEManager.app,
                        "key_voice_sdk_user_enable", isVoiceSDKSwitchOn);
                break;

            default:
        }
    }
}
