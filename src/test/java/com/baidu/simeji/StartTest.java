/*
 * Checks start-up on two paths: the application object with its preference ContentProvider, and
 * the keyboard service that ImeHost brings up for a plain text editor with the done action. The
 * provider test writes through the content URI as another process would. It then reads the value
 * back both through the provider and through MultiProcessPrefs, so both paths must reach one
 * store.
 */
package com.baidu.simeji;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.keyboard.lezhuan.ImeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.theme.InitStateChecker;
import app.theme.MultiProcessPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The process and the keyboard service come up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationStartsAndPreferenceProviderAnswersThroughItsUri() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SimejiApplication);
        assertTrue(InitStateChecker.isInitialized(app));
        // IMEManager holds a static reference to the same Application instance.
        assertSame(app, IMEManager.app);

        // Another process writes and reads through the provider's URI.
        Uri uri = Uri.parse("content://com.keyboard.lezhuan.dprefrenceprovider/string/simeji_multi_preference/key_start_test");
        ContentValues values = new ContentValues();
        values.put("key", "key_start_test");
        values.put("value", "hello");
        app.getContentResolver().update(uri, values, null, null);
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The cursor's value column holds what update wrote.
            assertEquals("hello", cursor.getString(cursor.getColumnIndex("value")));
        }
        // The main process reads the same store.
        assertEquals("hello", MultiProcessPrefs.getString(app, "key_start_test", "none"));
    }

    @Test
    public void keyboardServiceShowsItsInputViewForAnEditor() throws Exception {
        ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
        assertNotNull(host.inputView);
        assertNotNull(host.keyboardView());
        assertEquals(View.VISIBLE, host.keyboardView().getVisibility());
        // A positive size shows that ImeHost has laid the keyboard view out.
        assertTrue(host.keyboardView().getWidth() > 0 && host.keyboardView().getHeight() > 0);
        // The letters layout is shown for a text field.
        assertEquals('q', host.key('q').getCode());
        // -5 is the delete key code, the one TypingTest names DELETE.
        assertNotNull(host.key(-5));
    }
}
