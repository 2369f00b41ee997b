package app.theme;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.simeji.IMEManager;
import com.keyboard.lezhuan.R;

/**
 * Which theme the keyboard views are built for: the Android style of the themed context and the
 * skin (type and id) chosen in the preferences. Two configs are equal when the keyboard built for
 * one can be reused for the other.
 */
public class ThemeConfig {

    public final int themeResId;
    public final int themeType;
    public final String themeId;

    public ThemeConfig(int themeResId, int themeType, String themeId) {
        this.themeResId = themeResId;
        this.themeType = themeType;
        this.themeId = themeId;
    }

    /** The config for the skin currently chosen (type 1 "white" when none was chosen). */
    public static ThemeConfig getCurrent() {
        Context context = IMEManager.app;
        int type = 1;
        String id = "white";
        if (context != null) {
            type = MultiProcessPrefs.getInt(context, "key_current_theme_type", 1);
            id = MultiProcessPrefs.getString(context, "key_current_theme_id", "white");
        }
        return new ThemeConfig(R.style.InputViewTheme, type, id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ThemeConfig)) {
            return false;
        }
        ThemeConfig that = (ThemeConfig) o;
        return themeResId == that.themeResId && themeType == that.themeType
                && TextUtils.equals(themeId, that.themeId);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * themeResId + themeType) + (themeId != null ? themeId.hashCode() : 0);
    }
}
