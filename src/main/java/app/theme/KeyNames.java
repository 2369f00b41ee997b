/*
 * Static lookup from key codes to key name strings, built once from two arrays paired by index.
 */
package app.theme;

import android.util.SparseArray;

public class KeyNames {
    public static class KeyCodeMap {

        private static final int[] keys = new int[]{
                -11
        };

        private static final String[] values = new String[]{
                "key_emoji"
        };

        private static final SparseArray<String> keyNames = new SparseArray<>();

        static {
            // keys and values must be the same length; a values array shorter than keys would
            // throw in this initializer.
            for (int i = 0; i < keys.length; i++) {
                keyNames.put(keys[i], values[i]);
            }
        }

        /**
         * Returns null for a code with no entry, as SparseArray.get does.
         */
        public static String getName(int keyCode) {
            return keyNames.get(keyCode);
        }
    }
}
