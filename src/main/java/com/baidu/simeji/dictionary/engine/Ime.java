/*
 * Java binding to a native input engine. create builds an engine for a language id and dictionary
 * paths, and createSession returns sessions that turn typed input into Candidate arrays.
 * Selections and history calls on a session feed choices back to the engine, and the learned data
 * is handled by flushLearn and clearLearn. Both constructors are private, so Java code outside
 * this class cannot build these objects. Instances come only from the native create and
 * createSession.
 */
package com.baidu.simeji.dictionary.engine;

import com.android.inputmethod.keyboard.Key;
import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class Ime {
    private final int id;

    private Ime(int _id) {
        id = _id;
    }

    /**
     * Values passed as case_mode to the Session convert and getCandidates overloads.
     */
    public static final int CASE_NORMAL = 0x00;
    public static final int CASE_UPPER = 0x01;
    public static final int CASE_LOWER = 0x02;
    public static final int CASE_CAPITAL = 0x03;
    public static final int CASE_AUTO_CAPITAL = 0x04;

    public static final int LANG_UNKNOWN = 0;
    /**
     * Regional aliases share their base language's value: English US is 100 and Spain is 200.
     * Portuguese Brazil is 300, while Portugal is the only variant with its own value, 301.
     */
    public static final int LANG_NO_WORDSEG = -1;
    public static final int LANG_ENGLISH = 100;
    public static final int LANG_DEFALT = LANG_ENGLISH;
    public static final int LANG_ENGLISH_UNITED_STATES = LANG_ENGLISH;
    public static final int LANG_SPANISH = 200;
    public static final int LANG_SPANISH_SPAIN = LANG_SPANISH;
    public static final int LANG_PORTUGUESE = 300;
    public static final int LANG_PORTUGUESE_BRAZIL = LANG_PORTUGUESE;
    public static final int LANG_PORTUGUESE_PORTUGAL = (LANG_PORTUGUESE + 1);

    public static class Session {
        private final int id;

        private Session(int _id) {
            id = _id;
        }

        public native boolean reset();

        public native boolean enter();

        public native boolean undoSelect();

        public native boolean clearHistory();

        public native boolean pushHistory(Candidate cand);

        public native boolean popHistory();

        public native boolean select(Candidate cand);

        public native boolean select(String py);

        public native Candidate[] getCandidates();

        /**
         * Paged form of getCandidates: it reads count results starting at offset. candidateNumber
         * gives the total to page through.
         */
        public native Candidate[] getCandidates(int offset, int count);

        public native int candidateNumber();

        /**
         * Three overloads take the input string with key strokes, the string alone, or only a case
         * mode. A false result means conversion failed, and getLastError can report why.
         */
        public native boolean convert(String py, KeyStroke[] keys, int case_mode);

        public native boolean convert(String py, int case_mode);

        public native boolean convert(int case_mode);

        public native String getLastError();

        public native boolean setProperty(String key, String val);

        public native String getProperty(String key);

        /**
         * Runs convert, then fetches the results. On failure it returns a new empty array rather
         * than null, so callers can iterate without a check. The failure reason is left for
         * getLastError.
         */
        public Candidate[] getCandidates(String str, KeyStroke[] keys, int case_mode) {
            if (convert(str, keys, case_mode)) {
                return getCandidates();
            } else {
                return new Candidate[0];
            }
        }

        public Candidate[] getCandidates(String str, int case_mode) {
            if (convert(str, case_mode)) {
                return getCandidates();
            } else {
                return new Candidate[0];
            }
        }

        public Candidate[] getCandidates(int case_mode) {
            if (convert(case_mode)) {
                return getCandidates();
            } else {
                return new Candidate[0];
            }
        }

    }

    /**
     * Sessions come from a live engine. Each one is handed back through destroySession.
     */
    public native Session createSession();

    public native boolean destroySession(Session ss);

    public native boolean destroy();

    public native String getLastError();

    public static native Ime create(int lang_id, String dict, String learn_dict);

    public native boolean setProperty(String key, String value);

    public native String getProperty(String key);

    public native boolean flushLearn();

    public native boolean clearLearn();

    /**
     * Passes the keyboard's key geometry together with the layout's overall width and height to
     * the engine.
     */
    public native boolean setKeyboardLayout(Key[] keys, float width, float height);
}
