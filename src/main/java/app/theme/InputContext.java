package app.theme;

import android.content.res.Configuration;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import java.util.Locale;

/**
 * One snapshot of the keyboard's settings for the current editor: the user's preferences, the
 * device configuration and what the editor asks for. SettingsProvider builds a new one whenever
 * the preferences, the orientation or the editor change; a snapshot itself never changes.
 */
public class InputContext {

    /** What the editor's input type allows. */
    public static class Attributes {
        /** The field wants suggestions (text class, no password, no NO_SUGGESTIONS flag). */
        public boolean showSuggestions;
        /** The field's input type turns suggestions off (NO_SUGGESTIONS or a password). */
        public boolean suppressSuggestions;
    }

    public static class Config {
        /** Pending text is dropped and the composing text restored instead of reapplied. */
        public boolean commitPending;
    }

    /** Whether this field may hand input to another input method (none here switches). */
    public static class FieldInfo {
        public boolean switchAllowed;
        public boolean switchBlocked;
        public boolean switchSuppressed;
    }

    public static class InputAttributes {
        /** The account whose personal dictionary is used; null for none. */
        public String account;
    }

    public static class CorrectionSettings {
        /** Auto-correction threshold; a negative value means correction is off. */
        public float threshold;
    }

    public final Attributes attributes = new Attributes();
    public final Config config = new Config();
    public final FieldInfo fieldInfo = new FieldInfo();
    public final InputAttributes inputAttributes = new InputAttributes();
    public final CorrectionSettings correctionSettings = new CorrectionSettings();

    public Locale locale;
    public int orientation = Configuration.ORIENTATION_UNDEFINED;
    public boolean isLandscape;
    public boolean isFloating;
    public boolean forceSwitch;
    public boolean compactMode;

    public boolean soundOn;
    public boolean vibrateOn;
    /** Negative: the system default volume. */
    public float keypressSoundVolume = -1f;
    /** Negative: the view's own haptic feedback instead of a timed vibration. */
    public int keypressVibrationDuration = -1;

    public boolean keyPreviewPopupOn;
    public int keyPreviewPopupDismissDelay;
    public boolean slidingKeyInputPreviewEnabled;
    public boolean gestureInputEnabled;
    public boolean gestureTrailEnabled;
    public boolean gestureFloatingPreviewEnabled;

    public boolean mainDictionaryEnabled;
    public boolean predictionEnabled;
    public boolean autoCorrectionEnabled;
    public boolean nextWordPredictionEnabled;
    public boolean personalizationEnabled;
    public boolean autoCapEnabled;

    /** The keyboard type of the editor (KeyboardLayoutSet's keyboard type for its EditorInfo). */
    public int keyboardId;
    /** Option for the candidate bar; 0 is the plain bar. */
    public int candidateBarOption;
    public boolean hasModeOption;
    public int modeOption;

    /** Characters that end a word. */
    public String wordSeparators = " \n.,;:!?()[]{}<>\"";

    /** The editor these values were made for; null before any editor. */
    EditorInfo editorInfo;
    private boolean enabled = true;

    public boolean hasSuggestions() {
        return isEnabled() && attributes.showSuggestions && !attributes.suppressSuggestions;
    }

    /** False while the user has turned suggestions off. */
    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** An editor whose text goes somewhere other than a normal text field (a search or URL bar). */
    public boolean isRedirectField() {
        if (editorInfo == null) {
            return false;
        }
        int variation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        return (editorInfo.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_URI
                || variation == InputType.TYPE_TEXT_VARIATION_FILTER);
    }

    /** A field that takes no free text: numbers, phone, date/time or a password. */
    public boolean isSpecialField() {
        if (editorInfo == null) {
            return false;
        }
        int cls = editorInfo.inputType & InputType.TYPE_MASK_CLASS;
        if (cls == InputType.TYPE_CLASS_NUMBER || cls == InputType.TYPE_CLASS_PHONE
                || cls == InputType.TYPE_CLASS_DATETIME) {
            return true;
        }
        int variation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        return cls == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
    }

    public boolean isWordSeparator(int code) {
        return wordSeparators.indexOf(code) >= 0;
    }

    /** True when these values were made for an editor of the same package, type and options. */
    public boolean matchesEditorInfo(EditorInfo info) {
        if (editorInfo == null || info == null) {
            return editorInfo == info;
        }
        return editorInfo.inputType == info.inputType
                && editorInfo.imeOptions == info.imeOptions
                && android.text.TextUtils.equals(editorInfo.packageName, info.packageName);
    }
}
