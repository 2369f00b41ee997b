/*
 * Each test starts the service through start(), which resets the languages, waits for the
 * DICTIONARY_UPDATE local broadcast and drains the SuggestionWorker loopers. It then types with
 * type(), reads the bar with bar() and taps a word with pick(). Suggestions are requested on the
 * main looper, computed on the worker threads and posted back. Every input is therefore followed
 * by idling the main looper, the workers and the main looper again, with 500 ms of looper time to
 * cover delayed posts. Preference changes go through the default SharedPreferences, and the decay
 * alarm is fired through the AlarmManager shadow.
 */
package com.baidu.simeji.dictionary;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.baidu.simeji.inputview.suggestions.MainSuggestionView;
import com.keyboard.lezhuan.ImeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.theme.BaseCanvasList;
import app.theme.KeyboardCallback;
import app.theme.ListKey;
import app.theme.SubtypeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Suggestions from the keyboard service with an editor: the bundled English dictionary (copied in
 * the background at the start, then announced by DICTIONARY_UPDATE) gives completions of the typed
 * word in the candidate bar, where the best word stands in the middle; picking one commits it.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {

    @Test
    public void typedPrefixShowsCompletionsAndPickingOneCommitsIt() throws Exception {
        ImeHost host = start();
        type(host, "hel");
        List<String> bar = bar(host);
        // Both completions of "hel" are offered; a pick commits the word followed by a space.
        assertTrue(bar.toString(), bar.contains("help") && bar.contains("hello"));
        pick(host, "hello");
        assertEquals("hello ", host.text());
    }

    @Test
    public void aPickedWordRanksHigherNextTimeAndFadesWithTheDecayAlarm() throws Exception {
        ImeHost host = start();
        type(host, "hel");
        // Index 1 is the middle of the bar, where the best word stands; before any pick it holds
        // help.
        assertEquals("help", bar(host).get(1));
        pick(host, "hello");
        type(host, "hel");
        // One pick moves hello to the middle for the same prefix.
        assertEquals("hello", bar(host).get(1));

        // The hourly decay alarm: the pick is kept through the first run after it, and lost by
        // the second one without a new pick.
        fireDecayAlarm();
        // Typing p and deleting it leaves "hel" composed and makes the bar request new suggestions
        // after the decay run.
        type(host, "p");
        type(host, "\b");
        assertEquals("hello", bar(host).get(1));
        fireDecayAlarm();
        type(host, "p");
        type(host, "\b");
        // After the second run with no new pick, help is back in the middle.
        assertEquals("help", bar(host).get(1));
    }

    @Test
    public void aWordGetsAnEmojiCandidate() throws Exception {
        ImeHost host = start();
        type(host, "love");
        assertTrue(bar(host).toString(), bar(host).contains("\u2764\uFE0F"));
        pick(host, "\u2764\uFE0F");
        assertEquals("\u2764\uFE0F ", host.text());
    }

    @Test
    public void theInstallBroadcastReloadsTheDictionary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImeHost host = start();
        // A newer English main dictionary lands where a download puts it.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "dict/en/main.mp3"), true)) {
            out.write("zebra\t200\n");
        }
        type(host, "zeb");
        assertFalse(bar(host).contains("zebra"));

        // extra_lang names the language whose dictionary is reloaded; the reload runs through the
        // main looper and then the worker.
        app.sendBroadcast(new Intent("com.funkeyboard.action.DICTIONARY_INSTALL")
                .putExtra("extra_lang", "en").putExtra("extra_type", 2));
        ShadowLooper.idleMainLooper();
        idleWorker();
        // "r" makes "zebr", so the bar is recomputed from the reloaded dictionary.
        type(host, "r");
        assertTrue(bar(host).toString(), bar(host).contains("zebra"));
    }

    @Test
    public void aMisspeltWordIsCorrectedOnSpaceOrPunctuationWhileCorrectionIsOn() throws Exception {
        ImeHost host = start();
        // Misspellings are corrected when a space or a comma ends them; correct words are left
        // alone.
        type(host, "weathr mornimg thwre,water ship ");
        assertEquals("weather morning there,water ship ", host.text());

        // With correction off, the misspelling stays; with it on again and a threshold of "0",
        // mornimg stays as typed too.
        prefs().putBoolean("auto_correction", false).commit();
        type(host, "thwre ");
        prefs().putBoolean("auto_correction", true).putString("auto_correction_threshold", "0").commit();
        type(host, "mornimg ");
        assertEquals("weather morning there,water ship thwre mornimg ", host.text());
    }

    @Test
    public void noPredictionsAfterASpaceWhileNextWordPredictionIsOff() throws Exception {
        ImeHost host = start();
        type(host, "swe");
        pick(host, "sweet");
        type(host, "din");
        pick(host, "dinner");
        type(host, "swe");
        pick(host, "sweet");
        // After sweet, dinner, sweet, the bar holds only the learned next word.
        assertEquals("[dinner]", bar(host).toString());

        // With prediction off, the bar after a picked word is empty, or hidden, which bar() also
        // reads as empty.
        prefs().putBoolean("next_word_prediction", false).commit();
        type(host, "swe");
        pick(host, "sweet");
        assertEquals("[]", bar(host).toString());
    }

    @Test
    public void aTypedWordIsLearnedAndPredictionsFollowIt() throws Exception {
        ImeHost host = start();
        // Words that are typed and ended by spaces rather than picked are learned too: both the
        // unknown zorblat and the pair sweet, dinner.
        type(host, "zorblat sweet dinner sweet ");
        assertEquals("[dinner]", bar(host).toString());
        type(host, "zorb");
        assertTrue(bar(host).toString(), bar(host).contains("zorblat"));
    }

    private static SharedPreferences.Editor prefs() {
        // Returns an editor; callers must commit it for the keyboard to see the change.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** The hourly alarm that the keyboard schedules goes off. */
    private static void fireDecayAlarm() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Only the alarm for the DICT_DECAY action is fired, and it must repeat every hour
        // (3,600,000 ms); idling runs what its receiver posts.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if ("com.android.inputmethod.latin.personalization.DICT_DECAY".equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                assertEquals(TimeUnit.HOURS.toMillis(1), alarm.interval);
                shadowOf(am).fireAlarm(alarm);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no decay alarm");
    }

    /** Starts the keyboard and waits for the bundled dictionaries' DICTIONARY_UPDATE. */
    private static ImeHost start() throws Exception {
        // The languages as this fresh install has them (English), not as an earlier test left them.
        SubtypeManager.reset();
        // The receiver is registered before the service starts, so the update announced at start
        // cannot be missed; the one-element array flags its arrival.
        final boolean[] updated = {false};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated[0] = true;
            }
        }, new IntentFilter("com.funkeyboard.action.DICTIONARY_UPDATE"));
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
        // Polls for up to 20 seconds, sleeping 5 ms and idling the main looper each round, because
        // an asynchronous local broadcast is delivered from the main looper.
        long end = System.currentTimeMillis() + 20000;
        while (!updated[0]) {
            assertTrue("bundled dictionaries copied", System.currentTimeMillis() < end);
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
        // Drains the workers and the main looper once more, so the loaded dictionaries are in
        // place before typing.
        idleWorker();
        ShadowLooper.idleMainLooper();
        return host;
    }

    /** Types on the keyboard ("\b" is delete), letting the suggestions arrive after each key. */
    private static void type(ImeHost host, String text) {
        for (char c : text.toCharArray()) {
            // "\b" is tapped as -5, the delete key.
            host.tap(c == '\b' ? -5 : c);
            // First runs the request the key posted on the main looper, 500 ms of looper time on.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            idleWorker();
            // What the worker posted back, delayed posts included.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        // One layout pass after the whole text.
        host.layout();
    }

    /** Runs what is queued on the suggestion worker threads, where the engines work. */
    private static void idleWorker() {
        // Only loopers whose thread is named SuggestionWorker are drained, each once.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && "SuggestionWorker".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    /** The words the candidate bar shows, left to right. */
    private static List<String> bar(ImeHost host) {
        List<String> words = new ArrayList<>();
        MainSuggestionView view = suggestionView(host.inputView);
        // A missing or hidden bar reads as an empty list.
        if (view != null && shown(view)) {
            // Words are read from the view's suggestion model rather than from what it draws.
            for (KeyboardCallback.Suggestion s : view.getSuggestedWords().getWords()) {
                words.add(s.word);
            }
        }
        return words;
    }

    /** A tap on the word in the candidate bar. */
    @SuppressWarnings("unchecked")
    private static void pick(ImeHost host, String word) throws Exception {
        MainSuggestionView view = suggestionView(host.inputView);
        // The bar's word keys sit in its private canvasList field and that list's items field,
        // which are reached by reflection.
        Field list = MainSuggestionView.class.getDeclaredField("canvasList");
        list.setAccessible(true);
        Field items = BaseCanvasList.class.getDeclaredField("items");
        items.setAccessible(true);
        for (ListKey key : (List<ListKey>) items.get(list.get(view))) {
            if (word.equals(key.getLabel())) {
                // Taps the centre of the key's hit box with a down and an up 50 ms apart.
                Rect box = key.getHitBox();
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, box.centerX(), box.centerY(), 0));
                // The suggestions after the pick: asked for on the main looper, made on the worker.
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                idleWorker();
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                return;
            }
        }
        throw new AssertionError(word + " not in the candidate bar");
    }

    /** Visible with all its parents in the input view (which has no window here). */
    private static boolean shown(View view) {
        // Walks up while the parent is a View, ending at the top of the input view; any view on
        // the way that is not VISIBLE makes the bar count as hidden.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Depth-first search where the first match wins; returns null when the tree has none.
     */
    private static MainSuggestionView suggestionView(View v) {
        if (v instanceof MainSuggestionView) {
            return (MainSuggestionView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MainSuggestionView found = suggestionView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
