package app.theme;

/**
 * Something that can switch the input panel back to its default state.
 */
public interface InputPanel {
    void onStartInputDefault();
}
