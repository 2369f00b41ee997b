/*
 * No-op implementation of all three DialogListener callbacks, so subclasses override only the
 * dialog events they need.
 */
package app.theme;

import android.app.Dialog;

public abstract class DialogListenerAdapter implements DialogListener {
    @Override
    public void onDialogShow(final Dialog dialog) {

    }

    @Override
    public void onDialogButton(final Dialog dialog, final int which) {

    }

    @Override
    public void onDialogDismiss(final Dialog dialog) {

    }
}
