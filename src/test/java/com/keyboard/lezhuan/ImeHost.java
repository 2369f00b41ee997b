package com.keyboard.lezhuan;

import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.simeji.SimejiIME;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import app.theme.InputViewController;
import app.theme.KeyboardLayout;

/**
 * The framework's part for tests of the keyboard service: SimejiIME is created, an EditText's
 * InputConnection is handed to it as the system would (InputMethodService's hidden doStartInput),
 * its input view is laid out at the screen's size, and touches go to the keyboard view.
 */
public final class ImeHost {
    public final SimejiIME ime;
    public final EditText edit;
    public final EditorInfo info;
    public final View inputView;

    private ImeHost(SimejiIME ime, EditText edit, EditorInfo info, View inputView) {
        this.ime = ime;
        this.edit = edit;
        this.info = info;
        this.inputView = inputView;
    }

    /** Starts the keyboard for an EditText of the given input type and IME options. */
    public static ImeHost start(int inputType, int imeOptions) throws Exception {
        return new ImeHost(Robolectric.setupService(SimejiIME.class), null, null, null).startInput(inputType, imeOptions);
    }

    /**
     * The user moves to another EditText (of the given input type and IME options): the framework
     * starts the input for it, and the input view when the window did not already start it.
     */
    public ImeHost startInput(int inputType, int imeOptions) throws Exception {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setInputType(inputType);
        edit.setImeOptions(imeOptions);
        EditorInfo info = new EditorInfo();
        InputConnection ic = edit.onCreateInputConnection(info);
        // The framework names the editor's package (InputMethodManager does it on start input).
        info.packageName = edit.getContext().getPackageName();
        Method m = InputMethodService.class.getDeclaredMethod("doStartInput", InputConnection.class, EditorInfo.class, boolean.class);
        m.setAccessible(true);
        m.invoke(ime, ic, info, false);
        View root = inputView != null ? inputView : ime.onCreateInputView();
        if (!ime.isInputViewShown()) {
            ime.onStartInputView(info, false);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ImeHost host = new ImeHost(ime, edit, info, root);
        host.layout();
        return host;
    }

    /** Measures and lays out the input view at the screen's width, as the IME window would. */
    public void layout() {
        int w = inputView.getResources().getDisplayMetrics().widthPixels;
        int h = inputView.getResources().getDisplayMetrics().heightPixels;
        inputView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
    }

    /**
     * Puts the input view into the IME's window and shows it, as the system does when the keyboard
     * comes up (the window token is the one the system would attach): views then attach to a window,
     * so ViewPager pages, window-token dialogs and popups over the keyboard work.
     */
    public void showWindow() throws Exception {
        Field field = InputMethodService.class.getDeclaredField("mWindow");
        field.setAccessible(true);
        Object window = field.get(ime);
        Method setToken = window.getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(window, new Binder());
        ime.setInputView(inputView);
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        layout();
    }

    public MainKeyboardView keyboardView() {
        return InputViewController.getInstance().getKeyboardView();
    }

    public Key key(int code) {
        KeyboardLayout keyboard = keyboardView().getKeyboard();
        Key key = keyboard.getKey(code);
        if (key == null && code > 0) {
            key = keyboard.getKey(Character.toUpperCase(code));
        }
        if (key == null) {
            throw new AssertionError("no key " + code + " on the keyboard");
        }
        return key;
    }

    /** A tap on the key of the code: down and up at its centre, then the main looper runs. */
    public void tap(int code) {
        press(code, 50);
    }

    /** Holds the key of the code for the given time, letting the looper run meanwhile. */
    public void press(int code, long millis) {
        MainKeyboardView view = keyboardView();
        Key key = key(code);
        float x = key.getX() + key.getWidth() / 2f + view.getPaddingLeft();
        float y = key.getY() + key.getHeight() / 2f + view.getPaddingTop();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    public void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            tap(text.charAt(i));
        }
    }

    public String text() {
        return edit.getText().toString();
    }
}
