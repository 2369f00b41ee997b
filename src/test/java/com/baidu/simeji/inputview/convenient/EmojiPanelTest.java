package com.baidu.simeji.inputview.convenient;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.baidu.simeji.emotion.EmotionSuggestionView;
import com.keyboard.lezhuan.ImeHost;
import com.keyboard.lezhuan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.theme.EmojiColorDialog;
import app.theme.EmojiColorGuideDialog;
import app.theme.EmojiDataProvider;
import app.theme.EmojiItemTag;
import app.theme.EmotionDialog;
import app.theme.GlyphFilteredEmojiSource;
import app.theme.MessengerEmojiSource;
import app.theme.RecentEmojiPages;
import app.theme.InputViewController;
import app.theme.MultiProcessPrefs;
import app.theme.WhatsAppEmojiSource;
import stubs.server.TaskServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The emoji panel from the keyboard service: key -11 opens it in place of the keyboard, its tabs sit
 * in the candidate bar, a tap on a cell commits the emoji to the editor and the recent page leads
 * with it; skin tones, the kaomoji row (-21) and its list, the source per editor app.
 * Native graphics, so the device font's glyph filter keeps the emoji.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiPanelTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ImeHost host;

    /** The service ends after each test, as the system ends it, so its singletons let go of it. */
    @After
    public void stopService() {
        if (host != null) {
            host.ime.onDestroy();
        }
    }

    void startKeyboard() throws Exception {
        host = ImeHost.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
        host.showWindow();
    }

    void openPanel() throws Exception {
        startKeyboard();
        host.tap(-11);
        host.layout();
    }

    static ConvenientLayout panel() {
        return InputViewController.getInstance().getSymbolLayout();
    }

    static ViewPager pager() {
        return (ViewPager) panel().findViewById(R.id.symbol_view_pager);
    }

    /** A tap on tab i of the strip in the candidate bar. */
    static void tapTab(ImeHost host, int i) {
        RecyclerView tabs = InputViewController.getInstance().getCandidateView().getEmojiCategory().getCategoryView();
        tabs.scrollToPosition(i);
        host.layout();
        tabs.findViewHolderForAdapterPosition(i).itemView.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        host.layout();
    }

    /** The emoji cells of the page on screen, in grid order. */
    static List<View> cells() {
        ViewPager pager = pager();
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                collect(page, cells);
            }
        }
        return cells;
    }

    private static void collect(View v, List<View> out) {
        if (v.getTag() instanceof EmojiItemTag) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static EmojiItemTag tag(View cell) {
        return (EmojiItemTag) cell.getTag();
    }

    @Test
    public void pickedEmojiReachTheEditorAndLeadTheRecents() throws Exception {
        openPanel();
        assertTrue(panel().isShown());
        assertFalse(host.keyboardView().isShown());
        RecyclerView tabs = InputViewController.getInstance().getCandidateView().getEmojiCategory().getCategoryView();
        assertEquals(pager().getAdapter().getCount(), tabs.getAdapter().getItemCount());

        tapTab(host, 3);
        assertEquals(3, pager().getCurrentItem());
        List<View> cells = cells();
        String first = tag(cells.get(2)).resolved;
        String second = tag(cells.get(0)).resolved;
        cells.get(2).performClick();
        cells.get(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(first + second, host.text());

        // Back to the keyboard, then the panel again: its recent page leads with the two picks.
        panel().findViewById(R.id.symbol_view_back).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(host.keyboardView().isShown());
        host.tap(-11);
        host.layout();
        tapTab(host, 0);
        cells = cells();
        assertEquals(second, tag(cells.get(0)).key);
        assertEquals(first, tag(cells.get(1)).key);
    }

    /** The cell of the emoji on the page on screen. */
    static View cell(String emoji) {
        for (View cell : cells()) {
            if (tag(cell).key.equals(emoji)) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + emoji);
    }

    @Test
    public void toneChosenInTheColourDialogIsCommitted() throws Exception {
        String thumbsUp = "\uD83D\uDC4D";
        // The emoji maps load off the main thread from the app's start.
        for (int i = 0; i < 100 && !EmojiDataProvider.getInstance().hasColorVariants(thumbsUp); i++) {
            Thread.sleep(20);
        }
        // The emoji alarm fetches the colour package from its address, here the server replacement.
        TaskServer server = TaskServer.start(0);
        MultiProcessPrefs.putString(app, EmojiDataProvider.KEY_PACKAGE_URL, server.baseUrl() + "iptd/an/emoji/package");
        try {
            app.sendBroadcast(new Intent("com.input.funnykeyboard.action.EMOJI_SYS").setPackage(app.getPackageName()));
            for (int i = 0; i < 500 && !EmojiDataProvider.getInstance().isPackageReady(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } finally {
            server.stop();
            MultiProcessPrefs.putString(app, EmojiDataProvider.KEY_PACKAGE_URL, "");
        }
        openPanel();
        // The panel's first opening shows the one-time guide to the tones; "got it" closes it.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof EmojiColorGuideDialog);
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.btn_got_it).performClick();
        assertFalse(guide.isShowing());

        tapTab(host, 2);
        View thumb = cell(thumbsUp);
        assertTrue(tag(thumb).moreVisible);
        thumb.performLongClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        assertTrue(colours instanceof EmojiColorDialog);
        String medium = thumbsUp + "\uD83C\uDFFD";
        View tone = colours.findViewById(R.id.emoji_2);
        assertEquals(medium, tone.getTag());
        tone.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(colours.isShowing());
        assertEquals(medium, host.text());

        // The cell now stands for the chosen tone: a plain tap commits it again.
        host.layout();
        thumb = cell(thumbsUp);
        assertEquals(medium, tag(thumb).resolved);
        thumb.performClick();
        assertEquals(medium + medium, host.text());
    }

    /** A finger on the child of a row that takes the touches itself (EmotionSuggestionView). */
    static void touch(View row, int childId) {
        View child = row.findViewById(childId);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void kaomojiFromItsRowIsCommitted() throws Exception {
        startKeyboard();
        host.tap(-3);
        host.tap(-21);
        host.layout();
        EmotionSuggestionView row = InputViewController.getInstance().getCandidateView().getEmotionSuggestionView();
        assertTrue(row.isShown());
        assertTrue(host.keyboardView().isShown());
        touch(row, R.id.word_1);
        assertEquals(":)", host.text());

        // The arrow opens the whole list over the keyboard; a kaomoji picked there is committed and
        // leads the row from then on.
        touch(row, R.id.emotion_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EmotionDialog);
        assertTrue(dialog.isShowing());
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recycler);
        View third = list.findViewHolderForAdapterPosition(2).itemView;
        String kaomoji = ((TextView) third.findViewById(R.id.word_0)).getText().toString();
        touch(third, R.id.word_0);
        assertEquals(":)" + kaomoji, host.text());
        assertEquals(kaomoji, ((TextView) row.findViewById(R.id.word_0)).getText().toString());
    }

    @Test
    public void editorPackageChoosesTheEmojiSource() throws Exception {
        startKeyboard();
        String[] packages = {"com.whatsapp", "com.facebook.orca", "com.example.notes"};
        Class<?>[] sources = {WhatsAppEmojiSource.class, MessengerEmojiSource.class, GlyphFilteredEmojiSource.class};
        for (int i = 0; i < packages.length; i++) {
            host.info.packageName = packages[i];
            host.ime.onStartInputView(host.info, false);
            ShadowLooper.idleMainLooper();
            host.tap(-11);
            host.layout();
            assertEquals(sources[i], RecentEmojiPages.getInstance().getDataSource().getClass());
            tapTab(host, 1);
            assertFalse(cells().isEmpty());
            panel().findViewById(R.id.symbol_view_back).performClick();
            ShadowLooper.idleMainLooper();
        }
    }
}
