/*
 * Delivers Handler messages to an owner held only weakly, so queued messages do not keep the owner
 * alive. Messages are dropped once the owner is gone or can no longer take them.
 */
package app.theme;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> ownerRef;

    public WeakHandler(T owner) {
        this.ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = ownerRef.get();
        if (owner == null) {
            // owner is gone.
            return;
        }
        Activity activity = null;
        // A support Fragment owner must still have an activity and must not be detached or being
        // removed.
        if (owner instanceof Fragment) {
            Fragment fragment = (Fragment) owner;
            activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            if (fragment.isDetached() || fragment.isRemoving()) {
                return;
            }
        } else if (owner instanceof Activity) {
            activity = (Activity) owner;
        }
        // Messages are dropped once the activity, whether the owner itself or the fragment's host,
        // is finishing. Owners of other types only need to still exist.
        if (activity != null && activity.isFinishing()) {
            return;
        }

        handleOwnerMessage(owner, msg);
    }

    /**
     * Called on the handler's thread with a non-null owner that has passed the checks above.
     */
    protected abstract void handleOwnerMessage(T owner, Message msg);
}
