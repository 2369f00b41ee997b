package app.theme;

import android.text.TextUtils;

import com.baidu.simeji.SimejiIME;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The pinyin decoder session of the Chinese keyboard, on the phrase dictionary that T9PinyinEngine
 * imports (t9PinyinPhraseDictionary.realm): the raw pinyin typed (letters, apostrophes between
 * syllables), the hanzi already chosen in front of it (fixedPrefix), and the candidates for the
 * rest. A candidate is a phrase whose pinyin starts the remaining input, or one that completes it;
 * longer matches come first, then the user's picks (userScore), then the dictionary's score.
 * Choosing a candidate moves its hanzi into the chosen part and its syllables (spellings) out of
 * the input. After a commit, setSearchSequence offers the phrases that continue the text before
 * the cursor (predictions).
 */
public class PinyinSession {

    /** The longest raw input kept. */
    private static final int MAX_INPUT = 27;
    private static final String DICTIONARY_NAME = "t9PinyinPhraseDictionary.realm";

    private static final PinyinSession INSTANCE = new PinyinSession();

    public static PinyinSession getInstance() {
        return INSTANCE;
    }

    /** The hanzi candidates for the current input (or the predictions). */
    public List<String> candidates = new ArrayList<>();
    /** The text shown above the keyboard while composing: chosen hanzi, then the pinyin left. */
    public String displayText = "";
    /** The hanzi already chosen in front of the remaining pinyin. */
    public String fixedPrefix = "";
    /** The pinyin syllables of the last chosen candidate. */
    public String[] spellings = new String[0];

    /** The pinyin syllables of each candidate, parallel to candidates. */
    private final List<String[]> candidateSpellings = new ArrayList<>();
    /** How many letters of the input (apostrophes not counted) each candidate covers. */
    private final List<Integer> candidateCoverage = new ArrayList<>();
    private final StringBuilder input = new StringBuilder();
    private boolean predicting;
    private SimejiIME boundIme;

    private PinyinSession() {
    }

    /** Binds the session to the service; true when it is bound. */
    public boolean bindDecoder(SimejiIME ime) {
        boundIme = ime;
        return boundIme != null;
    }

    public void unbindDecoder(SimejiIME ime) {
        if (boundIme == ime) {
            boundIme = null;
        }
    }

    /** Adds a letter or apostrophe; a fresh start drops the previous input first. */
    public void insertChar(char c, boolean freshStart) {
        if (freshStart) {
            reset();
        }
        if (input.length() < MAX_INPUT) {
            input.append(c);
        }
    }

    /** Removes the last pinyin letter; with no letters left, the last chosen hanzi. */
    public void deleteBackward() {
        if (input.length() > 0) {
            input.setLength(input.length() - 1);
        } else if (fixedPrefix.length() > 0) {
            fixedPrefix = fixedPrefix.substring(0, fixedPrefix.length() - 1);
        }
        search();
    }

    /** Replaces the raw input (the chosen part stays). */
    public void setInput(String text) {
        input.setLength(0);
        if (text != null) {
            input.append(text.length() > MAX_INPUT ? text.substring(0, MAX_INPUT) : text);
        }
    }

    /** Predictions: the phrases that continue the given text, without the text itself. */
    public void setSearchSequence(CharSequence sequence) {
        reset();
        predicting = true;
        if (TextUtils.isEmpty(sequence)) {
            return;
        }
        String prefix = sequence.toString();
        List<PinyinPhrase> matches = new ArrayList<>();
        for (PinyinPhrase p : allPhrases()) {
            String hanzi = p.getHanzi();
            if (hanzi != null && hanzi.length() > prefix.length() && hanzi.startsWith(prefix)) {
                matches.add(p);
            }
        }
        sortByScore(matches);
        for (PinyinPhrase p : matches) {
            String rest = p.getHanzi().substring(prefix.length());
            if (!candidates.contains(rest)) {
                String[] syllables = splitPinyin(p.getPinyin());
                int skip = Math.min(prefix.length(), syllables.length);
                String[] restSyllables = new String[syllables.length - skip];
                System.arraycopy(syllables, skip, restSyllables, 0, restSyllables.length);
                candidates.add(rest);
                candidateSpellings.add(restSyllables);
                candidateCoverage.add(0);
            }
        }
    }

    /** Finds the candidates for the remaining input and updates the display text. */
    public void search() {
        predicting = false;
        candidates.clear();
        candidateSpellings.clear();
        candidateCoverage.clear();
        String key = letters();
        if (key.length() > 0) {
            List<PinyinPhrase> prefixes = new ArrayList<>();
            List<PinyinPhrase> completions = new ArrayList<>();
            for (PinyinPhrase p : allPhrases()) {
                String plain = plain(p.getPinyin());
                if (plain.isEmpty()) {
                    continue;
                }
                if (key.startsWith(plain)) {
                    prefixes.add(p);
                } else if (plain.startsWith(key)) {
                    completions.add(p);
                }
            }
            sortByScore(completions);
            // Whole-input completions first, then prefix matches from the longest down.
            Collections.sort(prefixes, new Comparator<PinyinPhrase>() {
                @Override
                public int compare(PinyinPhrase a, PinyinPhrase b) {
                    int c = plain(b.getPinyin()).length() - plain(a.getPinyin()).length();
                    return c != 0 ? c : compareScore(a, b);
                }
            });
            List<PinyinPhrase> exact = new ArrayList<>();
            for (PinyinPhrase p : prefixes) {
                if (plain(p.getPinyin()).length() == key.length()) {
                    exact.add(p);
                }
            }
            for (PinyinPhrase p : exact) {
                addCandidate(p, key.length());
            }
            for (PinyinPhrase p : completions) {
                addCandidate(p, key.length());
            }
            for (PinyinPhrase p : prefixes) {
                addCandidate(p, plain(p.getPinyin()).length());
            }
        }
        displayText = fixedPrefix + segmented();
    }

    private void addCandidate(PinyinPhrase p, int coverage) {
        if (!candidates.contains(p.getHanzi())) {
            candidates.add(p.getHanzi());
            candidateSpellings.add(splitPinyin(p.getPinyin()));
            candidateCoverage.add(coverage);
        }
    }

    /** Clears the input, the candidates and the chosen part. */
    public void reset() {
        input.setLength(0);
        candidates.clear();
        candidateSpellings.clear();
        candidateCoverage.clear();
        displayText = "";
        fixedPrefix = "";
        spellings = new String[0];
        predicting = false;
    }

    /** Chooses candidate index for the start of the input: its hanzi is fixed, its pinyin consumed. */
    public void chooseCandidateFromDecoder(int index) {
        if (predicting) {
            selectCandidate(index);
            return;
        }
        if (index < 0 || index >= candidates.size()) {
            return;
        }
        fixedPrefix = fixedPrefix + candidates.get(index);
        spellings = candidateSpellings.get(index);
        consumeLetters(candidateCoverage.get(index));
        search();
    }

    /** Chooses prediction index: it becomes the whole composing text. */
    public void selectCandidate(int index) {
        if (index < 0 || index >= candidates.size()) {
            return;
        }
        fixedPrefix = fixedPrefix + candidates.get(index);
        spellings = candidateSpellings.get(index);
        input.setLength(0);
        candidates.clear();
        candidateSpellings.clear();
        candidateCoverage.clear();
        predicting = false;
        displayText = fixedPrefix;
    }

    /** The chosen hanzi followed by the pinyin not yet converted. */
    public String getComposingText() {
        return fixedPrefix + letters();
    }

    /** The chosen hanzi followed by the raw input left. */
    public String getFullText() {
        return fixedPrefix + input;
    }

    /** The cursor in the raw input: at its end. */
    public int getCursor() {
        return input.length();
    }

    public boolean isAllDecoded() {
        return letters().isEmpty();
    }

    public boolean isAtApostrophe() {
        return input.length() > 0 && input.charAt(input.length() - 1) == '\'';
    }

    public boolean isInputFull() {
        return input.length() >= MAX_INPUT;
    }

    /** Everything typed is converted: only chosen hanzi remain. */
    public boolean isSingleResult() {
        return isAllDecoded() && fixedPrefix.length() > 0;
    }

    // ---- helpers ----

    private String letters() {
        return plain(input.toString());
    }

    private static String plain(String pinyin) {
        return pinyin == null ? "" : pinyin.replace("'", "");
    }

    private static String[] splitPinyin(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) {
            return new String[0];
        }
        return pinyin.split("'");
    }

    /** Removes count letters (and the apostrophes among and right after them) from the input's start. */
    private void consumeLetters(int count) {
        int i = 0;
        int seen = 0;
        while (i < input.length() && seen < count) {
            if (input.charAt(i) != '\'') {
                seen++;
            }
            i++;
        }
        while (i < input.length() && input.charAt(i) == '\'') {
            i++;
        }
        input.delete(0, i);
    }

    /** The input split at the syllables of the best candidate, e.g. "nihao" as "ni'hao". */
    private String segmented() {
        if (input.length() == 0) {
            return "";
        }
        if (input.indexOf("'") >= 0 || candidates.isEmpty()) {
            return input.toString();
        }
        String key = letters();
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (String s : candidateSpellings.get(0)) {
            if (pos + s.length() > key.length() || !key.startsWith(s, pos)) {
                break;
            }
            if (sb.length() > 0) {
                sb.append('\'');
            }
            sb.append(s);
            pos += s.length();
        }
        if (pos < key.length()) {
            if (sb.length() > 0) {
                sb.append('\'');
            }
            sb.append(key.substring(pos));
        }
        return sb.toString();
    }

    private static void sortByScore(List<PinyinPhrase> list) {
        Collections.sort(list, new Comparator<PinyinPhrase>() {
            @Override
            public int compare(PinyinPhrase a, PinyinPhrase b) {
                return compareScore(a, b);
            }
        });
    }

    private static int compareScore(PinyinPhrase a, PinyinPhrase b) {
        if (a.getUserScore() != b.getUserScore()) {
            return a.getUserScore() > b.getUserScore() ? -1 : 1;
        }
        return Float.compare(b.getScore(), a.getScore());
    }

    private List<PinyinPhrase> allPhrases() {
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder()
                .name(DICTIONARY_NAME)
                .schemaVersion(0)
                .deleteRealmIfMigrationNeeded()
                .build());
        try {
            return realm.copyFromRealm(realm.where(PinyinPhrase.class).findAll());
        } finally {
            realm.close();
        }
    }
}
