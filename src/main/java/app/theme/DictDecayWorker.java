package app.theme;

import android.content.Context;

import com.baidu.simeji.dictionary.SimejiDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Ages the words the dictionary engine has learned (run by the hourly decay alarm): in each
 * dictionary open in this process, or, when none is open, in the current language's dictionary
 * opened for the run. The native engine does the ageing (SimejiDictionary.decay).
 */
public class DictDecayWorker {

    /** The dictionaries DictionaryEngine has open. */
    private static final Set<SimejiDictionary> openDictionaries =
            Collections.newSetFromMap(new WeakHashMap<SimejiDictionary, Boolean>());

    public static void watch(SimejiDictionary dictionary) {
        synchronized (openDictionaries) {
            openDictionaries.add(dictionary);
        }
    }

    public static void runDecay() {
        List<SimejiDictionary> open;
        synchronized (openDictionaries) {
            open = new ArrayList<>(openDictionaries);
        }
        boolean decayed = false;
        for (SimejiDictionary dictionary : open) {
            decayed |= dictionary.decay();
        }
        if (!decayed) {
            String language = DictionaryUtils.getCurrentLanguage();
            if (DictionaryUtils.isDictReady(language)) {
                SimejiDictionary dictionary = new SimejiDictionary(language, "decay", true);
                if (dictionary.isLibLoaded()) {
                    dictionary.initEngine();
                    dictionary.decay();
                }
                dictionary.close();
            }
        }
    }

    /**
     * Drops the decay state. None is kept in Java: the learned words live in the native engine,
     * whose history the caller clears next.
     */
    public static void clear(Context context) {
    }
}
