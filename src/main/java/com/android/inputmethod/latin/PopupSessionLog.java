/*
 * Consent popup for session logging, inflated from popup_session_log with OK, Cancel and
 * privacy-link buttons. OK and Cancel each store the choice twice: in MainProcessPrefs under
 * key_show_session_log_value and in default SharedPreferences under session_log_switch. Each then
 * sets key_has_show_session_log_dialog, marking the dialog as shown, and dismisses. The privacy
 * button opens a web page in a browser, or shows a toast if none is available. Hiding the popup is
 * left to the CloseListener set through setPopupWindowClose.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ComponentName;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.keyboard.lezhuan.R;

import app.theme.MainProcessPrefs;

public class PopupSessionLog extends FrameLayout {
    private View contentView = null;
    private CloseListener closeListener = null;
    private TextView okButton = null;
    private TextView cancelButton = null;
    private TextView privacyButton = null;
    private Context context = null;

    public PopupSessionLog(Context context) {
        super(context);
        this.context = context;
        // Field initializers run right after super(context), before this call, so the three
        // click-listener fields are already set when initViews attaches them.
        initViews(context);
    }

    public void setPopupWindowClose(CloseListener listener) {
        this.closeListener = listener;
    }

    private void initViews(Context context) {
        // With this frame as root, the layout is attached to it and inflate returns the frame
        // itself. The findViewById calls then search the inflated children.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_session_log, this);
        okButton = contentView.findViewById(R.id.sessionLogOkBtn);
        okButton.setOnClickListener(okClickListener);
        cancelButton = contentView.findViewById(R.id.sessionLogCancelBtn);
        cancelButton.setOnClickListener(cancelClickListener);
        privacyButton = contentView.findViewById(R.id.sessionLogPrivacy);
        privacyButton.setOnClickListener(privacyClickListener);
    }

    /**
     * Close the session log dialog
     */
    public void dismiss() {
        // With no CloseListener set, the popup stays on screen. The listener fields are set to
        // null afterward in either case.
        if (closeListener != null) {
            closeListener.onClose();
        }
        cancelClickListener = null;
        okClickListener = null;
        privacyClickListener = null;
    }

    /**
     * Save the user's log choice to the
     * shared preferences
     *
     * @param choice The user's selection. true for OKAY, false for CANCEL.
     */
    public void saveSessionLogSwitch(boolean choice) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes to disk synchronously on the calling thread, and its boolean result is
        // ignored.
        sp.edit().putBoolean("session_log_switch", choice).commit();
    }

    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("http://keyboard-privacy.example/page/privacy/iosI18n/privacy.html"));
            // resolveActivity returns null when no installed app can handle the view intent.
            // Calling startActivity in that case would throw ActivityNotFoundException, so the
            // toast is shown instead.
            ComponentName resolveInfo = intent.resolveActivity(getContext().getPackageManager());
            if (resolveInfo != null) {
                getContext().startActivity(intent);
            } else {
                Toast.makeText(getContext(), R.string.failed_to_open_the_browser, Toast.LENGTH_SHORT).show();
            }
            dismiss();
        }
    };

    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainProcessPrefs.putBoolean3(getContext(), "key_show_session_log_value", true);
            saveSessionLogSwitch(true);
            MainProcessPrefs.putBoolean3(getContext(), "key_has_show_session_log_dialog", true);
            dismiss();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainProcessPrefs.putBoolean3(getContext(), "key_show_session_log_value", false);
            saveSessionLogSwitch(false);
            MainProcessPrefs.putBoolean3(getContext(), "key_has_show_session_log_dialog", true);
            dismiss();
        }
    };

    public interface CloseListener {
        void onClose();
    }
}
