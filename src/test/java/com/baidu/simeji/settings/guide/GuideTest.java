/*
 * Checks both steps of the keyboard guide, using LauncherTest.setKeyboard to fake the system's
 * input method state and advancing the main looper's clock to drive the guide's timed checks. Step
 * one opens the system input method settings, shows an overlay guide and keeps waiting until the
 * keyboard is enabled, then reopens the guide. Step two ends on the home screen once the guide
 * regains focus with this keyboard current.
 */
package com.baidu.simeji.settings.guide;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import com.baidu.simeji.ui.LauncherTest;
import com.baidu.simeji.ui.MainActivity;
import com.keyboard.lezhuan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keyboard guide: step 1 enables the keyboard, step 2 makes it current, then home. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void stepOneOpensTheSystemSettingsAndComesBackWhenEnabled() {
        LauncherTest.setKeyboard(false, false);
        // A resolvable activity is registered for the input method settings intent, so the guide
        // can start it under Robolectric.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "InputMethodSettings";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), settings);
        GuidingForUserActivity guide = Robolectric.buildActivity(GuidingForUserActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(guide);

        guide.findViewById(R.id.guide_step_one_layout).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadow.getNextStartedActivity().getAction());
        // After 300 ms of looper time the overlay guide has been started over the settings.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(EnableKeyboardGuideActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // A further second with the keyboard still disabled starts nothing new.
        assertNull("it waits while the keyboard is not enabled", shadow.getNextStartedActivity());

        LauncherTest.setKeyboard(true, false);
        // Within 250 ms of the keyboard being enabled, the guide activity is started again.
        shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
        assertEquals(GuidingForUserActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepTwoGoesHomeOnceTheKeyboardIsCurrent() {
        LauncherTest.setKeyboard(true, false);
        GuidingForUserActivity guide = Robolectric.buildActivity(GuidingForUserActivity.class).setup().get();
        guide.findViewById(R.id.guide_step_two_layout).performClick();
        // The guide regains focus while the keyboard is enabled but not current, so it stays open.
        guide.onWindowFocusChanged(true);
        assertTrue(!guide.isFinishing());

        // The user picks this keyboard in the system's picker and the guide regains focus.
        LauncherTest.setKeyboard(true, true);
        guide.onWindowFocusChanged(true);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
