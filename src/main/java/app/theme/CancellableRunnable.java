/*
 * Runnable base carrying a cancel flag that subclasses check through isCancelled().
 */
package app.theme;

abstract public class CancellableRunnable implements Runnable {
    private boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

}
