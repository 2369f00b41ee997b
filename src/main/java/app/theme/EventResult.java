package app.theme;

/**
 * What an input event changed, for the caller to follow up: whether the keyboard's shift state
 * must be refreshed (now or posted), and whether the suggestions must be updated.
 */
public class EventResult {

    public static final int LAYOUT_NONE = 0;
    /** Refresh the keyboard state at once. */
    public static final int LAYOUT_NOW = 1;
    /** Post a refresh of the keyboard state. */
    public static final int LAYOUT_LATER = 2;

    public final KeyInput event;
    /** The suggestions in effect after the event. */
    public KeyboardCallback suggestedWords;
    private int layoutSwitchState = LAYOUT_NONE;
    private boolean needsSuggestionUpdate;
    private boolean highlight;

    public EventResult(KeyInput event, KeyboardCallback suggestedWords) {
        this.event = event;
        this.suggestedWords = suggestedWords != null ? suggestedWords : KeyboardCallback.EMPTY;
    }

    public int getLayoutSwitchState() {
        return layoutSwitchState;
    }

    /** Keeps the stronger request: now wins over later. */
    public void requestLayoutSwitch(int state) {
        if (state == LAYOUT_NOW || layoutSwitchState == LAYOUT_NONE) {
            layoutSwitchState = state;
        }
    }

    public boolean needsSuggestionUpdate() {
        return needsSuggestionUpdate;
    }

    public void setNeedsSuggestionUpdate(boolean highlight) {
        this.needsSuggestionUpdate = true;
        this.highlight = highlight;
    }

    /** True when the updated suggestions should highlight their first entry. */
    public boolean shouldHighlight() {
        return highlight;
    }
}
