/*
 * Drives the coin and withdraw flows end to end in Robolectric against a freshly started
 * TaskServer, whose per-device user record (gold, token, binds, payouts) is where each test checks
 * its outcome. setUp stores the server's address in the shared preferences and lets MainActivity
 * log the install in, then each test works real screens, the keyboard and ad callbacks. Direct
 * calls through api() and the server's setters only prepare state. Server answers arrive off the
 * main thread, so waitFor pumps the main looper until a condition holds. Started activities are
 * caught with waitForStarted and then built by the test itself, because Robolectric only records
 * the intents.
 */
package com.baidu.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.simeji.inputview.popup.CoinFetchProgressView;
import com.baidu.simeji.inputview.popup.PopupViewContainer;
import com.baidu.simeji.ui.MainActivity;
import com.baidu.simeji.ui.dialog.NormalDialogActivity;
import com.baidu.simeji.ui.dialog.TreasureBoxFullscreenActivity;
import com.baidu.simeji.web.LotteryActivity;
import com.baidu.withdraw.bind.BindNameActivity;
import com.baidu.withdraw.bind.BindPhoneActivity;
import com.baidu.withdraw.bind.BindWechatActivity;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.keyboard.lezhuan.ImeHost;
import com.keyboard.lezhuan.R;
import com.keyboard.lezhuan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.theme.ApiClient;
import app.theme.TaskServerIdentity;
import app.theme.InputViewController;
import app.theme.MainProcessPrefs;
import app.theme.MultiProcessPrefs;
import app.theme.UserManager;
import stubs.server.TaskServer;

/**
 * The coin and withdraw jobs against the replacement task server, from the screens and the
 * keyboard that start them. The task centre (MainActivity) logs the install in first.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
    private static final String PHONE = "13800138000";

    private TaskServer server;
    private Application app;
    /**
     * The device id the server keys its user records by; api() sends it in the device header so
     * that direct calls act as this install.
     */
    private String device;

    @Before
    public void setUp() throws Exception {
        server = TaskServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // Stored before any activity starts so that the app's requests, login first, go to this
        // server.
        MultiProcessPrefs.putString(app, ApiClient.KEY_BASE_URL, server.baseUrl());
        device = TaskServerIdentity.getDeviceId();
        // Preferences outlive a test here: drop an earlier test's token, ban and lit coins.
        MultiProcessPrefs.putString(app, TaskServerIdentity.KEY_TOKEN, "");
        UserManager.setBanned(false);
        // Zeroing the lit-coin count and the bar progress makes typeFullBar's 150 taps start from
        // an empty strip.
        MainProcessPrefs.putInt3(app, "key_keyboard_current_coin_lighted_count", 0);
        MainProcessPrefs.putInt3(app, "key_keyboard_coin_fetch_coin_current_progress_bar_progress", 0);
        // setup() runs create through resume, and opening the task centre is what starts the
        // login.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Login is done once the token stored on the device equals the one the server issued to
        // this device id.
        waitFor(() -> TaskServerIdentity.getStoredToken().equals(user().get("token").getAsString()));
        // The rate of 1000 gold to the yuan underlies the amounts in the withdraw test: 500 gold
        // shows as ¥0.5 and 3000 as ¥3.0.
        assertEquals(1000, TaskServerIdentity.getGoldPerYuan());
    }

    @After
    public void tearDown() {
        server.stop();
        // Leaves no address, token or ban of this server to the tests that follow.
        MultiProcessPrefs.putString(app, ApiClient.KEY_BASE_URL, "");
        MultiProcessPrefs.putString(app, TaskServerIdentity.KEY_TOKEN, "");
        UserManager.setBanned(false);
    }

    /** Typing fills the strip, a lit coin claims task 7; the double-coin video then claims task 8. */
    @Test
    public void keyboardCoinAndItsDoubleVideoRaiseGold() throws Exception {
        CoinFetchProgressView strip = typeFullBar();
        strip.findViewById(R.id.coin_fetch_1).performClick();
        waitFor(() -> gold() == 20);
        // After paying, the claim opens the double-coin dialog: page type 3, carrying the 20 coins
        // just won.
        Intent dialog = waitForStarted(NormalDialogActivity.class);
        assertEquals(3, dialog.getIntExtra("extra_page_type", -1));
        assertEquals(20, dialog.getIntExtra("extra_coin_num", -1));

        // Robolectric only records the started intent, so the test builds the activity from it.
        NormalDialogActivity doubleDialog = Robolectric.buildActivity(NormalDialogActivity.class, dialog).setup().get();
        doubleDialog.findViewById(R.id.bottom_button).performClick();
        // The video pays a second 20-gold claim, taking gold from 20 to 40, and the dialog closes.
        waitFor(() -> gold() == 40);
        assertTrue(doubleDialog.isFinishing());
        assertEquals(20, waitForStarted(NormalDialogActivity.class).getIntExtra("extra_coin_num", -1));
    }

    /** Every third claim opens the treasure box instead; its video pays a silent task-7 claim. */
    @Test
    public void thirdClaimOpensTreasureBoxWhoseVideoPays() throws Exception {
        // Two claims sent straight to the server count toward the three-claim cycle, so the
        // keyboard's claim below is the third; each claim fetches a task token and posts back its
        // MD5.
        for (int i = 0; i < 2; i++) {
            String token = api("GET", "task/7", null).getAsJsonObject("result").get("taskToken").getAsString();
            api("POST", "task/7", "taskToken=" + md5(token));
        }
        // With gold zeroed, the checks below separate the box's payout from the two setup claims.
        server.setGold(device, 0);
        typeFullBar().findViewById(R.id.coin_fetch_1).performClick();
        Intent box = waitForStarted(TreasureBoxFullscreenActivity.class);
        // Opening the box pays nothing by itself.
        assertEquals(0, gold());

        TreasureBoxFullscreenActivity page = Robolectric.buildActivity(TreasureBoxFullscreenActivity.class, box).setup().get();
        page.findViewById(R.id.bottom_button).performClick();
        waitFor(() -> gold() == 20);
        assertTrue(page.isFinishing());
        // A box payout is followed by page type 4 rather than the type 3 of a plain claim.
        assertEquals(4, waitForStarted(NormalDialogActivity.class).getIntExtra("extra_page_type", -1));
    }

    /** No ad pays nothing and keeps the double-coin dialog open; a 6001 ban shuts the coin strip. */
    @Test
    public void failedAdAndBanPayNothing() throws Exception {
        // The dialog is built directly with the extras a claim would give it.
        Intent intent = new Intent(app, NormalDialogActivity.class).putExtra("extra_page_type", 3).putExtra("extra_coin_num", 20);
        // The finally block turns load failure off even when an assertion throws, so the ban part
        // and later tests get ads.
        TTAdSdk.setLoadFailure(true);
        try {
            NormalDialogActivity dialog = Robolectric.buildActivity(NormalDialogActivity.class, intent).setup().get();
            dialog.findViewById(R.id.bottom_button).performClick();
            // Runs pending main-thread work so that the toast exists before it is read.
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(R.string.toast_text_no_network),
                    ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView)).getText().toString());
            assertFalse(dialog.isFinishing());
            assertEquals(0, gold());
        } finally {
            TTAdSdk.setLoadFailure(false);
        }

        // After the ban, the withdraw centre's server call must bring up the banned dialog and set
        // the ban flag in UserManager.
        server.ban(device, 6001);
        Robolectric.buildActivity(WithdrawCenterActivity.class).setup();
        assertDialogTitle(R.string.banned_reason);
        assertTrue(UserManager.isBanned());
        // A keyboard started after the ban must not show the coin strip.
        ImeHost.start(InputType.TYPE_CLASS_TEXT, 0);
        assertFalse(InputViewController.getInstance().getPopupContainer().isCoinViewVisible());
    }

    /**
     * The task centre's lottery entry loads the page the server serves at its address; the page's calls, made on
     * the bridge registered under the name it uses, pay the mission video (task 6) and the bonus chest (task 9).
     */
    @Test
    public void lotteryPageFromTaskCentrePaysThroughTheBridge() throws Exception {
        MainActivity centre = Robolectric.buildActivity(MainActivity.class).setup().get();
        centre.findViewById(R.id.task_lottery).performClick();
        LotteryActivity page = Robolectric.buildActivity(LotteryActivity.class, waitForStarted(LotteryActivity.class)).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "lottery.html", url);
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The page's script calls the bridge as native, so the object registered under that name
        // is the one invoked.
        Object bridge = shadowOf(web).getJavascriptInterface("native");
        Set<String> called = new HashSet<>();
        // Each match is one call: group 1 is the method, group 2 an optional word argument parsed
        // as a boolean; native.getToken() looks up getToken() with no parameters, and
        // native.x(true) looks up x(boolean) and passes true.
        Matcher call = Pattern.compile("native\\.(\\w+)\\((\\w*)\\)").matcher(html);
        while (call.find()) {
            boolean hasArg = !call.group(2).isEmpty();
            Method m = hasArg ? bridge.getClass().getMethod(call.group(1), boolean.class) : bridge.getClass().getMethod(call.group(1));
            // The WebView exposes only @JavascriptInterface methods to page script, so every
            // method the page calls must carry the annotation.
            assertNotNull(m.getAnnotation(JavascriptInterface.class));
            m.invoke(bridge, hasArg ? new Object[]{Boolean.parseBoolean(call.group(2))} : new Object[0]);
            called.add(m.getName());
        }
        // The page must call exactly these five methods.
        assertEquals(new HashSet<>(Arrays.asList("getToken", "getDeviceId", "getVideoCountDownTime", "showInterstitialAd",
                "showIncentiveVideo")), called);
        // Tasks 6 and 9 together bring gold to 150, and a dialog is left showing.
        waitFor(() -> gold() == 150);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A token the server no longer knows (it has restarted) is dropped, and the install logs in again by device id. */
    @Test
    public void staleTokenIsReplacedAtLogin() {
        // A token this server never issued.
        MultiProcessPrefs.putString(app, TaskServerIdentity.KEY_TOKEN, "forgotten");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> TaskServerIdentity.getStoredToken().equals(user().get("token").getAsString()));
    }

    /**
     * Too little gold gets the no-gold dialog and no payout; enough gold makes one the history lists, and once the
     * gold has run out the next withdraw gets the no-gold dialog again.
     */
    @Test
    public void withdrawNeedsGoldAndShowsInHistory() throws Exception {
        // Binds phone, WeChat and name through the API in order: POST user/bind/phone has the
        // server create an SMS code, and the PUT row, which has no form, sends phone plus that
        // code, so it must come after the POST.
        for (String[] call : new String[][]{{"POST", "user/bind/phone", "phone=" + PHONE}, {"PUT", "user/bind/phone", null},
                {"POST", "user/bind/wechat", "code=wx1"}, {"POST", "user/bind/name", "name=Li"}}) {
            api(call[0], call[1], call[2] != null ? call[2] : "phone=" + PHONE + "&code=" + server.smsCode(PHONE));
        }
        // 500 gold is half a yuan, below the first withdraw option of 1 yuan.
        server.setGold(device, 500);
        ActivityController<WithdrawCenterActivity> center = Robolectric.buildActivity(WithdrawCenterActivity.class).setup();
        View withdraw = center.get().findViewById(R.id.withdraw_immediate);
        // Waits until the page has loaded: button enabled and balance shown as ¥0.5.
        waitFor(() -> withdraw.isEnabled() && text(center.get(), R.id.crash).equals("¥0.5"));
        withdraw.performClick(); // the first option, 1 yuan = 1000 gold
        assertDialogTitle(R.string.no_gold_reason);
        assertEquals(0, user().getAsJsonArray("payouts").size());

        server.setGold(device, 3000);
        // Pausing and resuming makes the centre reload the balance from the server.
        center.pause().resume();
        waitFor(() -> text(center.get(), R.id.crash).equals("¥3.0"));
        withdraw.performClick();
        // The 1-yuan withdraw takes 1000 of the 3000 gold, leaving 2000, and the payout record
        // holds 1000.
        waitFor(() -> gold() == 2000);
        assertEquals(1000, user().getAsJsonArray("payouts").get(0).getAsJsonObject().get("payout").getAsLong());
        assertDialogTitle(R.string.withdraw_already_apply);
        // The gold has run out: the reloaded balance is ¥0 and another withdraw gets the no-gold dialog.
        server.setGold(device, 0);
        center.pause().resume();
        waitFor(() -> text(center.get(), R.id.crash).equals("¥0"));
        withdraw.performClick();
        assertDialogTitle(R.string.no_gold_reason);
        // Still one payout, since the refused attempt recorded none.
        assertEquals(1, user().getAsJsonArray("payouts").size());

        WithdrawHistoryActivity history = Robolectric.buildActivity(WithdrawHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The list creates no row views until it is measured and laid out, so the test does both
        // at 1080x1920.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        // The row shows the payout in yuan and the gold it cost as a negative number.
        assertEquals("¥1", ((TextView) list.getChildAt(0).findViewById(R.id.money)).getText().toString());
        assertEquals("-1000", ((TextView) list.getChildAt(0).findViewById(R.id.gold)).getText().toString());
    }

    /** The SMS code the server sent binds the phone, and the flow goes on to WeChat. */
    @Test
    public void phoneBindsWithServersSmsCode() {
        BindPhoneActivity page = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.phone_number)).setText(PHONE);
        page.findViewById(R.id.get_verify_code).performClick();
        // The server keeps the code it sent, and the test reads it there.
        waitFor(() -> server.smsCode(PHONE) != null);
        ((EditText) page.findViewById(R.id.verify_code)).setText(server.smsCode(PHONE));
        page.findViewById(R.id.login).performClick();
        // Binding sets phoneBind on the server and finishes the page.
        waitFor(() -> user().get("phoneBind").getAsBoolean() && page.isFinishing());
        assertEquals(PHONE, UserManager.getPhone());
        waitForStarted(BindWechatActivity.class);
    }

    /** WeChat's answer, as the WeChat app hands it to WXEntryActivity, binds the account; the name step follows. */
    @Test
    public void weChatCodeHandedToWxEntryBindsAccount() throws Exception {
        // The bind page is created first so that the test can see it finish once the code arrives.
        BindWechatActivity page = Robolectric.buildActivity(BindWechatActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        Bundle extras = new Bundle();
        // Writes the response into extras in the form WXEntryActivity reads back.
        resp.toBundle(extras);
        String content = "weixin://sendresp", wxPackage = "com.tencent.mm";
        int sdkVersion = 638058496;
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", wxPackage)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, wxPackage))
                .putExtra("_wxapi_command_type", 1);
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        waitFor(() -> user().get("wechatBind").getAsBoolean() && page.isFinishing());
        // The server keeps the code it was given as the account's wechat value.
        assertEquals("wx-code-1", user().get("wechat").getAsString());
        EditText name = Robolectric.buildActivity(BindNameActivity.class, waitForStarted(BindNameActivity.class)).setup().get().findViewById(R.id.name);
        name.setText("abcdefghij");
        name.getText().replace(0, 10, "klmnopqrst"); // a full name (10 characters) replaced whole
        assertEquals("klmnopqrst", name.getText().toString());
    }

    /** Types a full bar (150 characters) on the keyboard, which lights a coin. */
    private static CoinFetchProgressView typeFullBar() throws Exception {
        // Each call starts a new keyboard service.
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT, 0);
        PopupViewContainer popup = InputViewController.getInstance().getPopupContainer();
        // The strip must be visible before typing, or the taps light no coin.
        assertTrue(popup.isCoinViewVisible());
        for (int i = 0; i < 150; i++) {
            host.tap('a');
        }
        return popup.getCoinFetchProgressView();
    }

    /**
     * Fetched afresh on every call, so the values are current each time waitFor polls.
     */
    private JsonObject user() {
        return server.user(device);
    }

    private long gold() {
        return user().get("gold").getAsLong();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the latest dialog to be showing with this title. */
    private void assertDialogTitle(int res) {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && app.getString(res).equals(((TextView) dialog.findViewById(R.id.middle_text)).getText().toString());
        });
    }

    /** A request as this install, straight to the server (for state the test sets up, not looks at). */
    private JsonObject api(String method, String path, String form) throws Exception {
        // Paths are relative to api/v1/ on the server: task/7 becomes baseUrl + "api/v1/task/7".
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty(TaskServer.HEADER_DEVICE_ID, device);
        if (form != null) {
            // When a form is given, it is sent as the body with the form content type.
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // A 200 HTTP status whose message code is not 200 fails the assertion, so callers only get
        // answers the server accepted.
        JsonObject answer = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(200, answer.getAsJsonObject("message").get("code").getAsInt());
        return answer;
    }

    /**
     * Lowercase hex of the MD5 of the UTF-8 bytes, two digits per byte: 0x0a gives 0a and 255
     * gives ff.
     */
    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Drains Robolectric's started-activity queue until an intent for this class turns up; intents
     * for other classes are removed along the way, so a later wait for them times out. The
     * one-element array lets the lambda hand back the match.
     */
    private Intent waitForStarted(Class<?> activity) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (the server answers on OkHttp's threads). */
    private static void waitFor(BooleanSupplier condition) {
        // Allows five seconds; each round idles the main looper, then sleeps 5 ms so that other
        // threads can answer.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
