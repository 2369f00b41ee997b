/*
 * Serves the LocalSkin table through a ContentProvider. Each operation first matches its uri
 * against two patterns: the whole table or one row by numeric id. The private where helper turns
 * that match into an SQL selection, and query, delete and update all pass through it. Query
 * cursors register for change notifications on their uri, and each write that changes a row
 * notifies that uri. Insert accepts only the whole-table uri and answers with a row uri built from
 * the new id.
 */
package app.theme;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Content provider of the downloaded (gallery) skins, authority com.keyboard.lezhuan.skin
 * (SkinContract.CONTENT_URI). Path "localskin" is the LocalSkin table of SkinDatabaseHelper; the
 * columns keep the table's order, since GallerySkinLoader reads the skin id from column 1. Every
 * change is announced on the uri so that observing loaders reload.
 */
public class SkinProvider extends ContentProvider {
    /**
     * Database file name handed to SkinDatabaseHelper in onCreate.
     */
    private static final String DATABASE_NAME = "skin.db";
    private static final String TABLE_LOCAL_SKIN = "LocalSkin";

    /**
     * Match codes returned by URI_MATCHER: the table as a whole, or a single row addressed by its
     * _id.
     */
    private static final int LOCAL_SKIN = 1;
    private static final int LOCAL_SKIN_ID = 2;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = SkinContract.CONTENT_URI.getAuthority();
        URI_MATCHER.addURI(authority, "localskin", LOCAL_SKIN);
        // The "#" wildcard matches only a numeric segment, so ".../localskin/abc" gets no match
        // and where throws for it.
        URI_MATCHER.addURI(authority, "localskin/#", LOCAL_SKIN_ID);
    }

    private SkinDatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SkinDatabaseHelper(getContext(), DATABASE_NAME);
        return true;
    }

    /**
     * Turns a uri into a selection on the LocalSkin table; ".../localskin/<_id>" narrows it to
     * that row.
     */
    private static String where(Uri uri, String selection) {
        switch (URI_MATCHER.match(uri)) {
            case LOCAL_SKIN:
                return selection;
            case LOCAL_SKIN_ID:
                // Example: ".../localskin/7" with selection "name='x'" gives "_id=7 AND
                // (name='x')"; the parentheses keep an OR in the caller's selection from widening
                // the match beyond row 7.
                String idClause = "_id=" + ContentUris.parseId(uri);
                return selection == null ? idClause : idClause + " AND (" + selection + ")";
            default:
                // Any other uri is rejected, so query, delete and update all throw for it.
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LOCAL_SKIN, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        // Ties the cursor to this uri, so a later notifyChange on it from insert, delete or update
        // tells the cursor's observers the data changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Unlike where, an unknown uri here gives null instead of an exception.
        switch (URI_MATCHER.match(uri)) {
            case LOCAL_SKIN:
                return "vnd.android.cursor.dir/vnd.com.keyboard.lezhuan.localskin";
            case LOCAL_SKIN_ID:
                return "vnd.android.cursor.item/vnd.com.keyboard.lezhuan.localskin";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows are added only through the table uri; a row uri such as ".../localskin/7" throws.
        if (URI_MATCHER.match(uri) != LOCAL_SKIN) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = db.insert(TABLE_LOCAL_SKIN, null, values);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and no change is
        // announced.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(LocalSkinContract.LOCAL_SKIN_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete(TABLE_LOCAL_SKIN, where(uri, selection), selectionArgs);
        // Observers are notified only when at least one row was removed, so an empty delete
        // triggers no reload.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.update(TABLE_LOCAL_SKIN, values, where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
