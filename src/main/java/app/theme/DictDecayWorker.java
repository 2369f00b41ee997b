package app.theme;

import android.content.Context;

/**
 * Ages the words the dictionary engine has learned (run by the hourly decay alarm).
 */
public class DictDecayWorker {

    public static void runDecay() {
        throw new UnsupportedOperationException("dictionary decay needs the native engine (libsimeji_ime)");
    }

    /**
     * Drops the decay state. None is kept in Java: the learned words live in the native engine,
     * whose history the caller clears next.
     */
    public static void clear(Context context) {
    }
}
