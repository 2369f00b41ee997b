/*
 * Starts a stub TaskServer before each test and points the app's stored server URL at it, so what
 * the app reports lands on that server; the server is stopped after each test. The tests fire the
 * app's broadcast entry points and check their effects: the report on the server and the next
 * alarm, the stored referrer values, and a preference written through a local broadcast.
 */
package com.baidu.simeji;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.simeji.ui.LauncherTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.theme.MultiProcessPrefs;
import app.theme.ServerConfig;
import stubs.server.TaskServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background parts: the periodic report alarm, the install referrer, the preference fallback. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private TaskServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed; the address actually used is read back from rootUrl.
        server = TaskServer.start(0);
        app = RuntimeEnvironment.getApplication();
        MultiProcessPrefs.putString(app, ServerConfig.KEY_SERVER_URL, server.rootUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void keyboardStateAlarmReportsAndArmsTheNextAlarm() throws Exception {
        LauncherTest.setKeyboard(true, true);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // setPackage limits delivery to this app's own receiver.
        Intent alarm = new Intent("com.input.lezhuan.action.KBD_STATE_REPORT").setPackage(app.getPackageName());
        app.sendBroadcast(alarm);
        // Runs the receiver. The report reaches the server asynchronously, so the loop below polls
        // up to 100 rounds of 50 ms, about 5 seconds, for an object whose key is md_keyboard.
        shadowOf(Looper.getMainLooper()).idle();

        JsonObject report = null;
        for (int i = 0; i < 100 && report == null; i++) {
            Thread.sleep(50);
            for (JsonElement e : server.reports()) {
                if (e.isJsonObject() && "md_keyboard".equals(e.getAsJsonObject().get("key").getAsString())) {
                    report = e.getAsJsonObject();
                }
            }
        }
        assertNotNull("the keyboard-state report reached the stats address", report);
        // The report data must carry a key_zh_keyboard_type entry.
        assertTrue(report.getAsJsonObject("data").has("key_zh_keyboard_type"));
        // The next report is armed half a day on.
        boolean armed = false;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Matches an alarm with the same action that is due more than half a day minus one
            // minute from now: INTERVAL_HALF_DAY is 43,200,000 ms, so the bound is 43,140,000 ms,
            // which leaves a minute for the time since the alarm was armed; any one match sets
            // armed.
            armed |= "com.input.lezhuan.action.KBD_STATE_REPORT".equals(shadowOf(a.operation).getSavedIntent().getAction())
                    && a.triggerAtTime - SystemClock.elapsedRealtime() > AlarmManager.INTERVAL_HALF_DAY - 60000;
        }
        assertTrue(armed);
    }

    @Test
    public void referrerBroadcastStoresItsValues() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=organic"));
        shadowOf(Looper.getMainLooper()).idle();
        // The raw referrer is stored, and utm_source=organic also marks the user as organic.
        assertEquals("utm_source=organic", MultiProcessPrefs.getString(app, "report_referrer", null));
        assertTrue(MultiProcessPrefs.getBoolean(app, "key_is_organic_user", false));
    }

    @Test
    public void failedProviderWriteArrivesThroughTheLocalBroadcast() {
        Intent fallback = new Intent("com.input.funkeyboard.dpreference.SharePreferenceReceiver")
                .putExtra("key", "key_fallback").putExtra("value", 7).putExtra("type", 3);
        // sendBroadcastSync delivers on this thread before it returns, so the value can be read at
        // once without idling a looper.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(fallback);
        assertEquals(7, MultiProcessPrefs.getInt(app, "key_fallback", 0));
    }
}
