/*
 * Keeps a process-wide most-recently-used ordering of emotion strings. The ordering is loaded as
 * JSON from preferences when the singleton is first created and written back only after it has
 * changed. moveToFront reorders the list, save persists it when dirty, and getRecentEmotions
 * returns a copy. The list length always equals the number of defaults, because loading reads
 * exactly that many keys and moveToFront only reorders existing entries.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentEmotionManager {
    private Context context;
    private static final String[] defaultEmotions = {"<3", ":)", ":(", ":D",
            ":O", ":P", "^_^", "(^-^)", "(T^T)", "❤", "♡", "♥", "★", "☆", "♪", "●", "○", "♀", "■", "□", "♂"};
    private static final String TAG = RecentEmotionManager.class.getSimpleName();

    private List<String> recentEmotions;
    private boolean dirty;

    private static volatile RecentEmotionManager instance;

    /**
     * Double-checked locking on a volatile field creates one instance; it keeps the application
     * context, so the singleton holds no shorter-lived context.
     */
    public static RecentEmotionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RecentEmotionManager.class) {
                if (instance == null) {
                    instance = new RecentEmotionManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private RecentEmotionManager(Context context) {
        this.context = context;
        loadRecentEmotions(context);
    }

    private void loadRecentEmotions(Context context) {
        String sJson = DefaultPrefs.getString4(context, "key_recently_used_emotion", "");
        // With no stored JSON, the list starts as a copy of the defaults in their declared order.
        if (TextUtils.isEmpty(sJson)) {
            recentEmotions = new ArrayList<>(Arrays.asList(defaultEmotions));
            return;
        }

        try {
            JSONObject root = new JSONObject(sJson);
            recentEmotions = new ArrayList<>();
            // Reads keys "0" through "20", one for each of the 21 defaults; a missing key throws,
            // and the whole list falls back to the defaults.
            for(int i = 0; i < defaultEmotions.length; i ++) {
                recentEmotions.add(root.getString(String.valueOf(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            recentEmotions = new ArrayList<>(Arrays.asList(defaultEmotions));
        }
    }

    /**
     * Index 0 is already at the front and -1 means the string is absent, so neither changes
     * anything; moving c in [a, b, c] gives [c, a, b].
     */
    public synchronized void moveToFront(String emotion) {
        int index = recentEmotions.indexOf(emotion);
        if (index > 0) {
            recentEmotions.remove(index);
            recentEmotions.add(0, emotion);
            dirty = true;
        }
    }

    /**
     * Writes the list as an object keyed by position, such as {"0": ":)", "1": "<3"}, which is the
     * shape loadRecentEmotions reads; dirty is cleared only after a successful write.
     */
    public synchronized void save() {
        if (dirty) {
            try {
                JSONObject root = new JSONObject();
                for(int i = 0; i < recentEmotions.size(); i ++) {
                    root.put(String.valueOf(i), recentEmotions.get(i));
                }
                DefaultPrefs.putString4(context, "key_recently_used_emotion", root.toString());
                dirty = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public List<String> getRecentEmotions() {
        return new ArrayList<>(recentEmotions);
    }
}
