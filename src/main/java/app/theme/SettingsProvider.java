package app.theme;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.baidu.simeji.SimejiIME;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the keyboard's settings snapshot (InputContext) from the user's preferences (the default
 * SharedPreferences that the settings screens write), the device configuration and the current
 * editor, and tells its listeners whenever a new snapshot is made. A preference written while the
 * service runs makes a new snapshot at once. The provider also stands for the key-sound setting
 * item of the mushroom menu (isEnabled/setEnabled).
 */
public class SettingsProvider implements SharedPreferences.OnSharedPreferenceChangeListener {

    public interface ConfigListener {
        void onSettingsChanged(InputContext settings);

        void onLanguageChanged(InputLanguage language);
    }

    // Preference keys, as the settings screens (prefs_main, prefs_advanced, prefs_correction) name them.
    public static final String PREF_SOUND_ON = "sound_on";
    public static final String PREF_VIBRATE_ON = "vibrate_on";
    public static final String PREF_POPUP_ON = "popup_on";
    public static final String PREF_AUTO_CAP = "auto_cap";
    public static final String PREF_SHOW_SUGGESTIONS = "show_suggestions";
    public static final String PREF_AUTO_CORRECTION = "auto_correction";
    public static final String PREF_AUTO_CORRECTION_THRESHOLD = "auto_correction_threshold";
    public static final String PREF_NEXT_WORD_PREDICTION = "next_word_prediction";
    public static final String PREF_GESTURE_INPUT = "gesture_input";
    public static final String PREF_PERSONALIZATION = "personalization";
    public static final String PREF_VIBRATION_DURATION = "vibration_duration";
    public static final String PREF_KEYPRESS_SOUND_VOLUME = "keypress_sound_volume";

    /** How long a key preview stays after the key is released, in ms. */
    private static final int KEY_PREVIEW_DISMISS_DELAY = 70;

    private final List<ConfigListener> listeners = new ArrayList<>();
    private InputContext current = new InputContext();
    private SimejiIME ime;
    private SharedPreferences prefs;
    private Locale lastLocale;

    public SettingsProvider() {
    }

    public void init(SimejiIME ime) {
        this.ime = ime;
        prefs = PreferenceManager.getDefaultSharedPreferences(ime);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public void addListener(ConfigListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    /** Makes a new snapshot for the service's current editor and configuration. */
    public void loadSettings(SimejiIME service) {
        if (service == null) {
            return;
        }
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(service);
        }
        InputContext ctx = build(service, prefs, service.getCurrentInputEditorInfo());
        current = ctx;
        for (ConfigListener l : new ArrayList<>(listeners)) {
            l.onSettingsChanged(ctx);
        }
        InputLanguage language = SubtypeManager.getCurrentSubtype();
        Locale locale = language != null ? language.getLocale() : null;
        if (lastLocale != null && locale != null && !lastLocale.equals(locale)) {
            for (ConfigListener l : new ArrayList<>(listeners)) {
                l.onLanguageChanged(language);
            }
        }
        lastLocale = locale;
    }

    private static InputContext build(SimejiIME service, SharedPreferences sp, EditorInfo editorInfo) {
        InputContext ctx = new InputContext();
        Resources res = service.getResources();
        Configuration conf = res.getConfiguration();
        ctx.orientation = conf.orientation;
        ctx.isLandscape = isLandscape(conf);
        ctx.isFloating = false;
        InputLanguage language = SubtypeManager.getCurrentSubtype();
        ctx.locale = language != null ? language.getLocale() : conf.locale;

        ctx.soundOn = sp.getBoolean(PREF_SOUND_ON, false);
        ctx.vibrateOn = sp.getBoolean(PREF_VIBRATE_ON, false);
        ctx.keypressSoundVolume = sp.getFloat(PREF_KEYPRESS_SOUND_VOLUME, -1f);
        ctx.keypressVibrationDuration = sp.getInt(PREF_VIBRATION_DURATION, -1);
        ctx.keyPreviewPopupOn = sp.getBoolean(PREF_POPUP_ON, true);
        ctx.keyPreviewPopupDismissDelay = KEY_PREVIEW_DISMISS_DELAY;
        ctx.slidingKeyInputPreviewEnabled = true;
        ctx.gestureInputEnabled = sp.getBoolean(PREF_GESTURE_INPUT, false);
        ctx.gestureTrailEnabled = ctx.gestureInputEnabled;
        ctx.gestureFloatingPreviewEnabled = ctx.gestureInputEnabled;
        ctx.autoCapEnabled = sp.getBoolean(PREF_AUTO_CAP, true);

        ctx.setEnabled(sp.getBoolean(PREF_SHOW_SUGGESTIONS, true));
        ctx.mainDictionaryEnabled = true;
        ctx.autoCorrectionEnabled = sp.getBoolean(PREF_AUTO_CORRECTION, true);
        ctx.correctionSettings.threshold = parseThreshold(sp.getString(PREF_AUTO_CORRECTION_THRESHOLD, "1"));
        if (ctx.correctionSettings.threshold < 0) {
            ctx.autoCorrectionEnabled = false;
        }
        ctx.nextWordPredictionEnabled = ctx.autoCorrectionEnabled && sp.getBoolean(PREF_NEXT_WORD_PREDICTION, true);
        ctx.predictionEnabled = ctx.nextWordPredictionEnabled;
        ctx.personalizationEnabled = sp.getBoolean(PREF_PERSONALIZATION, true);

        ctx.editorInfo = editorInfo;
        if (editorInfo != null) {
            int type = editorInfo.inputType;
            int cls = type & InputType.TYPE_MASK_CLASS;
            int variation = type & InputType.TYPE_MASK_VARIATION;
            boolean password = cls == InputType.TYPE_CLASS_TEXT
                    && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
            ctx.attributes.showSuggestions = cls == InputType.TYPE_CLASS_TEXT && !password;
            ctx.attributes.suppressSuggestions = password
                    || (type & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0;
            if (cls != InputType.TYPE_CLASS_TEXT) {
                ctx.autoCapEnabled = false;
            }
        }
        ctx.keyboardId = editorInfo != null ? com.android.inputmethod.keyboard.KeyboardLayoutSet.Builder.getKeyboardMode(editorInfo) : 0;
        return ctx;
    }

    /** The threshold list stores "0" (off), "1" (modest) ... as index strings. */
    private static float parseThreshold(String value) {
        try {
            int index = Integer.parseInt(value);
            return index <= 0 ? -1f : index;
        } catch (NumberFormatException e) {
            return 1f;
        }
    }

    public InputContext getCurrent() {
        return current;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (ime != null) {
            loadSettings(ime);
        }
    }

    /** The key-sound setting. */
    public boolean isEnabled() {
        return current.soundOn;
    }

    /** Writes the key-sound setting; the preference listener then makes a new snapshot. */
    public void setEnabled(boolean enabled) {
        if (prefs != null) {
            prefs.edit().putBoolean(PREF_SOUND_ON, enabled).apply();
        }
    }

    /** The suggestion strip is hidden for fields that take no suggestions or when the user turned them off. */
    public boolean isSuggestionStripHidden() {
        return !current.hasSuggestions();
    }

    /** Drops the snapshot, so the next editor start makes a new one. */
    public void release() {
        current = new InputContext();
    }

    public void destroy() {
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        listeners.clear();
        ime = null;
    }

    /** Fullscreen (extract) mode only on screens narrower than 600 dp. */
    public static boolean isFullscreenAllowed(Resources res) {
        return res.getConfiguration().smallestScreenWidthDp < 600;
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
