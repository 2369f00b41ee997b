/*
 * Checks the settings menu and the preference screens under Robolectric by turning each started
 * intent into a built activity. Preference changes are verified on a running keyboard host, both
 * through its current input settings and by comparing bitmaps of its drawn view. click returns the
 * intent a menu click started, and row finds a preference row in the topmost screen by its visible
 * text after laying out the whole window. openRow clicks such a row as a list item, and texts
 * joins every TextView's text depth-first for those searches.
 */
package com.baidu.simeji.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.keyboard.lezhuan.ImeHost;
import com.keyboard.lezhuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.theme.InputContext;
import app.theme.InputSettingsFragment;
import app.theme.MultiProcessPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings menu and the preference screens, as the keyboard's settings key opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void eachMenuEntryOpensItsScreen() {
        SettingActivity menu = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.menu);
        // Four entries, which the test clicks in order: input settings, FAQ, feedback and about.
        assertEquals(4, list.getAdapter().getCount());

        Intent input = click(menu, list, 0);
        assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
        InputActivity inputActivity = Robolectric.buildActivity(InputActivity.class, input).setup().get();
        assertTrue(inputActivity.getFragmentManager().findFragmentById(android.R.id.content)
                instanceof InputSettingsFragment);

        Intent faq = click(menu, list, 1);
        Activity faqActivity = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
        assertEquals("https://docs.example/policy/faq.html",
                shadowOf((WebView) faqActivity.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The feedback entry starts no activity and shows a dialog instead.
        assertNull(click(menu, list, 2));
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        // The title is looked for anywhere in the dialog's view tree.
        assertTrue(texts(feedback.getWindow().getDecorView()).contains(menu.getString(R.string.feedback)));
        // The bottom button dismisses the feedback dialog.
        feedback.findViewById(R.id.bottom_button).performClick();
        assertFalse(feedback.isShowing());

        Intent about = click(menu, list, 3);
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The privacy link starts a helper activity, which loads the policy page in its WebView.
        aboutActivity.findViewById(R.id.privacy_policy).performClick();
        Intent helper = shadowOf(aboutActivity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(HelperActivity.class, helper).setup().get();
        assertEquals("https://docs.example/policy/privacy_police.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void toggledPreferenceReachesTheKeyboard() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
        assertTrue(keyboardSettings(host).autoCorrectionEnabled);
        // The keys are captured before any toggle so the later drawing can be compared with this
        // one.
        Bitmap keys = drawn(host);

        InputActivity screen = openInputSettings();
        // Clicking a checkbox row toggles its preference; auto-correction goes off and symbol
        // hints go on.
        row(screen, R.string.settings_auto_correction).performClick();
        row(screen, R.string.settings_symbol_hint).performClick();
        // Lets the posted preference change reach the keyboard before it is read.
        ShadowLooper.idleMainLooper();

        assertFalse(keyboardSettings(host).autoCorrectionEnabled);
        // Symbol hints, off by default, are drawn on the keys once switched on.
        assertFalse(keys.sameAs(drawn(host)));
        // The multi-process preferences' store (PreferenceProvider.helper) outlives the test.
        MultiProcessPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_symbol_enabled", false);
    }

    /** The keyboard view drawn afresh. */
    private static Bitmap drawn(ImeHost host) {
        MainKeyboardView view = host.keyboardView();
        view.redrawKeyboard();
        // The bitmap takes the view's current size, so the view has to be laid out with a nonzero
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void correctionOffDisablesNextWordPrediction() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
        assertTrue(keyboardSettings(host).nextWordPredictionEnabled);
        // Written to the default preferences before the screen opens, so the vibration row shows
        // 30 instead of its default.
        PreferenceManager.getDefaultSharedPreferences(host.ime).edit().putInt("vibration_duration", 30).commit();

        InputActivity screen = openInputSettings();
        // Opens a nested screen; row then searches that screen's list, because it is the fragment
        // now in the content container.
        openRow(screen, R.string.settings_screen_advanced);
        // On the way: the vibration row's default button shows the default figure again.
        View vibration = row(screen, R.string.settings_vibration_duration);
        TextView figure = vibration.findViewById(android.R.id.summary);
        assertEquals("30", figure.getText().toString());
        // The default button resets the value, and the summary changes from 30 to 20.
        vibration.findViewById(R.id.default_view).performClick();
        assertEquals("20", figure.getText().toString());
        openRow(screen, R.string.settings_screen_correction);
        assertTrue(row(screen, R.string.settings_next_word_prediction).isEnabled());

        // This row opens a dialog of threshold choices rather than a screen.
        openRow(screen, R.string.settings_auto_correction_threshold);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        layout(choices);
        // texts ends each TextView's text with a newline, so trim is needed to compare with the
        // plain string.
        assertEquals(screen.getString(R.string.settings_correction_off), texts(choices.getChildAt(0)).trim());
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();

        // With correction off, the next-word row is disabled and the keyboard's setting follows
        // it.
        assertFalse(row(screen, R.string.settings_next_word_prediction).isEnabled());
        assertFalse(keyboardSettings(host).nextWordPredictionEnabled);
    }

    private static InputContext keyboardSettings(ImeHost host) {
        // Read afresh on each call, so values set after the keyboard started are seen.
        return host.ime.getInputController().inputManager.getCurrent();
    }

    /** Clicks a menu row and returns the activity it started (null if none). */
    private static Intent click(Activity activity, ListView list, int position) {
        // The child index stands for the position, which holds while the list is scrolled to its
        // top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity takes the intent off the queue and returns null when nothing was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static InputActivity openInputSettings() {
        // Started from the application, so its intent is read from the application's shadow, not
        // from an activity's.
        InputActivity.startInput(RuntimeEnvironment.getApplication(), InputSettingsFragment.TAG);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(InputActivity.class, intent).setup().get();
    }

    /** The row of the topmost preference screen whose title is the string. */
    private static View row(Activity activity, int title) {
        ShadowLooper.idleMainLooper();
        ListView list = activity.getFragmentManager().findFragmentById(android.R.id.content)
                .getView().findViewById(android.R.id.list);
        // Laid out so the ListView creates its row views.
        layout(list);
        String text = activity.getString(title);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A substring match on the row's joined text; the first matching row is returned.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A tap on a row that opens something (a screen or a dialog). */
    private static void openRow(Activity activity, int title) {
        View row = row(activity, title);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    private static void layout(View view) {
        View root = view.getRootView();
        // The whole window is sized to the display, so every row that fits on screen exists after
        // layout.
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    private static String texts(View view) {
        // A TextView ends the recursion; other views contribute only their children's text, and an
        // empty string if they have none.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
