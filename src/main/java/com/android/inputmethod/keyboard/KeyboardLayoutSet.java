/*
 * Maps an editor's input type to a keyboard mode, then maps a requested element to a layout XML
 * and builds it with KeyboardBuilder, keeping the result in a map shared by the whole process. The
 * Builder collects the size, the language's alphabet XML and the feature flags, and build() fixes
 * them in a set whose getKeyboard can then be called any number of times. The cache key combines
 * the XML, element, size, mode, IME action and flag string, so a change in any of them builds a
 * separate keyboard. A cached keyboard is also rebuilt when KeyboardState.isSameInput rejects its
 * editor against this set's editor. The map stays filled until clearKeyboardCache empties it.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.keyboard.lezhuan.R;

import java.util.HashMap;

import app.theme.InputLanguage;
import app.theme.KeyboardBuilder;
import app.theme.KeyboardLayout;
import app.theme.KeyboardParams;
import app.theme.KeyboardState;
import app.theme.SubtypeManager;

/**
 * The keyboards for one editor and language: the alphabet (plain and shifted), the two symbol
 * pages, and the phone and number pads that number fields get instead of the alphabet. Built
 * keyboards are kept until the theme changes.
 */
public class KeyboardLayoutSet {
    /**
     * Static, so all sets share it; each read, write and clear synchronizes on the map itself.
     */
    private static final HashMap<String, KeyboardLayout> cache = new HashMap<>();

    private final Context context;
    private final EditorInfo editorInfo;
    private final int mode;
    private final int width;
    private final int height;
    private final int alphabetXml;
    private final String variant;
    private final boolean numberRow;

    private KeyboardLayoutSet(Builder builder) {
        context = builder.context;
        editorInfo = builder.editorInfo;
        // Derived once from the editor's input type; getKeyboard uses it to send alphabet requests
        // to the phone or number pad.
        mode = Builder.getKeyboardMode(builder.editorInfo);
        width = builder.width;
        height = builder.height;
        alphabetXml = builder.alphabetXml;
        // The flags are used here only as part of the cache key; for example voice on, split off,
        // switch key on and number row off give "true,false,true,false".
        variant = builder.voiceKeyEnabled + "," + builder.splitEnabled + "," + builder.languageSwitchKeyEnabled
                + "," + builder.numberRow;
        numberRow = builder.numberRow;
    }

    /** Drops the built keyboards (their keys carry the theme). */
    public static void clearKeyboardCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    /** The keyboard for an element (KeyboardState.ELEMENT_*); 0 is the alphabet. */
    public KeyboardLayout getKeyboard(int elementId) {
        int element = elementId;
        // Only element ids below ELEMENT_SYMBOLS are redirected, so the symbol pages stay as
        // requested even in number and phone fields.
        if (elementId < KeyboardState.ELEMENT_SYMBOLS) {
            if (mode == KeyboardState.MODE_PHONE) {
                element = KeyboardState.ELEMENT_PHONE;
            } else if (mode == KeyboardState.MODE_NUMBER || mode == KeyboardState.MODE_DATE
                    || mode == KeyboardState.MODE_TIME || mode == KeyboardState.MODE_DATETIME) {
                // Date, time and date-time fields share the number pad with plain number fields.
                element = KeyboardState.ELEMENT_NUMBER;
            }
        }
        final int xmlId;
        switch (element) {
            case KeyboardState.ELEMENT_SYMBOLS:
                xmlId = R.xml.kbd_symbols;
                break;
            case KeyboardState.ELEMENT_SYMBOLS_SHIFTED:
                xmlId = R.xml.kbd_symbols_shift;
                break;
            case KeyboardState.ELEMENT_PHONE:
                xmlId = R.xml.kbd_phone;
                break;
            case KeyboardState.ELEMENT_NUMBER:
                xmlId = R.xml.kbd_number;
                break;
            // Every other element id loads the language's alphabet XML chosen by the Builder.
            default:
                xmlId = alphabetXml;
                break;
        }
        KeyboardState id = new KeyboardState(width, height, mode, element, editorInfo);
        // A keyboard built for 1080x720 and one for 1080x600 get different keys and so separate
        // cache entries.
        String key = xmlId + ":" + element + ":" + width + "x" + height + ":" + mode + ":" + id.imeAction()
                + ":" + variant;
        synchronized (cache) {
            KeyboardLayout keyboard = cache.get(key);
            // Built when absent or when isSameInput rejects the editor the cached one was built
            // for; the new keyboard replaces the old entry.
            if (keyboard == null || !KeyboardState.isSameInput(keyboard.keyboardId.editorInfo, editorInfo)) {
                keyboard = new KeyboardBuilder<>(context, new KeyboardParams())
                        .setNumberRowEnabled(numberRow && xmlId == alphabetXml).load(xmlId, id).build();
                cache.put(key, keyboard);
            }
            return keyboard;
        }
    }

    /** Builder of a KeyboardLayoutSet. */
    public static class Builder {
        private final Context context;
        private final EditorInfo editorInfo;
        private int width;
        private int height;
        private int alphabetXml = R.xml.kbd_qwerty;
        private boolean voiceKeyEnabled;
        private boolean splitEnabled;
        private boolean languageSwitchKeyEnabled;
        private boolean numberRow;

        public Builder(Context context, EditorInfo editorInfo) {
            this.context = context;
            // A null editor becomes an empty EditorInfo, whose input type 0 matches no class in
            // getKeyboardMode and so gives MODE_TEXT.
            this.editorInfo = editorInfo != null ? editorInfo : new EditorInfo();
        }

        /** Keyboard width and height in pixels. */
        public Builder setKeyboardSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** The language: its layout (res/xml/kbd_LAYOUT) is the alphabet; QWERTY when there is none. */
        public Builder setLanguage(InputLanguage language) {
            // The layout name is lowercased and prefixed, so "AZERTY" is looked up as kbd_azerty;
            // getIdentifier returns 0 when no such XML exists.
            String layout = language != null ? SubtypeManager.getKeyboardLayout(language) : null;
            int xmlId = 0;
            if (layout != null) {
                xmlId = context.getResources().getIdentifier("kbd_" + layout.toLowerCase(), "xml",
                        context.getPackageName());
            }
            // Both no language and an unknown layout fall back to QWERTY.
            alphabetXml = xmlId != 0 ? xmlId : R.xml.kbd_qwerty;
            return this;
        }

        /** Voice input key shown. */
        public Builder setVoiceKeyEnabled(boolean enabled) {
            voiceKeyEnabled = enabled;
            return this;
        }

        /** Split layout chosen by the user. */
        public Builder setSplitEnabled(boolean split) {
            splitEnabled = split;
            return this;
        }

        /** Language switch key shown (more than one language enabled). */
        public Builder setLanguageSwitchKeyEnabled(boolean hasMultipleSubtypes) {
            languageSwitchKeyEnabled = hasMultipleSubtypes;
            return this;
        }

        /** The number row above the letters (the "number_row" setting). */
        public Builder setNumberRowEnabled(boolean numberRow) {
            this.numberRow = numberRow;
            return this;
        }

        public KeyboardLayoutSet build() {
            return new KeyboardLayoutSet(this);
        }

        /** The keyboard mode (KeyboardState.MODE_*) for the editor's input type. */
        public static int getKeyboardMode(EditorInfo editorInfo) {
            // Not reached through the Builder, which replaces a null editor, but keeps direct
            // callers on the text layout.
            if (editorInfo == null) {
                return KeyboardState.MODE_TEXT;
            }
            final int inputType = editorInfo.inputType;
            // The class bits choose the branch and the variation bits refine it within that class.
            final int variation = inputType & InputType.TYPE_MASK_VARIATION;
            switch (inputType & InputType.TYPE_MASK_CLASS) {
                case InputType.TYPE_CLASS_NUMBER:
                    return KeyboardState.MODE_NUMBER;
                case InputType.TYPE_CLASS_DATETIME:
                    switch (variation) {
                        case InputType.TYPE_DATETIME_VARIATION_DATE:
                            return KeyboardState.MODE_DATE;
                        case InputType.TYPE_DATETIME_VARIATION_TIME:
                            return KeyboardState.MODE_TIME;
                        default:
                            // Any other date-time variation, including the normal one, gets the
                            // combined mode.
                            return KeyboardState.MODE_DATETIME;
                    }
                case InputType.TYPE_CLASS_PHONE:
                    return KeyboardState.MODE_PHONE;
                case InputType.TYPE_CLASS_TEXT:
                    // Both email variations share one mode.
                    if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                        return KeyboardState.MODE_EMAIL;
                    } else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                        return KeyboardState.MODE_URL;
                    } else if (variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
                        return KeyboardState.MODE_IM;
                    }
                    return KeyboardState.MODE_TEXT;
                // Any class not listed, such as TYPE_NULL, is typed as text.
                default:
                    return KeyboardState.MODE_TEXT;
            }
        }
    }
}
