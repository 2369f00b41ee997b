/*
 * Drives SimejiIME through ImeHost with a fresh editor for each check, tapping keys by code and
 * reading the editor text, the keyboard's layout id, the vibrator shadow and the broadcasts the
 * app sent. Key codes are the constants below, and letters are tapped as their char values. Window
 * control goes through broadcasts built from the ACTION prefix, which the app also uses for the
 * shown and hidden notices it sends.
 */
package com.baidu.simeji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.baidu.simeji.inputview.candidate.CandidateItemView;
import com.keyboard.lezhuan.ImeHost;
import com.keyboard.lezhuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.theme.CandidateSettingsIcon;
import app.theme.InputViewController;

/** Typing: touches on SimejiIME's keyboard view become text and actions in the editor. */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    /**
     * Negative codes name function keys; ENTER uses the newline character's code, 10.
     */
    private static final int SHIFT = -1;
    private static final int SYMBOLS = -3;
    private static final int DELETE = -5;
    private static final int EMOJI = -11;
    private static final int ENTER = 10;
    /**
     * Prefix shared by the window broadcasts the app receives and the notices it sends.
     */
    private static final String ACTION = "com.input.funnykeyboard.action.";

    @Test
    public void typesAWordWithShiftAndDelete() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE);
        // Shift applies to the next letter only, so "hellp" comes out as "Hellp".
        host.tap(SHIFT);
        host.type("hellp");
        // Delete removes the 'p' before "o " finishes the word.
        host.tap(DELETE);
        host.type("o ");
        assertEquals("Hello ", host.text());
        // A committed character before the cursor goes too.
        host.tap(DELETE);
        assertEquals("Hello", host.text());
    }

    @Test
    public void enterPerformsTheEditorAction() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH);
        int[] action = {-1};
        // A one-element array lets the lambda record the action id; -1 stays if no action runs.
        host.edit.setOnEditorActionListener((v, id, event) -> {
            action[0] = id;
            return true;
        });
        host.type("ab");
        host.tap(ENTER);
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
        // In a single-line field the action adds no line break.
        assertEquals("ab", host.text());

        // A multi-line field has no enter action: enter types a new line.
        host = ImeHost.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditorInfo.IME_ACTION_DONE);
        host.type("a");
        host.tap(ENTER);
        host.type("b");
        assertEquals("a\nb", host.text());
    }

    @Test
    public void symbolsKeySwitchesLayoutsAndBack() throws Exception {
        // Action id 0 is EditorInfo.IME_ACTION_UNSPECIFIED.
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT, 0);
        host.tap(SYMBOLS);
        // The symbols layout is not an alphabet keyboard; a second SYMBOLS tap returns to letters.
        assertFalse(host.keyboardView().getKeyboard().keyboardId.isAlphabetKeyboard());
        host.type("1");
        host.tap(SYMBOLS);
        assertTrue(host.keyboardView().getKeyboard().keyboardId.isAlphabetKeyboard());
        host.type("a");
        assertEquals("1a", host.text());
    }

    @Test
    public void holdingDeleteRepeats() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT, 0);
        host.type("abcdefghij klmnopqrst");
        // Holds delete for 1000 ms. The 21-character text must lose at least 10 characters, the
        // whole second word, and what is left must be a prefix of the first word and its space.
        host.press(DELETE, 1000);
        String left = host.text();
        assertTrue(left, left.length() < 12 && "abcdefghij ".startsWith(left));

        // The emoji key (a function key) opens its panel, whose delete repeats too (KeyRepeatTouchListener).
        host.type(" klmnopqrst");
        int before = host.text().length();
        host.tap(EMOJI);
        // The emoji key switches to view type 2, the panel that holds symbol_view_delete.
        assertTrue(InputViewController.getInstance().isViewType(2));
        View delete = host.inputView.findViewById(R.id.symbol_view_delete);
        long t = SystemClock.uptimeMillis();
        // A raw down/up pair with 1000 ms of looper time between them, so the repeat posts run
        // while the key is held; more than five characters must go.
        delete.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        delete.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(host.text(), host.text().length() < before - 5);
    }

    @Test
    public void keyVibrationFollowsTheSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Sets a 30 ms duration while vibrate_on is still unset, so the first tap must not
        // vibrate.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("vibration_duration", 30).commit();
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT, 0);
        host.tap('a');
        // getMilliseconds reports the length of the last vibration, 0 when none has happened.
        assertEquals(0, Shadows.shadowOf(vibrator).getMilliseconds());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("vibrate_on", true).commit();
        host.tap('b');
        assertEquals(30, Shadows.shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void broadcastsAndTheCloseKeyControlTheWindow() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT, 0);
        host.showWindow();
        assertTrue(host.ime.isInputViewShown());
        // sent() scans every broadcast the app has sent, so the notice may have gone out at any
        // point after start.
        assertTrue(sent(ACTION + "KEYBOARD_WINDOW_SHOWN"));

        // The VIEW_TYPE extra 2 asks for the same view type that the emoji key opens.
        app.sendBroadcast(new Intent(ACTION + "SWITCH_TO_TARGET_VIEW").setPackage(app.getPackageName())
                .putExtra("com.input.funnykeyboard.extra.VIEW_TYPE", 2));
        ShadowLooper.idleMainLooper();
        assertTrue(InputViewController.getInstance().isViewType(2));

        app.sendBroadcast(new Intent(ACTION + "CLOSE_KEYBOARD").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertFalse(host.ime.isInputViewShown());
        assertTrue(sent(ACTION + "KEYBOARD_WINDOW_HIDDEN"));

        // The close key of the candidate bar hides it too.
        host.ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        assertTrue(host.ime.isInputViewShown());
        View close = null;
        // Keeps the last candidate item whose item is a CandidateSettingsIcon.
        for (View v : candidateItems(host.inputView, new ArrayList<>())) {
            if (((CandidateItemView) v).getItem() instanceof CandidateSettingsIcon) {
                close = v;
            }
        }
        assertNotNull(close);
        close.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(host.ime.isInputViewShown());
    }

    private static boolean sent(String action) {
        for (Intent intent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects CandidateItemViews into out and returns that list; a CandidateItemView is not
     * searched for nested items.
     */
    private static List<View> candidateItems(View view, List<View> out) {
        if (view instanceof CandidateItemView) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                candidateItems(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
