/*
 * A keyboard preview screen. When the input method status is 2, it shows an edit field, focuses it
 * shortly after creation, logs a show event and displays the keyboard guide overlay; otherwise it
 * opens the setup guide and finishes. Tapping the background, pressing back in the field, or a
 * system-dialog close caused by the home or recent-apps key sends a close-keyboard broadcast.
 * While attached to a window, the activity listens for the keyboard window's hidden broadcast and
 * ends the preview when it arrives, so the screen lasts only as long as the keyboard stays shown.
 */
package com.baidu.simeji.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.baidu.simeji.inputview.popup.ViewGuideContainer;
import com.baidu.simeji.settings.guide.GuidingForUserActivity;
import com.baidu.simeji.widget.CustomEditText;
import com.keyboard.lezhuan.R;

import java.util.HashMap;

import app.theme.InputMethodUtils;
import app.theme.InputViewController;
import app.theme.KeyboardLog;
import app.theme.StatsReportHelper;

public class KbdPreviewActivity extends AppCompatActivity {

    private CustomEditText editText;

    private int viewType = 0;

    private BroadcastReceiver keyboardStateReceiver;
    private BroadcastReceiver systemDialogReceiver;

    /**
     * This clears any activities above an existing instance and suppresses the transition
     * animation. The viewtype value selects the private IME options applied in setupViews.
     */
    public static void start(FragmentActivity activity, int viewtype) {
        Intent intent = new Intent(activity, KbdPreviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_view_type", viewtype);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only status 2 shows the preview. Any other status sends the user to the guide instead.
        boolean enabled = InputMethodUtils.getImeStatus(this, imm) == 2;
        if (enabled) {
            setContentView(R.layout.activity_keyboard_preview);
            setupViews();
        } else {
            Intent intent = new Intent(this, GuidingForUserActivity.class);
            intent.putExtra("extra_from_keyboard_preview", false);
            startActivity(intent);
            // This hides the guide overlay if one exists, then finishes without an exit animation.
            exitPreview();
        }
    }

    private void setupViews() {
        editText = findViewById(R.id.edit_text);
        editText.setBackListener(new CustomEditText.OnBackListener() {
            @Override
            public void onBackPressed(TextView t) {
                closeKeyboard();
            }
        });
        findViewById(R.id.activity_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });

        // Type 11 gives the field the sticker private IME option. Every other value, including the
        // default 0, clears it.
        viewType = getIntent().getIntExtra("extra_view_type", 0);
        switch (viewType) {
            case 11:
                editText.setPrivateImeOptions(getResources().getString(R.string.private_ime_option_sticker));
                break;
            default:
                editText.setPrivateImeOptions(null);
                break;
        }

        focusEditTextDelayed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showGuide() {
        // The guide container may be null. In that case, both this method and hideGuide do
        // nothing.
        ViewGuideContainer viewGuideContainer = InputViewController.getInstance().getGuideContainer();
        KeyboardLog.logDebugTagged("KbdPreviewActivity", "viewGuideContainer = " + viewGuideContainer);
        if (viewGuideContainer != null) {
            viewGuideContainer.showGuide();
        }
    }

    private void hideGuide() {
        ViewGuideContainer viewGuideContainer = InputViewController.getInstance().getGuideContainer();
        if (viewGuideContainer != null) {
            viewGuideContainer.hideGuide();
        }
    }

    /**
     * Both delays count from setup, not from each other. Focus comes at 100 ms and the guide at
     * 500 ms, so the guide follows focus by about 400 ms.
     */
    private void focusEditTextDelayed() {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.requestFocus();
                // The show event is reported right after the focus request, not after any
                // confirmation that the keyboard appeared.
                reportShowEvent();
            }
        }, 100L);
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGuide();
            }
        }, 500L);
    }

    private void reportShowEvent() {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "show");
        map.put("page", "first_preview_keyboard");
        StatsReportHelper.reportEventMap("keyboard", map);
    }

    private void closeKeyboard() {
        // This is sent as an implicit broadcast. The activity does not close the keyboard itself.
        Intent intent = new Intent("com.input.funnykeyboard.action.CLOSE_KEYBOARD");
        sendBroadcast(intent);
    }

    private void exitPreview() {
        hideGuide();
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // New receivers are created on every attach and unregistered on detach, so each
        // registration is paired with one window lifetime.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.input.funnykeyboard.action.KEYBOARD_WINDOW_SHOWN");
        filter.addAction("com.input.funnykeyboard.action.KEYBOARD_WINDOW_HIDDEN");
        createKeyboardStateReceiver();
        registerReceiver(keyboardStateReceiver, filter);

        IntentFilter dialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        createSystemDialogReceiver();
        registerReceiver(systemDialogReceiver, dialogFilter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null checks keep a detach without a matching attach from unregistering nothing.
        if (keyboardStateReceiver != null) {
            unregisterReceiver(keyboardStateReceiver);
        }
        if (systemDialogReceiver != null) {
            unregisterReceiver(systemDialogReceiver);
        }
    }

    private void createSystemDialogReceiver() {
        systemDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    // Only the home and recent-apps reasons close the keyboard. Other reasons, or
                    // a missing reason extra, are ignored.
                    if (reason != null && (reason.equals("homekey") || reason.equals("recentapps"))) {
                        closeKeyboard();
                    }
                }
            }
        };
    }

    private void createKeyboardStateReceiver() {
        keyboardStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        // The shown event is accepted by the filter but needs no action here.
                        case "com.input.funnykeyboard.action.KEYBOARD_WINDOW_SHOWN":

                            break;
                        case "com.input.funnykeyboard.action.KEYBOARD_WINDOW_HIDDEN":
                            // Once the keyboard window is hidden, the preview has nothing left to
                            // show, so it closes.
                            exitPreview();

                            break;
                    }
                }
            }
        };
    }

}
