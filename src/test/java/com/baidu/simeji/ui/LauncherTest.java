/*
 * Checks the launcher's routing. FlashActivity waits, then opens the guide unless the keyboard is
 * both enabled and current, in which case it opens the home screen on the theme store. When
 * permissions are missing it asks for them, and a refusal starts ShieldErrorDialog for a result.
 * setKeyboard, also used by GuideTest, fakes the system state through the InputMethodManager
 * shadow and the secure default-input-method setting.
 */
package com.baidu.simeji.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.simeji.settings.guide.GuidingForUserActivity;
import com.keyboard.lezhuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher routes to the guide or the home screen, behind the permission wall. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * launch grants both permissions, and the wall test expects a request for exactly this many.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Makes this app's keyboard enabled, and current when asked, in the system's settings. */
    public static void setKeyboard(boolean enabled, boolean current) {
        Application app = RuntimeEnvironment.getApplication();
        InputMethodManager imm = app.getSystemService(InputMethodManager.class);
        // The service class here must match the one in the default-input-method value below, so
        // the two settings describe the same keyboard.
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), "com.baidu.simeji.SimejiIME", "Lezhuan", null);
        shadowOf(imm).setEnabledInputMethodInfoList(enabled ? Collections.singletonList(info) : Collections.<InputMethodInfo>emptyList());
        // The value takes the form package/class; when the keyboard is not current, another
        // keyboard's id is stored instead.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                current ? app.getPackageName() + "/com.baidu.simeji.SimejiIME" : "other.keyboard/.Ime");
    }

    private static Intent launch(boolean enabled, boolean current) {
        // Granted first, so the launcher routes straight away and shows no permission wall.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        setKeyboard(enabled, current);
        Activity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(flash);
        // At 1100 ms of fake time nothing has started; 200 ms later the next screen is open and
        // the launcher is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertNull("nothing opens before 1.2 s", shadow.peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertTrue(flash.isFinishing());
        // Takes the started intent off the queue, so each call returns a fresh result.
        return shadow.getNextStartedActivity();
    }

    @Test
    public void routesToTheGuideUnlessTheKeyboardIsEnabledAndCurrent() {
        assertEquals(GuidingForUserActivity.class.getName(), launch(false, false).getComponent().getClassName());
    }

    @Test
    public void routesToTheThemeStoreWhenTheKeyboardIsEnabledAndCurrent() {
        Intent next = launch(true, true);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The home screen opens on the theme-store tab and is told it came from the launcher.
        assertEquals("fragment_tag_theme_store", next.getStringExtra("extra_selected_tab"));
        assertTrue(next.getBooleanExtra("extra_start_from_flash", false));
    }

    @Test
    public void permissionWallHandsBackAfterAGrant() {
        setKeyboard(false, false);
        ActivityController<FlashActivity> flashController = Robolectric.buildActivity(FlashActivity.class).setup();
        FlashActivity flash = flashController.get();
        // The missing permissions were asked for; the user refuses them.
        assertEquals(PERMISSIONS.length, shadowOf(flash).getLastRequestedPermission().requestedPermissions.length);
        // Request code 1 with both permissions denied, which leads to the error dialog being
        // started for a result.
        flash.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult wall = shadowOf(flash).getNextStartedActivityForResult();
        assertEquals(ShieldErrorDialog.class.getName(), wall.intent.getComponent().getClassName());

        ActivityController<ShieldErrorDialog> dialogController = Robolectric.buildActivity(ShieldErrorDialog.class, wall.intent).setup();
        ShieldErrorDialog dialog = dialogController.get();
        dialog.findViewById(R.id.bottom_button).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(dialog).getNextStartedActivity().getAction());
        // Back is ignored, so the user cannot get past the wall without granting.
        dialog.onBackPressed();
        assertTrue("back is swallowed", !dialog.isFinishing());

        // The user grants the permissions in the settings and comes back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Runs the dialog's lifecycle as on a return from the system settings; with the
        // permissions now granted it finishes with result 200.
        dialogController.pause().stop().restart().start().resume();
        assertTrue(dialog.isFinishing());
        assertEquals(200, shadowOf(dialog).getResultCode());

        // Hands the dialog's result back to the launcher, which routes on; the keyboard is
        // disabled, so the guide opens.
        shadowOf(flash).receiveResult(wall.intent, 200, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GuidingForUserActivity.class.getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
    }
}
