/*
 * Classifies an editor as an e-mail, URL or password field and picks its enter action, using the
 * class and variation bits of EditorInfo.inputType and the bits of imeOptions. The e-mail and URL
 * checks go through textVariation, which screens out null and non-text editors first. The password
 * check reads the variation itself, because number fields have their own password variation.
 */
package app.theme;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * What kind of field an editor is, read from its EditorInfo.
 */
public class EditorInfoChecks {

    /**
     * Gives -1 for a null editor or a non-text class. -1 equals no masked variation constant, so
     * every text check then answers false.
     */
    private static int textVariation(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return -1;
        }
        int inputType = editorInfo.inputType;
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            return -1;
        }
        return inputType & InputType.TYPE_MASK_VARIATION;
    }

    public static boolean isEmailField(EditorInfo editorInfo) {
        int variation = textVariation(editorInfo);
        return variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
    }

    public static boolean isUrlField(EditorInfo editorInfo) {
        return textVariation(editorInfo) == InputType.TYPE_TEXT_VARIATION_URI;
    }

    public static boolean isPasswordField(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        int inputType = editorInfo.inputType;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        // The variation bits are compared only with the constants of the matching class, so a text
        // variation value never counts for a number field.
        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            case InputType.TYPE_CLASS_NUMBER:
                return variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            default:
                return false;
        }
    }

    /**
     * The editor's action (EditorInfo.IME_ACTION_*), or IME_ACTION_NONE when the editor asks for
     * no action on enter.
     */
    public static int getActionType(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return EditorInfo.IME_ACTION_NONE;
        }
        // The no-enter-action flag is checked first, so it wins over both a custom label and the
        // action bits.
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            return EditorInfo.IME_ACTION_NONE;
        }
        // A custom label gives IME_ACTION_UNSPECIFIED whatever the action bits say.
        if (editorInfo.actionLabel != null) {
            return EditorInfo.IME_ACTION_UNSPECIFIED;
        }
        return editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
    }
}
