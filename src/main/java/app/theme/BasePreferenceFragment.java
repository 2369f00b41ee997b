/*
 * Base for preference screens that inflates a shared layout for the fragment's view. It calls the
 * overridable resetTitle hook once the host activity is created. It also offers a helper that
 * enables or disables a preference by key and does nothing when the key is not found.
 */
package app.theme;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.IMEManager;
import com.keyboard.lezhuan.R;

public abstract class BasePreferenceFragment extends PreferenceFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preferences, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resetTitle();
    }

    /**
     * Empty by default; it is called from onActivityCreated, so an override can rely on the host
     * activity already existing.
     */
    public void resetTitle() {

    }

    protected final void setPreferenceEnabled(String key, boolean enable) {
        setPreferenceEnabled(key, enable, getPreferenceScreen());
    }

    static void setPreferenceEnabled(String key, boolean enable, PreferenceScreen root) {
        Preference pref = root.findPreference(key);
        if (pref != null) {
            pref.setEnabled(enable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IMEManager.watch(this);
    }
}
