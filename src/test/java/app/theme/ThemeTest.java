/*
 * Checks that themes restyle a live keyboard by drawing it to a bitmap and reading pixels. Each
 * test starts an ImeHost, applies a theme, restarts input so the keyboard reloads, and reads key
 * pixels through pixels: background takes the majority colour over a key's area, and hasColour
 * looks for one exact colour. Plugin packages are real apks built by aapt in install and
 * registered with the shadow package manager. Gallery skins are folders under the gallery root
 * plus a provider row. Colour constants match what the fixtures write: OCEAN_KEY is the ocean_key
 * colour and the lagoon key.png fill, and SPARK fills ocean_spark.png.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.inputmethod.keyboard.Key;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.theme.RemoteThemeSwitchService;
import com.baidu.simeji.ui.KbdPreviewActivity;
import com.keyboard.lezhuan.ImeHost;
import com.keyboard.lezhuan.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Themes restyle the keyboard: the presets, a gallery skin of the skin provider, and plugin packages
 * (the remote switch service, the package broadcasts). The keyboard is drawn as on screen and its
 * pixels are read (native graphics, robolectric.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    private static final String OCEAN = "funkeyboard.theme.ocean";
    private static final int OCEAN_KEY = 0xFF00796B;
    private static final int WHITE_KEY = 0xFFFFFFFF;
    private static final int SPARK = 0xFFFF00FF;

    /**
     * Holds the plugin build folders; each install creates a folder named after the package, so a
     * package is installed at most once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void eachPresetRestylesTheKeyboard() throws Exception {
        // The keyboard is started once and reused, so each preset is checked by restarting input
        // rather than starting a new host.
        ImeHost h = keyboard();
        // Per preset: its config's space bar background (normal state) and key text colour.
        Map<String, int[]> presets = new HashMap<>();
        presets.put("black", new int[]{0xFF424242, 0xFFFFFFFF});
        presets.put("indigo", new int[]{0xFF3949AB, 0xFFFFFFFF});
        presets.put("sakura", new int[]{0xFFFCE4EC, 0xFF880E4F});
        presets.put("white", new int[]{WHITE_KEY, 0xFF212121});
        for (String name : Arrays.asList("black", "indigo", "sakura", "white")) {
            // Applying only the name; the other constructor arguments are 0 and "".
            new ThemeOption(name, 0, 0, 0, "").apply(app, 0);
            // Restarting input makes the keyboard reload the newly applied theme before it is
            // drawn.
            restartInput(h);
            Bitmap keyboard = draw(h);
            // Colours are compared as hex strings so a failure message names the preset and shows
            // readable values.
            assertEquals(name, Integer.toHexString(presets.get(name)[0]), Integer.toHexString(background(h, keyboard, ' ')));
            assertTrue(name + " key text", hasColour(h, keyboard, 'a', presets.get(name)[1]));
        }
    }

    @Test
    public void gallerySkinFromTheProviderApplies() throws Exception {
        // A downloaded skin: its folder under the gallery root and its row in the skin provider.
        File res = new File(GallerySkinLoader.checkFetcher(), "lagoon/res");
        write(new File(res, "xml/skin_lagoon_config.xml"), "<configuration version=\"1\" theme=\"lagoon\" parent=\"white\">"
                + "<module type=\"keyboard\"><item name=\"key_background\" type=\"drawable\" value=\"key\"/>"
                + "<item name=\"key_color\" type=\"color\" value=\"color/text\"/>"
                + "<item name=\"key_background_brightness\" type=\"int\" value=\"128\"/>"
                + "<item name=\"key_background_opacity\" type=\"int\" value=\"255\"/></module></configuration>");
        write(new File(res, "values/theme_colors.xml"), "<resources><color name=\"text\">#FFFFEB3B</color></resources>");
        // An 8x8 PNG filled with OCEAN_KEY, so the background check can expect exactly that
        // colour.
        Bitmap key = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        key.eraseColor(OCEAN_KEY);
        new File(res, "drawable").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(res, "drawable/key.png"))) {
            key.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put("skinid", "lagoon");
        row.put("time", System.currentTimeMillis());
        // The provider row is what makes the skin known; it stores the skin id and a time.
        app.getContentResolver().insert(LocalSkinContract.LOCAL_SKIN_URI, row);
        ImeHost h = keyboard();

        // The store lists the provider's rows (column 1 is the skin id) and the user picks the skin.
        String id;
        try (Cursor c = app.getContentResolver().query(LocalSkinContract.LOCAL_SKIN_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            id = c.getString(1);
        }
        // The path given to the item is the gallery root joined with the skin id, which is the
        // folder written above.
        new GallerySkinItem(id, GallerySkinLoader.checkFetcher() + "/" + id).apply(app, 0);
        restartInput(h);
        Bitmap keyboard = draw(h);
        assertEquals(Integer.toHexString(OCEAN_KEY), Integer.toHexString(background(h, keyboard, ' ')));
        assertTrue(hasColour(h, keyboard, 'a', 0xFFFFEB3B));
    }

    @Test
    public void remoteServiceAppliesASupportedPluginAndRefusesATooNewOne() throws Exception {
        // The plugin's min_support_version is compared with this app's versionCode: the ocean
        // plugin needs exactly the host version, while the future plugin needs one higher.
        int host = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        install(OCEAN, host);
        install("funkeyboard.theme.future", host + 1);
        ImeHost h = keyboard();
        ThemeSwitch service = ThemeSwitch.ThemeSwitchStub.asInterface(
                Robolectric.setupService(RemoteThemeSwitchService.class).onBind(new Intent()));
        final List<String> answers = new ArrayList<>();
        ThemeSwitchCallback plugin = new ThemeSwitchCallback.Stub() {
            @Override
            public void onThemeChanged(int code, String info) {
                answers.add("changed " + code + " " + info);
            }

            @Override
            public void onThemeReset(int code, String info) {
                answers.add("reset " + code);
            }
        };

        // The callback is registered again before the second request below.
        service.registerCallback(plugin);
        service.applyTheme("funkeyboard.theme.future");
        // Refusing the too-new plugin answers only through onThemeReset, with code 0, and hasTheme
        // stays false for it.
        assertEquals(Arrays.asList("reset 0"), answers);
        assertFalse(service.hasTheme("funkeyboard.theme.future"));

        service.registerCallback(plugin);
        service.applyTheme(OCEAN);
        // The accepted plugin adds one onThemeChanged answer with code 1 and info "success" after
        // the earlier reset.
        assertEquals(Arrays.asList("reset 0", "changed 1 success"), answers);
        assertTrue(service.hasTheme(OCEAN));
        restartInput(h);
        assertEquals(Integer.toHexString(OCEAN_KEY), Integer.toHexString(background(h, draw(h), ' ')));
    }

    @Test
    public void removingTheCurrentPluginFallsBackToWhite() throws Exception {
        install(OCEAN, 0);
        // The package-added broadcast is delivered once the main looper idles; the assertion then
        // expects the key_skin_apply_ flag for the new package.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + OCEAN)));
        ShadowLooper.idleMainLooper();
        assertTrue("a new plugin is marked", MultiProcessPrefs.getBoolean(app, "key_skin_apply_" + OCEAN, false));
        PluginThemeItem.fromPackage(app, OCEAN).applyTheme(app, 0);
        ImeHost h = keyboard();
        assertEquals(Integer.toHexString(OCEAN_KEY), Integer.toHexString(background(h, draw(h), ' ')));

        // The package is deleted before the removal broadcast, so handlers that look it up find it
        // gone.
        shadowOf(app.getPackageManager()).deletePackage(OCEAN);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + OCEAN)));
        ShadowLooper.idleMainLooper();
        // A new layout is needed before drawing, so the view picks up the fallback theme.
        h.layout();
        assertEquals(Integer.toHexString(WHITE_KEY), Integer.toHexString(background(h, draw(h), ' ')));
        // The fallback is also persisted: the current theme id becomes white, and the type is
        // stored as 1.
        assertEquals("white", MultiProcessPrefs.getString(app, "key_current_theme_id", null));
        assertEquals(1, MultiProcessPrefs.getInt(app, "key_current_theme_type", 0));
    }

    @Test
    public void previewShowsAnEditFieldAndClosesWithTheKeyboardOnBackOrHome() throws Exception {
        // The keyboard is listed as enabled and set as the default input method, so the system
        // sees it as both enabled and current.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Arrays.asList(new InputMethodInfo(app.getPackageName(), SimejiIME.class.getName(), "keyboard", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + SimejiIME.class.getName());
        ImeHost h = keyboard();

        KbdPreviewActivity preview = Robolectric.buildActivity(KbdPreviewActivity.class).setup().get();
        // The main looper is advanced 600 ms before the edit field's visibility and focus are
        // checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        EditText edit = preview.findViewById(R.id.edit_text);
        assertTrue(edit.isShown() && edit.isFocused());
        // Back is sent as a pre-IME key-up, as a focused field would receive it while the keyboard
        // shows.
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(h.ime.isInputViewShown());
        assertTrue("back closes the preview", preview.isFinishing());

        // The window is shown again because the Back step hid it.
        h.ime.showWindow(true);
        preview = Robolectric.buildActivity(KbdPreviewActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Home is simulated by the close-system-dialogs broadcast with reason "homekey".
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertTrue("home closes the preview", preview.isFinishing());
    }

    @Test
    public void pluginTapEffectAndOverlayAnimationRun() throws Exception {
        // A plugin whose config names an overlay animation (raw/ocean_overlay, a host image moved
        // into view) and a tap effect (raw/ocean_tap, the plugin's own image).
        String fade = "[{\"image\":\"skin_default_keyboard_icon_search\",\"count\":1,\"duration\":1000,\"animators\":["
                + "{\"type\":\"int\",\"name\":\"alpha\",\"from\":255,\"to\":0,\"duration\":1000},"
                + "{\"type\":\"int\",\"name\":\"x\",\"from\":100,\"to\":100}]}]";
        // The raw entries go in as name/content pairs. The overlay animation uses a host icon; the
        // tap effect uses the same JSON with the image swapped for the plugin's ocean_spark, which
        // is filled with SPARK.
        install(OCEAN, 0, " animator=\"ocean_overlay\"", "<item name=\"tap_effect\" type=\"string\" value=\"ocean_tap\"/>",
                "ocean_overlay.json", fade, "ocean_tap.json", fade.replace("skin_default_keyboard_icon_search", "ocean_spark"));
        ImeHost h = keyboard();
        View placer = h.inputView.getRootView().findViewById(R.id.drawing_view);
        // The overlay is recognised by the colour of the host icon's top-left pixel.
        int overlay = BitmapFactory.decodeResource(app.getResources(), R.drawable.skin_default_keyboard_icon_search).getPixel(0, 0);

        PluginThemeItem.fromPackage(app, OCEAN).applyTheme(app, 0);
        // Starting the input view after applying the theme starts the overlay animation.
        h.ime.onStartInputView(h.info, false);
        assertTrue("overlay plays", hasColour(placer, overlay));
        Key key = h.key('a');
        long now = SystemClock.uptimeMillis();
        // The touch lands at the centre of the key's rectangle.
        float x = key.getX() + key.getWidth() / 2f;
        float y = key.getY() + key.getHeight() / 2f;
        h.keyboardView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue("tap effect plays", hasColour(placer, SPARK));
        h.keyboardView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

        // Both animations last 1000 ms, during which alpha goes from 255 to 0 and x stays at 100,
        // so 2 seconds of looper time lets each finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse("both end", hasColour(placer, SPARK) || hasColour(placer, overlay));
    }

    private static boolean hasColour(View view, int colour) {
        // Renders the whole view, so the drawing layer used by animations is searched for any
        // pixel of the colour.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ImeHost keyboard() throws Exception {
        // Starts the host for a plain text field and shows its window, so the keyboard view has a
        // size to draw.
        ImeHost h = ImeHost.start(InputType.TYPE_CLASS_TEXT, 0);
        h.showWindow();
        return h;
    }

    /** The editor is focused again: the system starts the input view anew. */
    private static void restartInput(ImeHost h) {
        // Calls onStartInputView as the system would, idles the looper for 1 second so posted work
        // runs, then lays out again.
        h.ime.onStartInputView(h.info, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        h.layout();
    }

    private static Bitmap draw(ImeHost h) {
        View view = h.keyboardView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour that covers most of the key's area: its background. */
    private static int background(ImeHost h, Bitmap keyboard, int code) {
        // Counts each colour over the key's pixels. A tie keeps the colour that reached that count
        // first.
        Map<Integer, Integer> counts = new HashMap<>();
        int best = 0;
        for (int[] p : pixels(h, code)) {
            int colour = keyboard.getPixel(p[0], p[1]);
            counts.put(colour, counts.containsKey(colour) ? counts.get(colour) + 1 : 1);
            // best starts at 0, which is not yet a key in counts, so the first pixel's colour
            // always becomes best.
            if (!counts.containsKey(best) || counts.get(colour) > counts.get(best)) {
                best = colour;
            }
        }
        return best;
    }

    /** Whether the key's label (or anything on it) is drawn in the colour. */
    private static boolean hasColour(ImeHost h, Bitmap keyboard, int code, int colour) {
        for (int[] p : pixels(h, code)) {
            if (keyboard.getPixel(p[0], p[1]) == colour) {
                return true;
            }
        }
        return false;
    }

    private static List<int[]> pixels(ImeHost h, int code) {
        // Key coordinates are relative to the keyboard's content area, so the view's left and top
        // padding are added to turn them into bitmap pixels.
        Key key = h.key(code);
        View view = h.keyboardView();
        List<int[]> pixels = new ArrayList<>();
        for (int x = key.getX(); x < key.getX() + key.getWidth(); x++) {
            for (int y = key.getY(); y < key.getY() + key.getHeight(); y++) {
                pixels.add(new int[]{x + view.getPaddingLeft(), y + view.getPaddingTop()});
            }
        }
        return pixels;
    }

    /**
     * Installs a theme plugin package as the store would: an apk (built by aapt, as the app's own
     * resources are) whose skin_ocean_config extends the white preset with its own key background
     * and the meta-data that PluginThemeItem reads.
     */
    private void install(String pkg, int minSupportVersion) throws Exception {
        install(pkg, minSupportVersion, "", "");
    }

    private void install(String pkg, int minSupportVersion, String configAttributes, String keyboardItems, String... raw) throws Exception {
        // The folder gets the package's name, giving each plugin its own manifest, resources and
        // apk.
        File dir = tmp.newFolder(pkg);
        // raw holds pairs: even indexes are file names under res/raw, and odd ones are their
        // contents.
        for (int i = 0; i < raw.length; i += 2) {
            write(new File(dir, "res/raw/" + raw[i]), raw[i + 1]);
        }
        Bitmap spark = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        spark.eraseColor(SPARK);
        new File(dir, "res/drawable").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "res/drawable/ocean_spark.png"))) {
            spark.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        write(new File(dir, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\"><application/></manifest>");
        write(new File(dir, "res/values/colors.xml"), "<resources><color name=\"ocean_key\">#FF00796B</color></resources>");
        write(new File(dir, "res/xml/skin_ocean_config.xml"), "<configuration version=\"1\" theme=\"ocean\" parent=\"white\"" + configAttributes + ">"
                + "<module type=\"keyboard\"><item name=\"key_background\" type=\"color\" value=\"ocean_key\"/>" + keyboardItems + "</module>"
                + "</configuration>");
        File apk = new File(dir, "plugin.apk");
        // aapt packages the manifest and res folder against the framework resources into
        // plugin.apk; aapt and that framework apk must be present on the machine running the test.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit fails the test with aapt's combined output as the message.
        assertEquals(output, 0, aapt.waitFor());

        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The shadow package is pointed at the built apk so its resources can be loaded from
        // there.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("theme_name", "ocean");
        // This meta-data value is the version the remote switch service compares against the
        // host's versionCode.
        info.applicationInfo.metaData.putInt("min_support_version", minSupportVersion);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are created first, so callers can write to nested paths like res/raw or
        // res/xml.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
