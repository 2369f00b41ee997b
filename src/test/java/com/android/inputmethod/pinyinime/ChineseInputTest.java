/*
 * Drives the keyboard service through ImeHost with the zh_CN subtype active, then checks what the
 * composing view, the candidate bar and the keyboard view draw, and what a tap on the bar commits
 * to the editor. Each test begins with startChinese, which activates the subtype before the
 * service starts and then waits for the phrase store's queued background work. type and pickFirst
 * lay the views out after every input, so the next read sees sized views. Drawn text is read by
 * rendering a view into a recording Canvas, and views are found by a depth-first walk of the input
 * view, so the first match is the first in tree order.
 */
package com.android.inputmethod.pinyinime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.baidu.simeji.inputview.candidate.CandidateItemView;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;
import com.keyboard.lezhuan.ImeHost;
import com.keyboard.lezhuan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.theme.InputViewController;
import app.theme.SettingsCandidateItem;
import app.theme.SubtypeManager;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/** Chinese input on the zh_CN subtype: pinyin on QWERTY, T9 digits, and the user's picks. */
@RunWith(RobolectricTestRunner.class)
public class ChineseInputTest {

    @After
    public void tearDown() {
        // The subtype registry is static: the next test starts from the stored (default) languages.
        SubtypeManager.reset();
    }

    @Test
    public void qwertyPinyinOffersHanziAndCommitsThePick() throws Exception {
        ImeHost host = startChinese();
        type(host, 'n', 'i', 'h', 'a', 'o');

        // The composing view sits in the popup container of the InputViewController singleton, not
        // under host.inputView; its drawn pieces are joined, so the check does not depend on how
        // many drawText calls make up the spelling.
        ComposingView composing = InputViewController.getInstance().getPopupContainer().getmComposingView();
        assertEquals(View.VISIBLE, composing.getVisibility());
        assertEquals("ni'hao", String.join("", drawnText(composing)));
        // Index 0 is the first text the bar draws.
        assertEquals("你好", drawnText(bar(host)).get(0));

        pickFirst(host);
        assertEquals("你好", host.text());
    }

    @Test
    public void t9DigitsGiveSpellingsInTheColumnAndHanziCandidates() throws Exception {
        ImeHost host = startChinese();
        // The T9 layout is chosen through the candidate bar's layout menu, as a user would choose
        // it.
        chooseLayout(host, R.id.sub_candidate_zh_t9);
        // 6 4 4 2 6 spells ni'hao; "0" (-54) changes nothing.
        type(host, -60, -58, -58, -56, -60, -54);

        // The spelling column is drawn by the keyboard view, so its texts come from the same
        // recording as the keys.
        List<String> column = drawnText(host.keyboardView());
        assertTrue(column.toString(), column.contains("ni"));
        assertEquals("你好", drawnText(bar(host)).get(0));
        pickFirst(host);
        assertEquals("你好", host.text());

        // Back on QWERTY, the letters layout has a 'q' key again.
        chooseLayout(host, R.id.sub_candidate_zh_qwerty);
        assertNotNull(host.keyboardView().getKeyboard().getKey('q'));
    }

    @Test
    public void t9PhraseLongerThanSixDigitsKeepsTheirSpellingsInTheColumn() throws Exception {
        ImeHost host = startChinese();
        chooseLayout(host, R.id.sub_candidate_zh_t9);
        // 9 4 6 6 4 4 8 6 is the phrase zhong'guo: the column offers the first six digits' spellings.
        type(host, -63, -58, -60, -60, -58, -58, -62, -60);

        List<String> column = drawnText(host.keyboardView());
        assertTrue(column.toString(), column.contains("zhong"));
        assertEquals("中国", drawnText(bar(host)).get(0));
        pickFirst(host);
        assertEquals("中国", host.text());
        chooseLayout(host, R.id.sub_candidate_zh_qwerty);
    }

    @Test
    public void enterWithNothingComposedRunsTheFieldsAction() throws Exception {
        // startInput restarts the editor on the same host with the search action.
        ImeHost host = startChinese().startInput(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH);
        // A one-element array lets the lambda record the action id; -1 stays if no action runs.
        int[] action = {-1};
        host.edit.setOnEditorActionListener((v, id, event) -> {
            action[0] = id;
            return true;
        });
        // Code 10 is enter; with nothing composed it must reach the field's action.
        type(host, 10);
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
    }

    @Test
    public void pickedPhraseRanksFirstNextTime() throws Exception {
        ImeHost host = startChinese();
        // A single 't' ranks 他 first before any pick.
        type(host, 't');
        assertEquals("他", drawnText(bar(host)).get(0));
        type(host, 'a', 'm', 'e', 'n');
        pickFirst(host);
        assertEquals("他们", host.text());
        // The pick raises the phrase's score in a background transaction; waiting for it lets the
        // next lookup see the new score.
        awaitPhraseStore();

        // A new composition after the commit: the picked phrase now comes before 他.
        type(host, 't');
        assertEquals("他们", drawnText(bar(host)).get(0));
    }

    private static ImeHost startChinese() throws Exception {
        // The subtype is activated before the service starts, so the service comes up with
        // Chinese.
        SubtypeManager.activateSubtype(SubtypeManager.getSubtypeById("zh_CN"));
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
        // Waits for the dictionary import started with the service before any key is typed.
        awaitPhraseStore();
        return host;
    }

    /** Waits for the phrase store's background transactions (the dictionary import, user scores). */
    private static void awaitPhraseStore() throws InterruptedException {
        // Counted down by the empty transaction below; await fails the test after 10 seconds.
        final CountDownLatch done = new CountDownLatch(1);
        // An empty async transaction on the same named Realm file; its body runs on Realm's
        // background thread and only counts down the latch, with no success or error callback.
        Realm.getInstance(new RealmConfiguration.Builder().name("t9PinyinPhraseDictionary.realm").build())
                .executeTransactionAsync(realm -> done.countDown(), null, null);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs what the finished transactions posted back to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** Taps the keys, laying the views out after each as the next frame would. */
    private static void type(ImeHost host, int... codes) {
        for (int code : codes) {
            host.tap(code);
            // A layout pass after each tap gives the views changed by that key their sizes before
            // the next tap or any drawnText call.
            host.layout();
        }
    }

    /** Opens the layout menu from the candidate bar and picks a layout item. */
    private static void chooseLayout(ImeHost host, int itemId) {
        // Clicks every settings item in the candidate bar, which opens the layout menu.
        for (CandidateItemView item : findAll(host.inputView, CandidateItemView.class)) {
            if (item.getItem() instanceof SettingsCandidateItem) {
                item.performClick();
            }
        }
        // Lets the menu open and lays it out first; findViewById finds the item only once the menu
        // is in the input view's tree.
        ShadowLooper.idleMainLooper();
        host.layout();
        host.inputView.findViewById(itemId).performClick();
        ShadowLooper.idleMainLooper();
        host.layout();
    }

    private static MainSuggestionView bar(ImeHost host) {
        // The first MainSuggestionView in depth-first order; throws IndexOutOfBoundsException if
        // the input view has none.
        return findAll(host.inputView, MainSuggestionView.class).get(0);
    }

    /** Taps the candidate bar at the start of its first candidate. */
    private static void pickFirst(ImeHost host) {
        MainSuggestionView bar = bar(host);
        // Three density-independent pixels plus two pixels from the left edge: at density 2.0 that
        // gives x = 8.
        float x = 3 * bar.getResources().getDisplayMetrics().density + 2;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at mid-height form a tap; idling afterwards lets the commit
        // posted by the bar run.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
        host.layout();
    }

    /** The texts the view draws, in order. */
    private static List<String> drawnText(View view) {
        final List<String> texts = new ArrayList<>();
        // Bitmap.createBitmap rejects a zero width or height, so a view that is not yet laid out
        // is drawn into a 1x1 bitmap and still yields its texts.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        // A Canvas that records each String passed to drawText(String, float, float, Paint)
        // instead of painting it; texts drawn through the other drawText overloads are not
        // recorded.
        view.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /**
     * Pre-order walk: the root before its children and children by index, so results come in tree
     * order; a match's own children are searched too.
     */
    private static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return found;
    }
}
