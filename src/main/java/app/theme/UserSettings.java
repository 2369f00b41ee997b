package app.theme;

/**
 * The user's keyboard options held in memory (IMEManager.UserInfo.keyboardConfig). The number
 * row follows the "number_row" setting; nothing in the app offers an enlarged or a split
 * keyboard, so those stay off.
 */
public class UserSettings {
    private boolean numberRowEnabled;
    private boolean enlarged;
    private boolean splitEnabled;

    public UserSettings() {
    }

    public void setNumberRowEnabled(boolean enabled) {
        numberRowEnabled = enabled;
    }

    public boolean isEnlarged() {
        return enlarged;
    }

    public boolean isSplitEnabled() {
        return splitEnabled;
    }
}
