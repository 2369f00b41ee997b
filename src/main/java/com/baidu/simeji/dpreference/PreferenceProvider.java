/*
 * Callers build URIs with buildUri, and typeOf parses them back into a type code plus name and key
 * segments. query, update and delete all go through typeOf, then fetch the cached store from the
 * shared helper. The static instance and helper are set only in onCreate, so they are null until
 * the provider has been created. The string written to a boolean URI is parsed by ContentValues,
 * not by the store.
 */
package com.baidu.simeji.dpreference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.theme.SharedPrefsStore;

/**
 * Multi-process preferences. Runs in the main process; other processes reach the stores through
 * content://&lt;package&gt;.dprefrenceprovider/&lt;type&gt;/&lt;prefName&gt;/&lt;key&gt;, where
 * type is boolean, string, integer or long (codes 1, 2, 3, 4). query answers one row with the
 * column "value" (booleans as 1/0), or no row when the key is not stored; update writes the
 * ContentValues "value" under the key. In its own process the store is used directly through
 * the static helper, set up in onCreate.
 */
public class PreferenceProvider extends ContentProvider {

    /**
     * buildUri appends this to the package name to form the authority.
     */
    private static final String AUTHORITY_SUFFIX = ".dprefrenceprovider";
    private static final String COLUMN_VALUE = "value";
    /**
     * The index is the type code. Slot 0 is empty so that code 0 can mean an invalid URI, which is
     * why typeOf starts its search at 1.
     */
    private static final String[] TYPE_NAMES = {"", "boolean", "string", "integer", "long"};

    public static PreferenceProvider instance;
    public static PreferencesHelper helper;

    /**
     * Hands out one store per preference name, each backed by the SharedPreferences file of that
     * name.
     */
    public static class PreferencesHelper {
        private final Context context;
        /**
         * Guarded by the synchronized getPreferences, so every caller asking for the same name
         * gets the same store instance.
         */
        private final Map<String, SharedPrefsStore> stores = new HashMap<>();

        public PreferencesHelper(Context context) {
            this.context = context;
        }

        public synchronized SharedPrefsStore getPreferences(String name) {
            SharedPrefsStore store = stores.get(name);
            if (store == null) {
                store = new SharedPrefsStore(context, name);
                stores.put(name, store);
            }
            return store;
        }
    }

    public static Uri buildUri(Context context, String name, String key, int type) {
        return new Uri.Builder()
                .scheme("content")
                .authority(context.getPackageName() + AUTHORITY_SUFFIX)
                .appendPath(TYPE_NAMES[type])
                .appendPath(name)
                .appendPath(key)
                .build();
    }

    @Override
    public boolean onCreate() {
        instance = this;
        // Uses the application context when there is one, and falls back to the provider's own
        // context otherwise.
        helper = new PreferencesHelper(getContext().getApplicationContext() != null
                ? getContext().getApplicationContext() : getContext());
        // ProviderPrefs sends its writes here as a local broadcast when an update fails.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(new SharePreferenceReceiver(),
                new IntentFilter("com.input.funkeyboard.dpreference.SharePreferenceReceiver"));
        return true;
    }

    /**
     * Returns 1..4 for a uri of the form /type/prefName/key, else 0.
     */
    private static int typeOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Needs exactly three segments with a non-empty name and key; /integer/settings, for
        // example, gives 0.
        if (segments.size() != 3 || TextUtils.isEmpty(segments.get(1)) || TextUtils.isEmpty(segments.get(2))) {
            return 0;
        }
        for (int i = 1; i < TYPE_NAMES.length; i++) {
            if (TYPE_NAMES[i].equals(segments.get(0))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int type = typeOf(uri);
        if (type == 0) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        SharedPrefsStore store = helper.getPreferences(segments.get(1));
        String key = segments.get(2);
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_VALUE});
        // A missing key returns an empty cursor that still has the column, unlike a malformed URI,
        // which returns null. This lets callers tell an absent key apart from one stored with the
        // default value.
        if (!store.contains(key)) {
            return cursor;
        }
        Object value;
        switch (type) {
            case 1:
                value = store.getBoolean(key, false) ? 1 : 0;
                break;
            case 2:
                value = store.getString(key, null);
                break;
            case 3:
                value = store.getInt(key, 0);
                break;
            // Only type 4 reaches this branch, because typeOf returns 1..4 and 0 has already been
            // rejected.
            default:
                value = store.getLong(key, 0L);
                break;
        }
        cursor.addRow(new Object[]{value});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("PreferenceProvider.insert: values are written with update");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 1 for any well-formed URI, whether or not the key was stored.
        if (typeOf(uri) == 0) {
            return 0;
        }
        List<String> segments = uri.getPathSegments();
        helper.getPreferences(segments.get(1)).remove(segments.get(2));
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int type = typeOf(uri);
        if (type == 0 || values == null) {
            return 0;
        }
        List<String> segments = uri.getPathSegments();
        SharedPrefsStore store = helper.getPreferences(segments.get(1));
        // A "key" entry in the values overrides the key segment of the URI.
        String key = values.containsKey("key") ? values.getAsString("key") : segments.get(2);
        switch (type) {
            case 1:
                // A missing value stores false here; the int and long branches store 0 instead.
                Boolean b = values.getAsBoolean(COLUMN_VALUE);
                store.putBoolean(key, b != null && b);
                break;
            case 2:
                store.putString(key, values.getAsString(COLUMN_VALUE));
                break;
            case 3:
                Integer i = values.getAsInteger(COLUMN_VALUE);
                store.putInt(key, i == null ? 0 : i);
                break;
            default:
                Long l = values.getAsLong(COLUMN_VALUE);
                store.putLong(key, l == null ? 0L : l);
                break;
        }
        // Reports 1 whenever the URI and values pass the checks; nothing here confirms that the
        // write took effect.
        return 1;
    }
}
