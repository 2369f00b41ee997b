/*
 * Abstract base class whose onCleared hook does nothing unless a subclass overrides it.
 */
package app.theme;

public abstract class ViewModelBase {
    public void onCleared() {
    }
}
