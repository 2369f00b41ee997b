package app.theme;

/**
 * One row of the settings menu: its icon and title resources.
 */
public class SettingItem {
    private final int iconRes;
    private final int titleRes;

    public SettingItem(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitle() {
        return titleRes;
    }
}
