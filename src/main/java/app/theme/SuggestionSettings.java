/*
 * Immutable value holding five settings fixed at construction.
 */
package app.theme;

/**
 * The settings one suggestion request was made with.
 */
public class SuggestionSettings {

    public final boolean autoCorrectionEnabled;
    public final boolean nextWordPredictionEnabled;
    public final float threshold;
    public final boolean gestureInputEnabled;
    public final boolean personalizationEnabled;

    /**
     * Fields are final and set only here, so later preference changes never alter an existing
     * instance; a new one must be built to see them.
     */
    public SuggestionSettings(boolean autoCorrectionEnabled, boolean nextWordPredictionEnabled,
            float threshold, boolean gestureInputEnabled, boolean personalizationEnabled) {
        this.autoCorrectionEnabled = autoCorrectionEnabled;
        this.nextWordPredictionEnabled = nextWordPredictionEnabled;
        this.threshold = threshold;
        this.gestureInputEnabled = gestureInputEnabled;
        this.personalizationEnabled = personalizationEnabled;
    }
}
