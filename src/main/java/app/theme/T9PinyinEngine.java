/*
 * Converts T9 digit keys into a pinyin string and keeps the pinyin candidate column in step with
 * it. The typed digits and separators build up in userInput. Syllables the user confirms are kept
 * in order in confirmed, and confirmedPosition counts the input they cover. Each key rebuilds
 * pinyinResult: the confirmed digits are cut off the input, the rest is looked up whole in the
 * Realm phrase table or, without a hit, split greedily over the digit-to-pinyin map, and the
 * confirmed pinyin is joined in front. The singleton loads both dictionaries when the class is
 * first used, and selections reorder the map and raise phrase scores.
 */
package app.theme;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.simeji.SimejiApplication;
import com.keyboard.lezhuan.R;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class T9PinyinEngine {
    private static final String TAG = "T9ToPinyinEngine";
    /**
     * Preference flag set once the phrase table has been filled; while it is unset, each new
     * engine empties and refills the table.
     */
    private static final String KEY_HAS_LOAD_FINISH = "key_has_load_t9_phrase_dictionary";

    /**
     * Created at class initialization, so the raw map and the phrase table load on the first
     * access to the class.
     */
    private static final T9PinyinEngine INSTANCE = new T9PinyinEngine();

    public static T9PinyinEngine getInstance() {
        return INSTANCE;
    }

    private Realm realm;

    /**
     * Maps a digit string to its pinyin spellings in file order. The first entry is the default
     * that resolveInput writes, and promoteCandidate moves chosen spellings to the front.
     */
    private HashMap<String, List<String>> pinyinMap;
    /**
     * Last built pinyin; endsWithApostrophe reads it.
     */
    public String pinyinResult = "";
    /**
     * Raw digits and apostrophes typed since the last reset, including those already covered by
     * confirmed syllables.
     */
    private String userInput = "";
    /**
     * Backspace sets -5, which lets minusUserConfirmedPinyin reopen the last confirmed syllable;
     * selections set it back to 0.
     */
    private int t9Key = 0;
    /**
     * Spellings for the first unconfirmed segment, longest digit prefix first; shown in the
     * candidate column.
     */
    private List<PinyinCandidate> candidates = new ArrayList<>();
    /**
     * Syllables chosen in order; their digits lead userInput.
     */
    private List<PinyinCandidate> confirmed = new ArrayList<>();
    /**
     * Number of userInput characters covered by confirmed syllables; -1 before the first
     * confirmation.
     */
    private int confirmedPosition = -1;


    private T9PinyinEngine(){
        loadDictionary();
    }

    /**
     * Makes resolveInput load candidates only for the first segment it closes.
     */
    private boolean fromDictionary;

    /**
     * Each line is split at commas. The first field is the digit key and the second a spelling,
     * added once per key in file order. Reader and stream are closed in finally even after a read
     * error.
     */
    private void loadDictionary() {
        if (pinyinMap == null) {
            pinyinMap = new HashMap<>();
        }
        BufferedReader reader = null;
        Resources res = SimejiApplication.getInstance().getResources();
        InputStream in = res.openRawResource(R.raw.t9_pinyin_list);
        reader = new BufferedReader(new InputStreamReader(in));
        try {
            String line = reader.readLine();
            while (line != null) {
                String[] array = line.split(",");
                List<String> pinyins = pinyinMap.get(array[0]);
                if (pinyins == null) {
                    pinyins = new ArrayList<>();
                    pinyinMap.put(array[0], pinyins);
                }
                if (!pinyins.contains(array[1])) {
                    pinyins.add(array[1]);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        KeyboardLog.logDebugTagged(TAG, "mPinyinDictionary size = " + pinyinMap.size());

        loadPhraseDictionary();
    }

    private void loadPhraseDictionary() {

        // A schema that needs migration discards the table. Unless the flag is set, the table is
        // emptied synchronously and then refilled on Realm's background thread. The flag is set
        // only from the success callback, so a failed fill runs again the next time an engine
        // loads.
        realm = Realm.getInstance(new RealmConfiguration.Builder()
                .name("t9PinyinPhraseDictionary.realm")
                .schemaVersion(0)
                .deleteRealmIfMigrationNeeded()
                .build());
        boolean hasLoadFinish = MainProcessPrefs.getBoolean3(SimejiApplication.getInstance(), KEY_HAS_LOAD_FINISH, false);
        if (hasLoadFinish) {
            KeyboardLog.logDebugTagged(TAG, "has load t9 pinyin phrase dictionary! do not execute load!");
        } else {
            KeyboardLog.logDebugTagged(TAG, "start load t9 pinyin phrase dictionary...");

            // step0 : delete first
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    KeyboardLog.logDebugTagged(TAG, "start execute delete transaction...");
                    realm.deleteAll();
                }
            });
            // step1 : read and add dictionary
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    long start = System.currentTimeMillis();
                    KeyboardLog.logDebugTagged(TAG, "start execute add transaction...");
                    BufferedReader reader = null;
                    Resources res = SimejiApplication.getInstance().getResources();
                    InputStream in = res.openRawResource(R.raw.t9_pinyin_dictionary);
                    reader = new BufferedReader(new InputStreamReader(in));
                    String dictItem = null;
                    long index = 0;
                    try {
                        dictItem = reader.readLine();
                        while (dictItem != null) {
                            if (TextUtils.isEmpty(dictItem)) {
                                dictItem = reader.readLine();
                                continue;
                            }
                            KeyboardLog.logDebugTagged(TAG, "current item : " + dictItem);
                            // Each non-empty line holds space-separated number, pinyin, hanzi,
                            // score and user score; rows get ids 0, 1, 2 and so on in read order.
                            // An unparsable number ends the read at that line, and because the
                            // exception is caught inside execute, the rows added so far still
                            // commit.
                            String[] attributes = dictItem.split(" ");
                            PinyinPhrase pinyinPhrase = realm.createObject(PinyinPhrase.class, index++);
                            pinyinPhrase.setNumber(attributes[0]);
                            pinyinPhrase.setPinyin(attributes[1]);
                            pinyinPhrase.setHanzi(attributes[2]);
                            pinyinPhrase.setScore(Float.valueOf(attributes[3]));
                            pinyinPhrase.setUserScore(Long.valueOf(attributes[4]));
                            dictItem = reader.readLine();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        long end = System.currentTimeMillis();
                        KeyboardLog.logDebugTagged(TAG, "load phrase dictionary success! take time : " + (end - start) + "ms");
                        long count = realm.where(PinyinPhrase.class).count();
                        KeyboardLog.logDebugTagged(TAG, "current count is : " + count);
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    KeyboardLog.logDebugTagged(TAG, "execute add transaction success!");
                    MainProcessPrefs.putBoolean3(SimejiApplication.getInstance(), KEY_HAS_LOAD_FINISH, true);
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    KeyboardLog.logError(TAG, "execute add transaction fail : " + error.toString());
                    MainProcessPrefs.putBoolean3(SimejiApplication.getInstance(), KEY_HAS_LOAD_FINISH, false);
                }
            });
        }
    }

    public String onT9Key(int keyCode) {
        // Digit keys append "2" to "9". -55 appends an apostrophe unless the input is empty or
        // already ends with one, and either way the result is rebuilt. -5 passes the range check
        // but reaches the default branch, which returns an empty string without rebuilding.
        Log.d(TAG, "onT9KeyPressed : " + keyCode);
        // -5 为删除键，-63 ~ -54 为 T9 按键
        if (keyCode != -5) {
            if (!(keyCode >= -63 && keyCode <= -54)) {
                return null;
            }
        }
        t9Key = keyCode;
        switch (keyCode) {
            case -63:
                userInput += "9";
                break;
            case -62:
                userInput += "8";
                break;
            case -61:
                userInput += "7";
                break;
            case -60:
                userInput += "6";
                break;
            case -59:
                userInput += "5";
                break;
            case -58:
                userInput += "4";
                break;
            case -57:
                userInput += "3";
                break;
            case -56:
                userInput += "2";
                break;
            case -55:
                if (!TextUtils.isEmpty(userInput) && userInput.charAt(userInput.length() - 1) != '\'') {
                    userInput += "'";
                }
                break;
            case -54:
                return null;
            default:
                return "";
        }
        pinyinResult = buildPinyinResult();
        return pinyinResult;
    }

    public boolean backspace() {
        // When the confirmed syllables cover all of the input, nothing is deleted and true is
        // returned; otherwise the last character goes. Either way t9Key is -5, so the rebuild
        // reopens the last confirmed syllable once the unconfirmed rest is empty. Returns false
        // when there is no input.
        boolean tryDeleteLastOne = false;
        if (!TextUtils.isEmpty(userInput)) {
            t9Key = -5;
            if (confirmedPosition == userInput.length()) {
                tryDeleteLastOne = true;
            } else {
                if (userInput.length() > 0) {
                    userInput = userInput.substring(0, userInput.length() - 1);
                    KeyboardLog.logDebugTagged(TAG, "currentUserInput = " + userInput);
                }
            }
            pinyinResult = buildPinyinResult();
        }
        return tryDeleteLastOne;
    }

    public void reset() {
        // Clears input, candidates and confirmations; the column then shows the symbol list again.
        userInput = "";
        t9Key = 0;
        if (candidates != null) {
            candidates.clear();
        }
        if (confirmed != null){
            confirmed.clear();
        }
        confirmedPosition = -1;
        updateCandidateColumn();
    }

    public void onCandidatePinyinSelected(int index, String spelling) {
        // Confirms the candidate at index from the current list (spelling is only logged),
        // rebuilds the pinyin, promotes the choice, and pushes the new pinyin to the controller
        // through setComposing.
        KeyboardLog.logDebugTagged(TAG, "onCandidatePinyinSelected = {index = " + index + ", candidatePinyin = " + spelling);
        t9Key = 0;
        if(candidates != null) {
            PinyinCandidate candidate = candidates.get(index);
            confirmed.add(candidate);
            updateConfirmedPosition();
            pinyinResult = buildPinyinResult();
            promoteCandidate(candidate);
            ImeInputController editor = InputViewController.getInstance().getIme().getEditorController();
            if(editor != null){
                editor.setComposing(pinyinResult);
            }
        }

    }

    public void selectCandidateByPinyin(String spelling) {
        // Works like onCandidatePinyinSelected but matches by spelling and leaves the controller
        // alone. Only the first equal candidate is confirmed, and a spelling not in the list
        // changes nothing.
        t9Key = 0;
        if (candidates != null) {
            for (int i = 0; i < candidates.size(); i++) {
                PinyinCandidate candidate = candidates.get(i);
                if (candidate.pinyin.equals(spelling)) {
                    confirmed.add(candidate);
                    updateConfirmedPosition();
                    pinyinResult = buildPinyinResult();
                    promoteCandidate(candidate);
                    return;
                }
            }
        }

    }

    /**
     * 把上一次确定的拼音放到第一位，调整pinyinMap中对应的顺序
     *
     * @param candidate {@link app.theme.T9PinyinEngine.PinyinCandidate}
     */
    private void promoteCandidate(PinyinCandidate candidate) {
        // A spelling already first stays put. Any other is removed and reinserted at index 0, so
        // the next greedy split writes it as the default.
        if (candidate != null && pinyinMap != null) {
            List<String> pinyinList = pinyinMap.get(candidate.number);
            if (pinyinList.contains(candidate.pinyin) && pinyinList.indexOf(candidate.pinyin) != 0) {
                pinyinList.remove(candidate.pinyin);
                pinyinList.add(0, candidate.pinyin);
            }
        }
    }

    private void updateConfirmedPosition() {
        // Sums the digit lengths of the confirmed syllables plus one for each that is followed by
        // an apostrophe: "94", then "26" with an apostrophe, give 2 + 3 = 5.
        if (confirmed == null || confirmed.isEmpty()) {
            confirmedPosition = -1;
        }
        int tempPos = 0;
        for (int i = 0; i < confirmed.size(); i++) {
            PinyinCandidate candidate = confirmed.get(i);
            if (!TextUtils.isEmpty(candidate.number)) {
                tempPos += candidate.number.length();
                if (candidate.followedByApostrophe) {
                    tempPos += 1;
                }
            }
        }
        confirmedPosition = tempPos;
        KeyboardLog.logDebugTagged(TAG, "mUserCurrentConfirmedPinyinCodePosition = " + confirmedPosition);
    }

    private String buildPinyinResult() {
        // minusUserConfirmedPinyin may pop the last confirmed syllable, so joinPinyin must run
        // after it to see the shortened list.
        String input = minusUserConfirmedPinyin();
        String result = resolveInput(input);
        String pinyin = joinPinyin(confirmed, result);

        KeyboardLog.logDebugTagged(TAG, "pinyin result = " + pinyin);
        pinyinResult = pinyin;
        return pinyinResult;
    }

    private String joinPinyin(List<PinyinCandidate> candidates, String lastPinyin) {
        // The trailing apostrophe is kept only when the last confirmed syllable is followed by
        // one. A separator goes before lastPinyin only if there is confirmed text and no
        // apostrophe was kept: "ni" plus "hao" gives "ni'hao", and with an empty lastPinyin just
        // "ni".
        boolean followPlus = false;
        StringBuilder sb = new StringBuilder();
        if (candidates != null && !candidates.isEmpty()) {
            for (int i = 0; i < candidates.size(); i++) {
                PinyinCandidate candidate = candidates.get(i);
                sb.append(candidate.pinyin).append('\'');
            }

            PinyinCandidate lastCandidate = candidates.get(candidates.size() - 1);
            if (sb.length() > 0 && !lastCandidate.followedByApostrophe) {
                sb.deleteCharAt(sb.length() - 1);
            } else {
                followPlus = true;
            }
        }

        return sb.toString() + ((sb.length() == 0 || TextUtils.isEmpty(lastPinyin) || followPlus) ? "" : "'") + lastPinyin;
    }

    /**
     * 减去用户已确定的拼音对应的数字串
     * 数字串中可能包含分隔符'，做减法时要一并去掉
     */
    private String minusUserConfirmedPinyin() {
        // Each confirmed syllable cuts off everything up to and including its digits, plus the
        // apostrophe when it is followed by one: "94264" less "94" leaves "264". When nothing is
        // left right after a backspace, the last confirmed syllable is removed and its digits,
        // with its apostrophe, come back as open input.
        String userUnconfirmedInput = userInput;
        KeyboardLog.logDebugTagged(TAG, "minusUserConfirmedPinyin : userUnconfirmedInput = " + userUnconfirmedInput);
        if (userUnconfirmedInput != null) {
            KeyboardLog.logDebugTagged(TAG, "minusUserConfirmedPinyin : 1 : mUserConfirmedPinyin.size = " + confirmed.size());
            for (int i = 0; i < confirmed.size(); i++) {
                PinyinCandidate candidate = confirmed.get(i);
                String pinyinCode = candidate.number;
                KeyboardLog.logDebugTagged(TAG, "minusUserConfirmedPinyin : start minus : " + userUnconfirmedInput + " - " + pinyinCode);
                int index = pinyinCode.length();
                int currentMinusIndex = userUnconfirmedInput.indexOf(pinyinCode);
                if (candidate.followedByApostrophe) {
                    index = pinyinCode.length() + 1;
                }

                // indexOf searches only what is left, so each confirmed code is cut at its first
                // occurrence there.
                userUnconfirmedInput = userUnconfirmedInput.substring(currentMinusIndex + index);
            }
            KeyboardLog.logDebugTagged(TAG, "minusUserConfirmedPinyin : minus result = " + userUnconfirmedInput);
            if (userUnconfirmedInput.length() == 0 && (!confirmed.isEmpty()) && t9Key == -5) {
                PinyinCandidate lastCandidate = confirmed.get(confirmed.size() - 1);
                confirmed.remove(lastCandidate);
                KeyboardLog.logDebugTagged(TAG, "minusUserConfirmedPinyin : 2 : mUserConfirmedPinyin.size = " + confirmed.size());
                updateConfirmedPosition();
                userUnconfirmedInput = lastCandidate.number;
                if (lastCandidate.followedByApostrophe) {
                    userUnconfirmedInput += "'";
                }
            }
        }
        KeyboardLog.logDebugTagged(TAG, "minusUserConfirmedPinyin : minus result = " + userUnconfirmedInput);
        return userUnconfirmedInput;
    }

    /**
     * 更新候选词栏
     */
    private void updateCandidateColumn() {
        // Does nothing on layout type 5. With candidates the column lists their pinyin and cannot
        // scroll; without them it shows the symbol category "常用" and scrolls.
        MainKeyboardView mv = InputViewController.getInstance().getKeyboardView();
        if (mv != null) {
            MultiColumnKeyboardList lv = mv.getPinyinColumn();
            if (lv != null) {
                KeyboardLayout kb = mv.getKeyboard();
                if (kb != null && kb.layoutInfo != null && kb.layoutInfo.type == 5) {
                    return;
                }
                if (candidates != null && !candidates.isEmpty()) {
                    List<ListKey> pinyinCandidateList = new ArrayList<>();
                    for (int i = 0; i < candidates.size(); i++) {
                        PinyinCandidate candidate = candidates.get(i);
                        pinyinCandidateList.add(new ListKey(candidate.pinyin));
                    }
                    mv.setPinyinColumnDate(pinyinCandidateList);
                    lv.setScrollEnabled(false);
                } else {
                    mv.setPinyinColumnDate(SymbolCategories.categoryMap.get("常用"));
                    lv.setScrollEnabled(true);
                }
            }
        }
    }

    private String resolveInput(String input) {
        // An empty input clears the candidates first. A phrase-table hit on the whole input
        // returns that phrase's pinyin directly; otherwise the digits are split greedily into the
        // longest prefixes the map knows.
        KeyboardLog.logDebugTagged(TAG, "input = " + input);
        if(TextUtils.isEmpty(input)){
            if(candidates != null){
                candidates.clear();
            }
            updateCandidateColumn();
        }
        String result = "";
        PinyinPhrase pinyinPhrase = queryPhrase(input);
        if (pinyinPhrase != null) {
            // A phrase hit returns its pinyin as the result. The candidate column comes from
            // the input digits when they are at most six long, otherwise from their first six.
            if(input.length() <= 6) {
                loadCandidates(input, false);
            } else {
                loadCandidates(input.substring(0, 6), false);
            }
            result = pinyinPhrase.getPinyin();
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder pinyinCode = new StringBuilder();
            fromDictionary = true;
            String prefix = "";
            List<String> current = null;
            // With map keys "9" and "94" but not "942", input "942" grows "9", then "94", then
            // fails on "942". The default spelling of "94" and an apostrophe are written, i steps
            // back, and "2" starts the next segment.
            for (int i = 0; i < input.length(); i++) {
                char charAt = input.charAt(i);
                // An apostrophe closes the open segment; with no segment open it adds a separator
                // only if the text does not already end with one.
                if (charAt == '\'') {
                    if (current != null) {
                        stringBuilder.append(current.get(0)).append("'");
                        pinyinCode.append(prefix).append("'");
                        if(fromDictionary){
                            // The full-length candidates made at an apostrophe are marked as followed
                            // by one, so confirming them also consumes that separator from the input.
                            loadCandidates(prefix, true);
                            fromDictionary = false;
                        }
                        prefix = "";
                        current = null;
                    } else if (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 1) != '\'') {
                        stringBuilder.append("'");
                        pinyinCode.append("'");
                        prefix = "";
                        current = null;
                    }
                } else {
                    prefix = prefix + charAt;
                    List<String> pinyinList = pinyinMap.get(prefix);
                    // A digit that starts no known key while no segment is open stays in prefix
                    // and so far yields no pinyin.
                    if (pinyinList == null || pinyinList.isEmpty()) {
                        if (current != null) {
                            String prefixed = prefix.substring(0, prefix.length() - 1);
                            stringBuilder.append(current.get(0)).append("'");
                            pinyinCode.append(prefixed).append("'");
                            if (fromDictionary) {
                                loadCandidates(prefixed, false);
                                fromDictionary = false;
                            }
                            prefix = "";
                            i--;
                            current = null;
                        }
                    } else {
                        current = pinyinList;
                    }
                }
            }
            // The segment still open at the end is written without a trailing apostrophe.
            if (current != null){
                stringBuilder.append(current.get(0));
                pinyinCode.append(prefix);
                if(fromDictionary){
                    loadCandidates(prefix, false);
                    fromDictionary = false;
                }
            }
            result = stringBuilder.toString();
        }

        return result;
    }

    private PinyinPhrase queryPhrase(String input) {
        // Exact match on the number field; the row with the highest user score, then the highest
        // score, wins. Returns null without a table or a match.
        PinyinPhrase result = null;
        if (realm != null) {
            final long start = System.currentTimeMillis();
            KeyboardLog.logDebugTagged(TAG, "start query : " + input + " ...");
            final RealmResults<PinyinPhrase> pinyinPhrases = realm
                    .where(PinyinPhrase.class)
                    .equalTo("number", input)
                    .findAll()
                    .sort(new String[]{"userScore", "score"}, new Sort[]{Sort.DESCENDING, Sort.DESCENDING});
            final long end = System.currentTimeMillis();
            KeyboardLog.logDebugTagged(TAG, "query result : " + pinyinPhrases + ", take time : " + (end - start) + "ms");

            if (pinyinPhrases.size() != 0) {
                result = pinyinPhrases.get(0);
            }
        }
        return result;
    }

    /**
     * 记录用户确定的拼音串，增加其用户分数
     */
    public void recordSelection(String userLuckyPinyin) {
        // A trailing apostrophe is dropped before matching a stored pinyin. The first phrase with
        // that pinyin gains one user score in a background transaction, and queryPhrase sorts on
        // that score first. Both callbacks do nothing.
        if (!TextUtils.isEmpty(userLuckyPinyin)) {
            if (userLuckyPinyin.charAt(userLuckyPinyin.length() - 1) == '\'') {
                userLuckyPinyin = userLuckyPinyin.substring(0, userLuckyPinyin.length() - 1);
            }
            KeyboardLog.logDebugTagged(TAG, "onUserSelectPinyin(" + userLuckyPinyin + ")");
            if (realm == null) {
                KeyboardLog.logDebugTagged(TAG, "mRealm instance is null");
            } else {
                final String key = userLuckyPinyin;
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        PinyinPhrase userPinyinPhrase = realm.where(PinyinPhrase.class).equalTo("pinyin", key).findFirst();
                        if (userPinyinPhrase != null) {
                            userPinyinPhrase.setUserScore(userPinyinPhrase.getUserScore() + 1);
                        }
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                    }
                }, new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                    }
                });

            }
        }
    }


    private void loadCandidates(String prefix, boolean fixFollow){
        // Rebuilds the list from the longest prefix down: for "946" it lists the spellings of
        // "946", then "94", then "9", each in map order, and only the full-length ones carry
        // fixFollow. An empty prefix leaves the list and the column unchanged.
        if(!TextUtils.isEmpty(prefix)){
            if(candidates == null){
                candidates = new ArrayList<>();
            }
            candidates.clear();
            int end = prefix.length();
            while (end > 0){
                String number = prefix.substring(0, end);
                List<String> pinyinList = pinyinMap.get(number);
                if(pinyinList != null){
                    for (int i = 0; i < pinyinList.size(); i++){
                        candidates.add(new PinyinCandidate(number, pinyinList.get(i), fixFollow && end == prefix.length()));
                    }
                }
                end--;
            }

            updateCandidateColumn();
        }
    }

    public boolean endsWithApostrophe(){
        // True when the last built pinyin ends with a separator; the controller checks it before a
        // backspace removes a second character.
        return !TextUtils.isEmpty(pinyinResult) && pinyinResult.endsWith("'");
    }

    /**
     * One selectable spelling with the digit string it covers. followedByApostrophe means that
     * confirming it also consumes the separator typed after those digits.
     */
    public static class PinyinCandidate {
        public String number;
        public String pinyin;
        public boolean followedByApostrophe;

        public PinyinCandidate(String number, String pinyin, boolean fixFollow) {
            this.followedByApostrophe = fixFollow;
            this.number = number;
            this.pinyin = pinyin;
        }
    }
}
