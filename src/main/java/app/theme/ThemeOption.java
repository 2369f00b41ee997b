/*
 * A theme option with order, flag and level values and a theme id; apply records it as the current
 * theme in multi-process preferences.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;

/**
 * 主题选项
 *
 */
public class ThemeOption extends ThemeBase {
    public final int order;
    public final int flag;
    public final int level;

    private final String themeId;

    public ThemeOption(String name, int order, int flag, int level, String themeId) {
        super(name);
        this.order = order;
        this.flag = flag;
        this.level = level;
        this.themeId = themeId;
    }

    @Override
    public void prepare(Context context) {
    }

    /**
     * Writes nothing when the stored id already equals name and the stored type is 1. Otherwise it
     * stores type 1, this name as the id, the change source, and a need-change flag of true.
     */
    public void apply(Context context, int changeThemeSource) {

        // 需要判断一下, 如果当前主题和要设置的主题一致, 就不需要更换主题了
        String currentThemeId = MultiProcessPrefs.getString(context, "key_current_theme_id", null);
        int currentThemeType = MultiProcessPrefs.getInt(context, "key_current_theme_type", 0);
        if (!TextUtils.equals(this.name, currentThemeId) || 1 != currentThemeType) {
            MultiProcessPrefs.putInt(context, "key_current_theme_type", 1);
            MultiProcessPrefs.putString(context, "key_current_theme_id", name);
            // 切换时机
            MultiProcessPrefs.putInt(context, "key_change_theme_source", changeThemeSource);
            MultiProcessPrefs.putBoolean(context, "key_need_change_theme", true);
        }
    }
}
