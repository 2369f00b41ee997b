/*
 * Keeps a cached list of seven recent emojis and maps seven fixed negative key codes to positions
 * in it. getEmojis reads names from the recent-emoji page, pairs each with a drawable, and caches
 * the list once all seven slots are filled; until then it returns null. getEmoji and commitByCode
 * turn a key code into a slot. They then either return that entry or commit its emoji through the
 * input method and push it onto the recent page.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.SimejiIME;

import java.util.ArrayList;
import java.util.List;

public class EmojiManager {
    private static List<EmojiEntry> cachedEmojis;

    public static class EmojiEntry {
        public String name;
        public Drawable icon;
    }

    /**
     * Installs a RecentEmojiPanel on the shared pages singleton if none exists yet, then reads its
     * recent names; any other page type or a null list yields an empty list rather than null.
     */
    private static List<String> loadEmojiNames(Context context) {
        RecentEmojiPages instance = RecentEmojiPages.getInstance();
        if (instance.getRecentPage() == null) {
            instance.setRecentPage(new RecentEmojiPanel(context));
        }
        RecentPage<String> dataSource = instance.getRecentPage();
        List<String> names = dataSource instanceof RecentEmojiPanel ? ((RecentEmojiPanel) dataSource).getRecentEmojis() : null;
        return names == null ? new ArrayList<String>() : names;
    }

    public static List<EmojiEntry> getEmojis() {
        if (cachedEmojis != null) {
            return cachedEmojis;
        }
        // Read again on each call until a full set is cached, so emojis typed meanwhile count.
        List<String> emojiNames = loadEmojiNames(IMEManager.app);
        List<EmojiEntry> entries = new ArrayList<>();
        int maxEmojis = 7;
        // Fewer than seven recent names leaves the cache unset, and the method returns null.
        if (emojiNames.size() >= maxEmojis) {
            for (int i = 0; i < maxEmojis; ++i) {
                EmojiEntry emoji = new EmojiEntry();
                emoji.name = emojiNames.get(i);
                emoji.icon = EmojiDataProvider.getInstance().getDrawable(emoji.name);
                // An entry with an empty name is dropped, so one blank name among the first seven
                // prevents caching on this call.
                if (fillIcon(emoji)) {
                    entries.add(emoji);
                }
            }
            // This is the only assignment of the cache, so once set the list stays the same for
            // the life of the class.
            if (entries.size() >= maxEmojis) {
                cachedEmojis = entries;
            }
        }
        return cachedEmojis;
    }

    private static boolean fillIcon(EmojiEntry entry) {
        if (TextUtils.isEmpty(entry.name)) {
            return false;
        }
        // With no image for the name, the name itself is rendered as text, so every kept slot
        // still has an icon.
        if (entry.icon == null) {
            TextDrawable drawable = new TextDrawable();
            drawable.setText(entry.name);
            entry.icon = drawable;
        }
        return true;
    }

    private static final SparseIntArray indexMap = new SparseIntArray();
    private static void commitEmoji(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Nothing is committed or recorded unless an input method and its keyboard settings are
        // available.
        SimejiIME ime = InputViewController.getInstance().getIme();
        if (ime == null || ime.getKeyboardSettings() == null) {
            return;
        }
        EmojiClicker.commitEmoji(ime.getKeyboardSettings(), name, null, "EmojiOnSymbol");
        RecentEmojiPages instance = RecentEmojiPages.getInstance();
        if (instance.getRecentPage() == null) {
            instance.setRecentPage(new RecentEmojiPanel(ime));
        }
        // Records the emoji as recently used after committing it; the cached list is not rebuilt
        // by this.
        instance.pushItem(name);
    }

    private static final int[] codes = new int[] {
        -36, -37, -38,
        -39, -40, -41,
        -42,
    };
    static {
        // Slot i belongs to codes[i], so -36 maps to slot 0 and -42 to slot 6.
        for (int i = 0; i < codes.length; ++i) {
            indexMap.put(codes[i], i);
        }
    }

    public static EmojiEntry getEmoji(int code) {
        List<EmojiEntry> emojis = getEmojis();
        if (emojis == null) {
            return null;
        }
        // A code outside the table gives -1 and returns null, as does a slot beyond the list size.
        int indexInRecent = indexMap.get(code, -1);
        if (indexInRecent == -1 || indexInRecent >= emojis.size()) {
            return null;
        }
        return emojis.get(indexInRecent);
    }

    public static void commitByCode(int code) {
        List<EmojiEntry> emojis = getEmojis();
        if (emojis == null) {
            return;
        }
        int indexInRecent = indexMap.get(code, -1);
        if (indexInRecent == -1 || indexInRecent >= emojis.size()) {
            return;
        }
        EmojiEntry emoji = emojis.get(indexInRecent);
        commitEmoji(emoji.name);
    }
}
