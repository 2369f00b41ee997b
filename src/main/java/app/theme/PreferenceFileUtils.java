/*
 * Reads and writes typed preference values through PreferenceProvider URIs instead of a local
 * preferences file. Each getter builds a URI from the file name, the key and a type code, queries
 * it and reads the value column of the first row. It returns the default when the name or key is
 * empty, the cursor is null or no row comes back. Each setter sends an update with the key and
 * value; if that call throws, it broadcasts the same key, value and type code locally and logs the
 * exception. The type codes are used consistently: 1 for boolean, 2 for string, 3 for int and 4
 * for long.
 */
package app.theme;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.simeji.dpreference.PreferenceProvider;

class PreferenceFileUtils {
    /**
     * A row whose value column holds null returns null, not the default.
     */
    public static String getString(Context context, String name, String key, String defaultValue) {
        String value = defaultValue;
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key)) {
            Uri requestUri = PreferenceProvider.buildUri(context, name, key, 2);
            Cursor cursor = context.getContentResolver().query(requestUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }

            // Runs whether or not the query returned rows, and may receive a null cursor.
            StreamUtils.closeQuietly(cursor);
        }

        return value;
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        int value = defaultValue;
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key)) {
            Uri requestUri = PreferenceProvider.buildUri(context, name, key, 3);
            Cursor cursor = context.getContentResolver().query(requestUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getInt(cursor.getColumnIndex("value"));
            }

            StreamUtils.closeQuietly(cursor);
        }

        return value;
    }

    public static long getLong(Context context, String name, String key, long defaultValue) {
        long value = defaultValue;
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key)) {
            Uri requestUri = PreferenceProvider.buildUri(context, name, key, 4);
            Cursor cursor = context.getContentResolver().query(requestUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getLong(cursor.getColumnIndex("value"));
            }

            StreamUtils.closeQuietly(cursor);
        }

        return value;
    }

    /**
     * Booleans travel as ints, so the default is turned into 1 or 0 to take the same path; any
     * stored int other than 1 reads as false.
     */
    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key)) {
            Uri requestUri = PreferenceProvider.buildUri(context, name, key, 1);
            int def = defaultValue ? 1 : 0;
            Cursor cursor = context.getContentResolver().query(requestUri, null, null, null, null);
            int value;
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getInt(cursor.getColumnIndex("value"));
            } else {
                value = def;
            }

            StreamUtils.closeQuietly(cursor);
            return value == 1;
        } else {
            return defaultValue;
        }
    }

    /**
     * An empty name or key makes the call do nothing, without any error or broadcast.
     */
    public static void putString(Context context, String name, String key, String value) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key)) {
            Uri requestUri = PreferenceProvider.buildUri(context, name, key, 2);
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);

            try {
                context.getContentResolver().update(requestUri, values, null, null);
            } catch (Exception e) {
                // LocalBroadcastManager reaches only receivers registered in this app's own
                // process.
                Intent intent = new Intent("com.input.funkeyboard.dpreference.SharePreferenceReceiver");
                intent.putExtra("key", key);
                intent.putExtra("value", value);
                intent.putExtra("type", 2);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                Logs.logException(e);
            }

        }
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key)) {
            Uri requestUri = PreferenceProvider.buildUri(context, name, key, 1);
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);

            try {
                context.getContentResolver().update(requestUri, values, null, null);
            } catch (Exception e) {
                Intent intent = new Intent("com.input.funkeyboard.dpreference.SharePreferenceReceiver");
                intent.putExtra("key", key);
                intent.putExtra("value", value);
                intent.putExtra("type", 1);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                Logs.logException(e);
            }

        }
    }

    /**
     * Same update-or-broadcast pattern as putString, with type code 3 for int.
     */
    public static void putInt(Context context, String name, String key, int value) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key)) {
            Uri requestUri = PreferenceProvider.buildUri(context, name, key, 3);
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);

            try {
                context.getContentResolver().update(requestUri, values, null, null);
            } catch (Exception e) {
                Intent intent = new Intent("com.input.funkeyboard.dpreference.SharePreferenceReceiver");
                intent.putExtra("key", key);
                intent.putExtra("value", value);
                intent.putExtra("type", 3);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                Logs.logException(e);
            }

        }
    }

    /**
     * Same pattern again, with type code 4 for long.
     */
    public static void putLong(Context context, String name, String key, long value) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key)) {
            Uri requestUri = PreferenceProvider.buildUri(context, name, key, 4);
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);

            try {
                context.getContentResolver().update(requestUri, values, null, null);
            } catch (Exception e) {
                Intent intent = new Intent("com.input.funkeyboard.dpreference.SharePreferenceReceiver");
                intent.putExtra("key", key);
                intent.putExtra("value", value);
                intent.putExtra("type", 4);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                Logs.logException(e);
            }

        }
    }
}
