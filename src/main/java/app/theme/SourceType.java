package app.theme;

import com.android.inputmethod.keyboard.ProximityInfo;

import java.util.ArrayList;

/**
 * A source of suggestions (a dictionary) named by its type, e.g. "emoji".
 */
public abstract class SourceType {

    public final String type;

    protected SourceType(String type) {
        this.type = type;
    }

    /**
     * The suggestions for the composer's word, or for the previous words when nothing is typed.
     * May return null when the source has nothing open.
     */
    public abstract ArrayList<KeyboardCallback.Suggestion> getSuggestions(Composer composer,
            DictionaryConfig dictionaryConfig, ProximityInfo proximityInfo,
            SuggestionSettings suggestionSettings, int maxResults, float[] weights);

    public abstract boolean isInDictionary(String word);

    public boolean isInitialized() {
        return true;
    }

    public void close() {
    }
}
