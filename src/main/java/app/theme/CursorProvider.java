/*
 * Data provider backed by a content URI that reloads itself when the content under that URI or its
 * descendants changes. The first load registers a ContentObserver whose onChange runs on the
 * shared main handler and calls load again. Each load then defers to DataProvider.load, which
 * reads whatever source has been set. buildCursorFetcher must come before setSortOrder, which
 * otherwise throws.
 */
package app.theme;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

/**
 * 数据库内容的获取
 * @param <DATA>
 */
public class CursorProvider<DATA> extends DataProvider<DATA> {
    private final ContentResolver resolver;
    private final Uri uri;
    private CursorFetcher fetcher;
    private volatile ContentObserver observer;

    public CursorProvider(Context context, Uri uri) {
        this.resolver = context.getApplicationContext().getContentResolver();
        this.uri = uri;
    }

    /**
     * Reuses one fetcher: a second call clears its query parameters instead of creating a new one.
     */
    public CursorFetcher buildCursorFetcher() {
        if (fetcher == null) {
            fetcher = new CursorFetcher(resolver, uri);
        } else {
            fetcher.reset();
        }
        return fetcher;
    }

    public void setSortOrder(String sortOrder) {
        checkFetcher();
        fetcher.setSortOrder(sortOrder);
    }

    @Override
    public void load() {
        if (observer == null) {
            // The double check registers only one observer even if loads race; the lock is the
            // class, so all CursorProvider instances share it.
            synchronized (CursorProvider.class) {
                if (observer == null) {
                    observer = new ContentObserver(mainHandler) {
                        @Override
                        public void onChange(boolean selfChange) {
                            super.onChange(selfChange);
                            CursorProvider.this.load();
                        }
                    };
                    resolver.registerContentObserver(uri, true, observer);
                }
            }
        }
        super.load();
    }

    private void checkFetcher() {
        if (fetcher == null) {
            throw new RuntimeException(new IllegalAccessError("Should call buildCursorFetcher before."));
        }
    }
}
