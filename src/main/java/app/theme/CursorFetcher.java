/*
 * Wraps a ContentResolver query on one URI as a DataSource, returning a fresh Cursor on each get.
 * Query parameters are kept in fields, and reset sets them back to null, which asks for all
 * columns and rows in default order.
 */
package app.theme;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class CursorFetcher implements DataSource {
    private String[] projection;
    private String selection;
    private String[] selectionArgs;
    private String sortOrder;

    private ContentResolver resolver;
    private Uri uri;

    public CursorFetcher(ContentResolver resolver, Uri uri) {
        this.resolver = resolver;
        this.uri = uri;
    }

    public CursorFetcher setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public CursorFetcher reset() {
        projection = null;
        selection = null;
        selectionArgs = null;
        sortOrder = null;
        return this;
    }

    /**
     * The caller owns each returned Cursor and must close it; ContentResolver.query can also
     * return null.
     */
    public Cursor query() {
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Object get() {
        return query();
    }
}
