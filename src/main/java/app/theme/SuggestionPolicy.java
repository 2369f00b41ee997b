/*
 * Recomputes three static flags from the editor field and the current subtype locale on each
 * update call. The flags record whether the app is a listed messaging app, whether suggestions are
 * enabled, and whether the locale alone allows them. Only suggestionsEnabled can be read from
 * outside, through isSuggestionsEnabled. That method returns false until update has run.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.KeyboardLayoutSet;

/**
 * Decides from the current locale, the editor field and the app whether
 * suggestions are enabled.
 */
public class SuggestionPolicy {

    private static boolean isMessagingApp;
    private static boolean localeAllowsSuggestions;

    private static boolean suggestionsEnabled;

    public static void update(Context context, EditorInfo editorInfo) {
        // If either argument is null, all three flags keep the values from the previous call.
        if (context == null || editorInfo == null) {
            return;
        }
        // The locale tag comes from the current keyboard subtype, not from the editor or the
        // system.
        final String languageLocale = SubtypeManager.getCurrentSubtype().getLocaleTag();

        updateForApp(editorInfo);
        updateForLocale(languageLocale, editorInfo);
        updateLocaleAllowed(languageLocale, editorInfo);
    }

    private static void updateForApp(EditorInfo editorInfo) {
        // Only keyboard modes 0 and 3 can count as a messaging-app match.
        final int keyboardType = KeyboardLayoutSet.Builder.getKeyboardMode(editorInfo);
        String packageName = editorInfo.packageName;
        // Checks if it's a messaging app.
        if (!TextUtils.isEmpty(packageName)
                && (keyboardType == 0
                    || keyboardType == 3)
                && (packageName.equals("com.facebook.katana")
                        || packageName.equals("com.twitter.android")
                        || packageName.equals("com.pinterest")
                        || packageName.equals("com.linkedin.android")
                        || packageName.equals("com.tinder")
                        || packageName.equals("com.Slack")
                        || packageName.equals("com.zhiliaoapp.musically")
                        || packageName.equals("co.vine.android")
                        || packageName.equals("com.snapchat.android")
                        || packageName.equals("com.facebook.orca")
                        || packageName.equals("com.google.android.apps.messaging")
                        || packageName.equals("com.google.android.talk")
                        || packageName.equals("com.skype.raider")
                        || packageName.equals("com.skype.polaris")
                        || packageName.equals("com.whatsapp")
                        || packageName.equals("kik.android") && !EditorInfoChecks.isEmailField(editorInfo))) {
            // Because && binds tighter than ||, the email-field exclusion applies only to
            // kik.android; every other listed package matches whatever the field type.
            isMessagingApp = true;
        } else {
            isMessagingApp = false;
        }
    }

    private static void updateForLocale(String languageLocale, EditorInfo editorInfo) {
        final int keyboardType = KeyboardLayoutSet.Builder.getKeyboardMode(editorInfo);
        // Suggestions are turned off for any keyboard mode other than 0 or 3, for the listed
        // locales, and for URL, email or password fields. Locales match by substring, so a tag
        // such as ru_RU matches "ru".
        if ((keyboardType != 0
                && keyboardType != 3)
                || languageLocale.contains("th")
                || languageLocale.contains("uk")
                || languageLocale.contains("ru")
                || languageLocale.contains("ar")
                || languageLocale.contains("mr_IN")
                || languageLocale.contains("hi")
                || languageLocale.contains("ta_IN")
                || languageLocale.contains("bn_IN")
                || languageLocale.contains("ml_IN")
                || EditorInfoChecks.isUrlField(editorInfo)
                || EditorInfoChecks.isEmailField(editorInfo)
                || EditorInfoChecks.isPasswordField(editorInfo)) {
            suggestionsEnabled = false;
        } else {
            suggestionsEnabled = true;
        }
    }

    private static void updateLocaleAllowed(String languageLocale, EditorInfo editorInfo) {
        // Uses the same locale list as updateForLocale but skips the mode and field checks, so
        // this flag depends on the locale alone; editorInfo is not read.
        if ((languageLocale.contains("th")
                || languageLocale.contains("uk")
                || languageLocale.contains("ru")
                || languageLocale.contains("ar")
                || languageLocale.contains("mr_IN")
                || languageLocale.contains("hi")
                || languageLocale.contains("ta_IN")
                || languageLocale.contains("bn_IN")
                || languageLocale.contains("ml_IN"))) {
            localeAllowsSuggestions = false;
        } else {
            localeAllowsSuggestions = true;
        }
    }

    /**
     * Returns the value set by the last update call, or false if update has never run.
     */
    public static boolean isSuggestionsEnabled() {
        return suggestionsEnabled;
    }
}
