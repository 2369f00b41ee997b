package app.theme;

/**
 * Told when text was put into the editor (onInput) or the text around the cursor changed without
 * a key press (onUpdate), so it can refresh what depends on the editor's text.
 */
public interface InputEventListener {
    void onInput();

    void onUpdate();
}
