package app.theme;

import android.app.Dialog;

/**
 * Lifecycle callbacks for a dialog: shown, a button clicked, and dismissed.
 */
public interface DialogListener {
    /**
     * 通知对话框显示
     *
     * @param dialog 显示的对话框
     */
    public void onDialogShow(final Dialog dialog);

    /**
     * 当Dialog上的按钮被点击
     *
     * @param dialog Dialog
     * @param which  被点击的按钮
     */
    public void onDialogButton(final Dialog dialog, final int which);

    /**
     * 通知对话框消失
     *
     * @param dialog 消失的对话框
     */
    public void onDialogDismiss(final Dialog dialog);
}
