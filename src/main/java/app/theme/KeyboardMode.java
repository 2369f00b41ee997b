package app.theme;

import java.util.Locale;

/**
 * Hands a suggestion request to the engine the controller currently uses and gives the result to
 * the request's mode. Runs on the suggestion worker's thread.
 */
public class KeyboardMode {

    /** Receives the result of one suggestion request. */
    public interface Mode {
        void onResult(KeyboardConfig config, KeyboardCallback callback);
    }

    private final SuggestionController controller;
    private int modeOption;

    public KeyboardMode(SuggestionController controller) {
        this.controller = controller;
    }

    public void dispatch(Composer composer, KeyboardConfig config) {
        PredictionView engine = controller.getCurrentEngine();
        KeyboardCallback result = engine.getSuggestions(composer, config);
        config.mode.onResult(config, result != null ? result : KeyboardCallback.EMPTY);
    }

    /** The locale whose dictionaries the current engine has loaded. */
    public Locale getLocale() {
        return controller.getCurrentEngine().getLocale();
    }

    public void setModeOption(int modeOption) {
        this.modeOption = modeOption;
    }
}
