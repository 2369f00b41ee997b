/*
 * Caller-supplied override replacing an ad loader's own preload and show checks.
 */
package app.theme;

public interface AdCondition {

    boolean canPreload();

    boolean canShow();
}
