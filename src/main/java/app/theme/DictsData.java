package app.theme;

import java.util.ArrayList;
import java.util.List;

/**
 * The dictionary catalogue (files/dict/dictsDataNew, bundled as assets/dict/dictsDataNew), read
 * with Gson:
 * {"data":{"dicts":[{"language":"en","type":2,"mainDict":{"url":..,"md5":..},
 * "systemDict":{..},"emojiDict":{..}}]}}.
 * A missing dictionary is left out (null).
 */
public class DictsData {

    private DictsLanguageGroup data;

    public DictsLanguageGroup getData() {
        return data;
    }

    public static class DictsLanguageGroup {

        private List<DictEntry> dicts;

        public List<DictEntry> getDicts() {
            return dicts != null ? dicts : new ArrayList<DictEntry>();
        }

        /**
         * The dictionaries of one language. Type 1: the language's suggestions come from its
         * system and emoji dictionaries; otherwise from its main dictionary (main.mp3).
         */
        public static class DictEntry {
            private String language;
            private int type;
            private DictFile mainDict;
            private DictFile systemDict;
            private DictFile emojiDict;

            /** The entry used when the catalogue has none for a language: no dictionaries. */
            public static DictEntry createDefault() {
                DictEntry entry = new DictEntry();
                entry.language = "";
                return entry;
            }

            public String getLanguage() {
                return language != null ? language : "";
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public int getType() {
                return type;
            }

            public DictFile getMainDict() {
                return mainDict;
            }

            public DictFile getSystemDict() {
                return systemDict;
            }

            public DictFile getEmojiDict() {
                return emojiDict;
            }

            /** The main dictionary is stored under files/dict/<language>/main.mp3. */
            public String getMainDictName() {
                return getLanguage();
            }
        }
    }

    /** Where one dictionary file is downloaded from, and its md5. */
    public static class DictFile {
        private String url;
        private String md5;

        public String getUrl() {
            return url;
        }

        public String getMd5() {
            return md5;
        }
    }
}
