package app.theme;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so queued messages do not keep the owner
 * alive. getOwner() returns null once the owner is gone.
 */
public class WeakOwnerHandler<T> extends Handler {

    private final WeakReference<T> ownerRef;

    public WeakOwnerHandler(T owner) {
        super(Looper.getMainLooper());
        ownerRef = new WeakReference<>(owner);
    }

    public T getOwner() {
        return ownerRef.get();
    }
}
