package app.theme;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of suggested words for the candidate bar (also known to its callers as InputMode), with
 * the flags of the result it came from. The list is mutable: callers trim and reorder it.
 */
public class KeyboardCallback {

    /** Index of the auto-correction among the words; the typed word, when present, is at 0. */
    public static final int INDEX_OF_AUTO_CORRECTION = 1;

    public static final KeyboardCallback EMPTY =
            new KeyboardCallback(new ArrayList<Suggestion>(0), null, false, false, false, 0);

    /** The neutral strip shown when input starts; it is not merged with typed words. */
    public static final KeyboardCallback DEFAULT_INSTANCE =
            new KeyboardCallback(new ArrayList<Suggestion>(0), null, false, false, false, 0);

    private final ArrayList<Suggestion> words;
    private final ArrayList<Suggestion> rawSuggestions;
    public final boolean typedWordValid;
    public final boolean willAutoCorrect;
    public final boolean isObsolete;
    public int sequenceNumber;

    /** Set when the bar has shown this result. */
    public boolean applied;
    /** Copied from the config that produced this result. */
    public boolean enabled;
    /** When false and the word is capitalized, only the corrected word is listed. */
    public boolean showAll = true;
    /** The typed word's entry, when the engine put it at index 0. */
    public Suggestion typedWordInfo;
    /** True when the result carries an auto-correction. */
    public boolean available;
    /** True when the auto-correction entry exists in the list. */
    public boolean resultReady;
    /** The text used instead of the auto-correction when it is not in the list. */
    public String fallbackText;
    /** True when the words were predicted from the previous words, with nothing typed. */
    public boolean prediction;

    public KeyboardCallback(ArrayList<Suggestion> words, ArrayList<Suggestion> rawSuggestions,
            boolean typedWordValid, boolean willAutoCorrect, boolean isObsolete, int sequenceNumber) {
        this.words = words != null ? words : new ArrayList<Suggestion>();
        this.rawSuggestions = rawSuggestions;
        this.typedWordValid = typedWordValid;
        this.willAutoCorrect = willAutoCorrect;
        this.isObsolete = isObsolete;
        this.sequenceNumber = sequenceNumber;
        this.available = willAutoCorrect;
        this.resultReady = willAutoCorrect && this.words.size() > INDEX_OF_AUTO_CORRECTION;
        if (willAutoCorrect && !this.words.isEmpty()) {
            this.fallbackText = this.words.get(0).word;
        }
    }

    /**
     * The typed word first, then the earlier words that differ from it; for example "ab" with
     * [abc, ab, abd] gives [ab, abc, abd].
     */
    public static ArrayList<Suggestion> mergeWithTypedWord(String typedWord, KeyboardCallback previous) {
        ArrayList<Suggestion> list = new ArrayList<>();
        list.add(new Suggestion(typedWord, Integer.MAX_VALUE, 0, null, 0, 0, -1));
        if (previous != null) {
            for (Suggestion s : previous.words) {
                if (s != null && s.word != null && !s.word.equals(typedWord)) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public List<Suggestion> getSuggestions() {
        return words;
    }

    public List<Suggestion> getWords() {
        return words;
    }

    public Suggestion getWord(int index) {
        return words.get(index);
    }

    public void setWord(Suggestion word, int index) {
        words.set(index, word);
    }

    public String getResult(int index) {
        return words.get(index).word;
    }

    public ArrayList<Suggestion> getRawSuggestions() {
        return rawSuggestions;
    }

    public int size() {
        return words.size();
    }

    public boolean isEmpty() {
        return words.isEmpty();
    }

    /** The neutral strip is never merged with a typed word. */
    public boolean isInvalid() {
        return this == DEFAULT_INSTANCE;
    }

    public boolean isPrediction() {
        return prediction;
    }

    /** An empty result stands for the neutral strip. */
    public boolean isDefault() {
        return isEmpty();
    }

    public boolean isTypingMode() {
        return !prediction;
    }

    public static class Suggestion {
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_EMOJI = 11;
        public static final int TYPE_EMOJI_ABBREVIATION = 12;

        public final String word;
        public final int score;
        private final int type;
        public final SourceType sourceDict;
        /** Position of the entry in its source (the native emoji position for emoji). */
        public final int position;
        public final int confidence;
        public final int index;

        public int source;
        public int hitWordId;
        public boolean isVerbatim;
        public boolean isEmoji;
        public boolean isAutoCorrection;
        public boolean isKindSimeji;
        public boolean isHistory;
        public boolean isComposeForward;
        public boolean isPreload;
        public boolean isQuery;
        public int property;

        public Suggestion(String word, int score, int type, SourceType sourceDict, int position,
                int confidence, int index) {
            this.word = word;
            this.score = score;
            this.type = type;
            this.sourceDict = sourceDict;
            this.position = position;
            this.confidence = confidence;
            this.index = index;
        }

        public Suggestion(String word, int score, int type, SourceType sourceDict, int position,
                int confidence, boolean isHistory, boolean isVerbatim, int index) {
            this(word, score, type, sourceDict, position, confidence, index);
            this.isHistory = isHistory;
            this.isVerbatim = isVerbatim;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            return word;
        }
    }
}
