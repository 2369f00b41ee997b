package app.theme;

/**
 * The words before the cursor that a dictionary uses as context; slot 0 is the nearest word.
 */
public class DictionaryConfig {

    public final WordSlot[] wordSlots;

    public DictionaryConfig(WordSlot... wordSlots) {
        this.wordSlots = wordSlots != null ? wordSlots : new WordSlot[0];
    }

    public static class WordSlot {
        public final String word;

        public WordSlot(String word) {
            this.word = word;
        }
    }
}
