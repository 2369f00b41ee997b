/*
 * Holds the latest value read from a DataSource and pushes it to observers on the main thread.
 * load reads the source and passes the value to dispatch. dispatch moves to the main looper if
 * needed, stores the value when it differs from the held one or nothing is held, and calls
 * refresh, which hands the held value to every observer. Observers sit in a CopyOnWriteArrayList,
 * so adding or removing one inside a callback does not disturb the loop in progress.
 */
package app.theme;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据提供者，订阅者
 * @param <DATA>
 */
public abstract class DataProvider<DATA> implements LoadableData<DATA> {
    private final List<DataObserver> observers = new CopyOnWriteArrayList<>();
    private DataSource<DATA> source;
    /**
     * Static, so every provider shares one handler on the main looper; CursorProvider also uses it
     * for its content observer.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());
    private DATA data;
    private TaskExecutor.PriorityRunnable pendingTask;
    private boolean refreshing;

    public void setSource(DataSource<DATA> source) {
        this.source = source;
    }

    /**
     * The observer gets every value dispatched from now on (on the main thread); refresh hands it
     * the value held now.
     */
    public void addObserver(DataObserver<DATA> observer) {
        observers.add(observer);
    }

    public void removeObserver(DataObserver<DATA> observer) {
        observers.remove(observer);
    }

    public void load() {
        if (refreshing) {
            if (pendingTask != null) {
                pendingTask.cancel();
            }
            pendingTask = TaskExecutor.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    if (source != null) dispatch(source.get());
                }
            }, true);
        } else {
            // Reads the source on the calling thread; with no source set, load does nothing.
            if (source != null) dispatch(source.get());
        }
    }

    protected void dispatch(DATA data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Example: held "a", new "a" is equal and non-empty, so there is no refresh; held "a",
            // new "b" is stored and observers are notified. A null new value is always stored and
            // dispatched, because equals(null) is false.
            if (this.data == null || !this.data.equals(data) || isEmpty()) {
                this.data = data;
                refresh();
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (DataProvider.this.data == null || !DataProvider.this.data.equals(data) || isEmpty()) {
                        DataProvider.this.data = data;
                        refresh();
                    }
                }
            });
        }
    }

    @Override
    public void refresh() {
        // Throws off the main thread, so a subclass that overrides refresh or calls it directly
        // must stay on the main thread.
        checkMainThread();
        final DATA data = this.data;
        for (DataObserver o : observers) {
            o.onChanged(data);
        }
    }

    @Override
    public boolean isEmpty() {
        return data == null;
    }

    protected final void checkMainThread() {
        if (!ThreadUtils.isMainThread()) {
            throw new RuntimeException("Should run on main thread.");
        }
    }
}
