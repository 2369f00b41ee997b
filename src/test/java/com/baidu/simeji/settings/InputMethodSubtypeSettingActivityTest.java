/*
 * Drives the language settings screen under Robolectric against a loopback HTTP server that sends
 * the bundled English dictionary in two halves, so a test can see a row mid-download before
 * releasing the rest. withoutEnglishDictionary waits for the startup copy of bundled dictionaries,
 * deletes the English one and stores preferences with only Chinese on. serveEnglishDictionary then
 * starts the server and points the dictionary base URL at it. row drains the main looper, lays out
 * the RecyclerView and finds a row by its title, while await polls a condition and drains the
 * looper between tries. The server field is shared with tearDown, which stops it and resets the
 * subtype manager.
 */
package com.baidu.simeji.settings;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.keyboard.lezhuan.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.theme.DictionaryUtils;
import app.theme.InputLanguage;
import app.theme.MultiProcessPrefs;
import app.theme.SubtypeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The languages screen: enabling a language downloads its dictionary from the dictionary server
 * (here one on the loopback), the row shows the progress and then the success; languages are
 * enabled, disabled and given a layout.
 */
@RunWith(RobolectricTestRunner.class)
public class InputMethodSubtypeSettingActivityTest {
    /**
     * Set only by serveEnglishDictionary, so it stays null in tests that serve nothing; tearDown
     * checks for that.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            // A delay of 0 stops at once, without waiting for an exchange still blocked on its
            // latch.
            server.stop(0);
        }
        SubtypeManager.reset();
    }

    @Test
    public void enablingALanguageDownloadsItsDictionary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final File dictDir = withoutEnglishDictionary(app);
        // A copy-on-write list, because the server's handler thread adds paths while the test
        // thread reads them.
        final List<String> requested = new CopyOnWriteArrayList<>();
        // Holds the handler between the two halves of the body; counting it down lets the download
        // finish.
        final CountDownLatch secondHalf = new CountDownLatch(1);
        serveEnglishDictionary(app, requested, secondHalf);

        InputMethodSubtypeSettingActivity activity =
                Robolectric.buildActivity(InputMethodSubtypeSettingActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.list);
        final String english = SubtypeManager.getSubtypeDisplayName(SubtypeManager.getSubtypeById("en_US"));
        // English is not enabled, so this click enables it and starts its download.
        row(list, english).performClick();

        // The first half arrives: the row shows the download's progress (it starts at 30).
        await(() -> {
            ProgressBar progress = row(list, english).findViewById(R.id.dict_download_progress);
            // Above 30 rather than visible alone, so the first half must have been counted and not
            // just the starting value.
            return progress.getVisibility() == View.VISIBLE && progress.getProgress() > 30;
        });
        secondHalf.countDown();
        // Once the handler writes the rest, the progress bar goes from VISIBLE to GONE.
        await(() -> row(list, english).findViewById(R.id.dict_download_progress).getVisibility() == View.GONE);

        TextView hint = row(list, english).findViewById(R.id.dict_download_hint);
        assertEquals(activity.getString(R.string.setting_subtype_dowload_succ), hint.getText().toString());
        // Exactly one request, and its path is the base URL's "/dicts/" plus "en/main.mp3".
        assertEquals(Collections.singletonList("/dicts/en/main.mp3"), requested);
        // The file deleted by withoutEnglishDictionary is back in the dictionary directory.
        assertTrue(new File(dictDir, "en/main.mp3").isFile());
        assertTrue(SubtypeManager.getEnabledSubtypes().contains(SubtypeManager.getSubtypeById("en_US")));
    }

    @Test
    public void languagesAreEnabledDisabledAndGivenALayout() {
        // This test skips withoutEnglishDictionary and expects English to be the only enabled
        // language at the start.
        SubtypeManager.reset();
        InputMethodSubtypeSettingActivity activity =
                Robolectric.buildActivity(InputMethodSubtypeSettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        InputLanguage english = SubtypeManager.getSubtypeById("en_US");
        InputLanguage chinese = SubtypeManager.getSubtypeById("zh_CN");
        String englishTitle = SubtypeManager.getSubtypeDisplayName(english);
        String chineseTitle = SubtypeManager.getSubtypeDisplayName(chinese);

        // The last language stays.
        row(list, englishTitle).performClick();
        assertEquals(activity.getString(R.string.language_keep_one), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(english), SubtypeManager.getEnabledSubtypes());

        row(list, chineseTitle).performClick();
        // A newly enabled language is appended after the ones already on.
        assertEquals(Arrays.asList(english, chinese), SubtypeManager.getEnabledSubtypes());

        // Its layout label opens the choice of its layouts; the current one is marked.
        row(list, chineseTitle).findViewById(R.id.layout).performClick();
        ListView layouts = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The dialog's list gets no layout on its own here, so it is measured and laid out to
        // create its child views; AT_MOST lets its height follow its content.
        layouts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        layouts.layout(0, 0, 1080, layouts.getMeasuredHeight());
        // The first entry is marked, so the first layout is the current one before the choice.
        assertTrue(layouts.getChildAt(0).findViewById(android.R.id.checkbox).isSelected());
        // Choosing the second entry sets "t9_zh", and the row's layout label shows that name.
        layouts.performItemClick(layouts.getChildAt(1), 1, 1);
        assertEquals("t9_zh", SubtypeManager.getKeyboardLayout(chinese));
        assertEquals("t9_zh", ((TextView) row(list, chineseTitle).findViewById(R.id.layout)).getText().toString());

        // English can be disabled now, because Chinese remains enabled.
        row(list, englishTitle).performClick();
        assertEquals(Collections.singletonList(chinese), SubtypeManager.getEnabledSubtypes());
    }

    @Test
    public void uncheckingALanguageWhileItDownloadsCancelsTheDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        withoutEnglishDictionary(app);
        CountDownLatch secondHalf = new CountDownLatch(1);
        serveEnglishDictionary(app, new CopyOnWriteArrayList<>(), secondHalf);
        InputMethodSubtypeSettingActivity activity =
                Robolectric.buildActivity(InputMethodSubtypeSettingActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.list);
        final String english = SubtypeManager.getSubtypeDisplayName(SubtypeManager.getSubtypeById("en_US"));
        row(list, english).performClick();
        // Waits for the first half before unchecking, so the cancel happens mid-download.
        await(() -> ((ProgressBar) row(list, english).findViewById(R.id.dict_download_progress)).getProgress() > 30);

        // Unchecked while it downloads, the download is cancelled and the row offers it again.
        row(list, english).performClick();
        final String failed = activity.getString(R.string.setting_subtype_dowload_failed);
        // The hint shows the failed text, which is how the row offers the download again.
        await(() -> failed.contentEquals(((TextView) row(list, english).findViewById(R.id.dict_download_hint)).getText()));
        // Releases the handler thread so it does not sit out its 10 s wait.
        secondHalf.countDown();
    }

    /**
     * The start copies the bundled English dictionary in the background (main.mp3, then the emoji
     * dictionary); this user has no English dictionary on the phone and only Chinese on.
     */
    private static File withoutEnglishDictionary(Application app) throws InterruptedException {
        final File dictDir = new File(app.getFilesDir(), "dict");
        // The emoji dictionary is copied after main.mp3, so once it exists the English file is in
        // place and deleting it cannot race the copy.
        await(() -> new File(dictDir, "emoji_en_0.5.mp3").exists());
        // delete returns false if the file is missing, which fails the test here.
        assertTrue(new File(dictDir, "en/main.mp3").delete());
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the values are stored before the
        // reset below.
        app.getSharedPreferences("profile_enable_subtype", 0).edit()
                .putString("key_enable_subtype", "zh_CN").putString("key_downloaded_subtype", "zh_CN").commit();
        SubtypeManager.reset();
        return dictDir;
    }

    /**
     * The dictionary server publishes the catalogue's en/main.mp3 (the catalogue gives its md5),
     * sending the second half once secondHalf is counted down.
     */
    private void serveEnglishDictionary(Application app, final List<String> requested,
                                        final CountDownLatch secondHalf) throws Exception {
        // The asset is read whole into memory so the served bytes equal the bundled file, and the
        // catalogue's md5 matches them.
        final byte[] dict = read(app.getAssets().open("dict/en/main.mp3"));
        // Port 0 picks a free port, read back below; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets the same bytes; the paths are recorded so the test can check which
            // one was asked for.
            requested.add(exchange.getRequestURI().getPath());
            // The full length is announced first, so the client treats the first half as partial
            // progress and not as the end of the body.
            exchange.sendResponseHeaders(200, dict.length);
            OutputStream out = exchange.getResponseBody();
            // For example, with 1001 bytes the first write sends 500 and the second sends 1001 -
            // 500 = 501.
            out.write(dict, 0, dict.length / 2);
            out.flush();
            try {
                // On timeout await returns false and the handler writes the rest anyway.
                secondHalf.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            out.write(dict, dict.length / 2, dict.length - dict.length / 2);
            out.close();
        });
        server.start();
        // The trailing "/dicts/" makes the English dictionary's request path "/dicts/en/main.mp3".
        MultiProcessPrefs.putString(app, DictionaryUtils.KEY_DICT_BASE_URL,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/dicts/");
    }

    /** The list's row of the language, after the main looper has run and the list is laid out. */
    private static View row(RecyclerView list, String title) {
        // Runs UI updates posted from the download before the list is laid out.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A RecyclerView creates its children only on layout; at a fixed 1080 by 1920 only rows
        // within that height exist and can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Searches only the attached children, whose titles match the display name exactly.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Polls for up to 10 s, sleeping 10 ms and draining the main looper after each miss so that
     * results posted from background threads reach the views.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once the deadline passes while the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Copies in 4096-byte chunks until read returns -1 at end of stream, then closes the
        // input.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
