/*
 * Checks the two modes of MainActivity: the theme store opened by the keyboard's key, and the task
 * centre opened by launchWithWhere. The theme test drives a running keyboard host and checks the
 * current theme before and after a pick. The task test starts a local TaskServer, stores its base
 * URL and an empty token in the multi-process preferences, and uses waitFor to let the
 * asynchronous network results reach the screen. tearDown restores the theme and clears the server
 * settings, because those preferences outlive a test.
 */
package com.baidu.simeji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.simeji.web.LotteryActivity;
import com.baidu.withdraw.WithdrawCenterActivity;
import com.keyboard.lezhuan.ImeHost;
import com.keyboard.lezhuan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.theme.ApiClient;
import app.theme.TaskServerIdentity;
import app.theme.InputViewController;
import app.theme.MultiProcessPrefs;
import app.theme.ThemeManager;
import stubs.server.TaskServer;

/** The home screen: the theme store the keyboard opens, and the task centre every "where" opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Taken from Robolectric's environment once for each test instance, and used by the tests and
     * by tearDown.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Preferences outlive a test: leave the white theme and no server address or token behind.
        MultiProcessPrefs.putInt(app, "key_current_theme_type", 1);
        MultiProcessPrefs.putString(app, "key_current_theme_id", "white");
        MultiProcessPrefs.putString(app, ApiClient.KEY_BASE_URL, "");
        MultiProcessPrefs.putString(app, TaskServerIdentity.KEY_TOKEN, "");
    }

    @Test
    public void themeStoreKeyListsThemesAndPickingOneRestylesTheKeyboard() throws Exception {
        ImeHost h = ImeHost.start(InputType.TYPE_CLASS_TEXT, 0);
        // The keyboard is shown and starts in the white theme, which tearDown restores after each
        // test.
        h.showWindow();
        assertEquals("white", ThemeManager.getInstance().getCurrentTheme().getPath());
        // The keyboard's theme-store key (-27).
        InputViewController.getInstance().onKeyPressedWithArgs(-27, 0, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The key's handler starts the activity from a non-activity context, which Android allows
        // only with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        MainActivity store = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListView list = store.findViewById(R.id.theme_list);
        assertTrue(list.isShown());
        // In theme-store mode the task centre is hidden and only the theme list shows.
        assertFalse(store.findViewById(R.id.task_centre).isShown());
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's items are the themes' path strings, compared below with the four
            // presets.
            names.add((String) adapter.getItem(i));
        }
        assertEquals("the presets (no plugin or gallery skin installed)", Arrays.asList("white", "black", "indigo", "sakura"), names);

        // Position 1 is "black"; picking it opens a preview rather than restyling at once.
        shadowOf(list).performItemClick(1);
        assertEquals(KbdPreviewActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        // The preview's editor brings the keyboard up again, now in the chosen theme.
        h.ime.onStartInputView(h.info, false);
        // One second of looper time lets the theme change take effect once the input view
        // restarts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("black", ThemeManager.getInstance().getCurrentTheme().getPath());
    }

    @Test
    public void whereOpensTaskCentreWithTheUsersCoinsAndChecksIn() throws Exception {
        // Port 0 lets the server pick a free port, and baseUrl includes it.
        TaskServer server = TaskServer.start(0);
        try {
            MultiProcessPrefs.putString(app, ApiClient.KEY_BASE_URL, server.baseUrl());
            MultiProcessPrefs.putString(app, TaskServerIdentity.KEY_TOKEN, "");
            // The device id keys the server's user record; 1234 coins are seeded for it, and the
            // screen should show that figure.
            String device = TaskServerIdentity.getDeviceId();
            server.setGold(device, 1234);
            // This "where" value makes the home screen open on the task centre.
            MainActivity.launchWithWhere(app, "dialog_more_task_button");
            MainActivity centre = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertTrue(centre.findViewById(R.id.task_centre).isShown());
            assertFalse(centre.findViewById(R.id.theme_list).isShown());
            TextView coins = centre.findViewById(R.id.task_coins);
            // The coin count arrives from the server asynchronously, so the test polls for it.
            waitFor(() -> coins.getText().toString().contains("1234"));
            // The nickname is "user" followed by the userId the server gave this device.
            assertEquals("user" + server.user(device).get("userId").getAsLong(),
                    ((TextView) centre.findViewById(R.id.task_nickname)).getText().toString());

            TextView checkIn = centre.findViewById(R.id.task_check_in);
            assertTrue(checkIn.isEnabled());
            checkIn.performClick();
            // The button is disabled once the check-in is answered, and the server then holds
            // exactly one check-in.
            waitFor(() -> !checkIn.isEnabled());
            assertEquals(1, server.user(device).getAsJsonArray("checkIns").size());

            centre.findViewById(R.id.task_withdraw).performClick();
            assertEquals(WithdrawCenterActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
            centre.findViewById(R.id.task_lottery).performClick();
            assertEquals(LotteryActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // In a finally block, so the server stops even when an assertion fails.
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds (the server answers on OkHttp's threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 5 s, draining the main looper and then sleeping 5 ms on each try, and
        // throws AssertionError once past the deadline.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }
}
