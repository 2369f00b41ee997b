package com.baidu.simeji.inputview.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.NumberKeyboard;
import com.baidu.simeji.ui.MainActivity;
import com.keyboard.lezhuan.ImeHost;
import com.keyboard.lezhuan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.theme.InputViewController;
import app.theme.KeyboardHeightHelper;
import app.theme.KeyboardLayout;
import app.theme.MultiProcessPrefs;
import app.theme.SubtypeManager;

/** The candidate-bar tools: the control row, the mushroom menu and its panels, the number row. */
@RunWith(RobolectricTestRunner.class)
public class CandidateToolsTest {

    private ImeHost host;

    /** The service ends after each test, as the system ends it, so its singletons let go of it. */
    @After
    public void stopService() {
        if (host != null) {
            host.ime.onDestroy();
        }
        // The languages are read again from the (cleared) preferences by the next test.
        SubtypeManager.reset();
        // The multi-process preferences' store (PreferenceProvider.helper) outlives the test.
        MultiProcessPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_number_row_enabled", false);
    }

    /** The keyboard shown in its window (the menu's pager and lists fill only then). */
    private void start(int inputType) throws Exception {
        host = ImeHost.start(inputType, EditorInfo.IME_ACTION_NONE);
        host.showWindow();
        idle();
    }

    /** Runs the looper and lays out the input view (after the keyboard is built again). */
    private static void idle() {
        ShadowLooper.idleMainLooper();
        View root = InputViewController.getInstance().getInputView();
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        ShadowLooper.idleMainLooper();
    }

    private static View find(int id) {
        View v = InputViewController.getInstance().getInputView().findViewById(id);
        assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), v);
        return v;
    }

    private static void click(int id) {
        find(id).performClick();
        idle();
    }

    /** The framework reports the editor's selection to the service after each change. */
    private void reportSelection() {
        host.ime.onUpdateSelection(-1, -1, host.edit.getSelectionStart(), host.edit.getSelectionEnd(), -1, -1);
        ShadowLooper.idleMainLooper();
    }

    private static void openMushroomItem(int item) {
        click(R.id.control_mushroom);
        click(item);
    }

    @Test
    public void copiesCutsAndPastesThroughTheCursorPanel() throws Exception {
        start(InputType.TYPE_CLASS_TEXT);
        host.edit.setText("hello");
        host.edit.setSelection(5);
        reportSelection();
        openMushroomItem(R.id.sub_candidate_clipboard);
        ClipboardManager clipboard = (ClipboardManager) host.ime.getSystemService(Context.CLIPBOARD_SERVICE);

        click(R.id.btn_cursor_all_or_cut);       // select all
        reportSelection();
        assertEquals("hello", host.edit.getText().subSequence(host.edit.getSelectionStart(), host.edit.getSelectionEnd()).toString());
        click(R.id.btn_cursor_copy);              // copy; the selection collapses to its start
        reportSelection();
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.btn_cursor_paste);
        assertEquals("hellohello", host.text());

        host.edit.setText("world");
        host.edit.setSelection(5);
        reportSelection();
        click(R.id.btn_cursor_all_or_cut);       // select all, then the same button cuts
        reportSelection();
        click(R.id.btn_cursor_all_or_cut);
        assertEquals("", host.text());
        assertEquals("world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.btn_cursor_paste);
        assertEquals("world", host.text());
    }

    @Test
    public void heightDialogChangesTheKeyboardHeight() throws Exception {
        start(InputType.TYPE_CLASS_TEXT);
        int total = KeyboardHeightHelper.getTotalHeight(host.ime);
        int keys = host.keyboardView().getKeyboard().keyboardId.height;
        openMushroomItem(R.id.sub_candidate_size);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Dragging the handle 20 px up makes the keyboard 20 px taller, the dialog staying open; the
        // handle rises with the panel, so the finger is back at its first point of the handle.
        View handle = dialog.findViewById(R.id.adjust);
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 80, 0));
        idle();
        assertTrue(dialog.isShowing());
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100, 0));
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(total + 20, KeyboardHeightHelper.getTotalHeight(host.ime));
        assertEquals(keys + 20, host.keyboardView().getKeyboard().keyboardId.height);
        assertEquals(keys + 20, host.keyboardView().getHeight());

        dialog.findViewById(R.id.restore).performClick();
        idle();
        assertEquals(keys, host.keyboardView().getKeyboard().keyboardId.height);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickingALanguageInTheBarSwitchesTheKeyboard() throws Exception {
        // Enabled: Chinese with its T9 layout, then English (current).
        SubtypeManager.activateSubtype(SubtypeManager.getSubtypeById("zh_CN"));
        SubtypeManager.setSubtypeLayout(SubtypeManager.getSubtypeById("zh_CN"), "t9_zh");
        SubtypeManager.activateSubtype(SubtypeManager.getSubtypeById("en_US"));
        start(InputType.TYPE_CLASS_TEXT);
        assertNotNull(host.keyboardView().getKeyboard().getKey('q'));
        openMushroomItem(R.id.sub_candidate_language);

        // Rows list the enabled languages, the last enabled (current) first.
        ViewGroup list = (ViewGroup) find(R.id.list);
        View chinese = list.getChildAt(1);
        assertEquals(SubtypeManager.getSubtypeDisplayName(SubtypeManager.getSubtypeById("zh_CN")),
                ((TextView) chinese.findViewById(R.id.title)).getText().toString());
        chinese.performClick();
        idle();

        assertEquals("zh_CN", SubtypeManager.getCurrentSubtype().getLocaleTag());
        assertEquals("zh_CN", host.ime.getInputController().getSettings().locale.toString());
        assertTrue(InputViewController.getInstance().isViewType(0));
        KeyboardLayout keyboard = host.keyboardView().getKeyboard();
        assertNull(keyboard.getKey('q'));
        assertNotNull(keyboard.getKey(-56));                // the T9 "ABC" key
    }

    @Test
    public void soundItemFlipsTheSoundSetting() throws Exception {
        start(InputType.TYPE_CLASS_TEXT);
        boolean before = host.ime.getInputController().getSettings().soundOn;
        openMushroomItem(R.id.sub_candidate_sound);
        assertEquals(!before, host.ime.getInputController().getSettings().soundOn);
        assertEquals(!before, find(R.id.sub_candidate_sound).isSelected());
        // The icon's tint shows the setting: it is selected with the item, and only then.
        assertEquals(!before, find(R.id.sub_candidate_sound).findViewById(R.id.icon).isSelected());
        click(R.id.sub_candidate_sound);
        assertEquals(before, host.ime.getInputController().getSettings().soundOn);
        assertEquals(before, find(R.id.sub_candidate_sound).findViewById(R.id.icon).isSelected());
    }

    @Test
    public void numberRowTypesDigits() throws Exception {
        MultiProcessPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_number_row_enabled", true);
        // In a text field the letters' first row is the digits, filling the keyboard's taller body.
        start(InputType.TYPE_CLASS_TEXT);
        KeyboardLayout keyboard = host.keyboardView().getKeyboard();
        assertEquals('1', keyboard.getKeys().get(0).getCode());
        assertEquals(keyboard.getKeys().get(0).getY(), host.key('0').getY());
        assertTrue(host.key('0').getY() < host.key('q').getY());
        assertEquals(KeyboardHeightHelper.getBodyHeightFor(host.ime, true), keyboard.keyboardHeight, 1);
        host.type("7q");
        assertEquals("7q", host.text());

        // A password field opened next has the number row (15) in the bar.
        host = host.startInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_NONE);
        idle();
        assertEquals(15, InputViewController.getInstance().getCandidateView().getViewType());
        NumberKeyboard row = (NumberKeyboard) ((ViewGroup) find(R.id.candidate_view)).getChildAt(0);
        assertEquals(View.VISIBLE, row.getVisibility());
        for (char c : "42".toCharArray()) {
            Key key = row.getKeyboard().getKey(c);
            float x = key.getX() + key.getWidth() / 2f;
            float y = key.getY() + key.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper();
        }
        assertEquals("42", host.text());
    }

    @Test
    public void interceptBoxAndBackBar() throws Exception {
        start(InputType.TYPE_CLASS_TEXT);
        InputViewController.getInstance().showCandidateText("abc");
        idle();
        assertEquals(19, InputViewController.getInstance().getCandidateView().getViewType());
        click(R.id.et_clear);
        assertEquals(0, InputViewController.getInstance().getCandidateView().getViewType());

        // In the mushroom menu the clipboard panel titles the back bar; its main button returns to the keys.
        openMushroomItem(R.id.sub_candidate_clipboard);
        assertEquals(host.ime.getString(R.string.item_text_clipboard),
                ((TextView) find(R.id.tv_control_title)).getText().toString());
        click(R.id.iv_control_back_main);
        assertTrue(InputViewController.getInstance().isViewType(0));
        assertEquals(View.VISIBLE, host.keyboardView().getVisibility());
    }

    @Test
    public void redEnvelopeOpensTheTaskCentre() throws Exception {
        start(InputType.TYPE_CLASS_TEXT);
        click(R.id.control_red_envelope);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("keyboard_red_revelope", next.getStringExtra("extra_where"));
    }
}
