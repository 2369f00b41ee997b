package app.theme;

import android.content.Context;
import android.text.TextUtils;

/**
 * the item of gallery skin list,
 * 
 */
public class GallerySkinItem extends BaseSkinItem {

	public GallerySkinItem(String name, String path) {
		super(name, path);
		// Id and display name are both the skin name. Keys look like "skin_<id>_box".
		skinId = name;
		displayName = skinId;
		boxKey = "skin_" + skinId + "_box";
		iconKey = "skin_" + skinId + "_icon";
		shareKey = "skin_" + skinId + "_share";
	}

	/**
	 * Makes this skin the current theme (type 3, ThemeManager reads it as a FileTheme), in the way
	 * of ThemeOption.apply and PluginThemeItem.applyTheme.
	 */
	public void apply(Context context, int changeThemeSource) {
		String currentThemeId = MultiProcessPrefs.getString(context, "key_current_theme_id", null);
		int currentThemeType = MultiProcessPrefs.getInt(context, "key_current_theme_type", 0);
		if (!TextUtils.equals(name, currentThemeId) || 3 != currentThemeType) {
			MultiProcessPrefs.putInt(context, "key_current_theme_type", 3);
			MultiProcessPrefs.putString(context, "key_current_theme_id", name);
			MultiProcessPrefs.putInt(context, "key_change_theme_source", changeThemeSource);
			MultiProcessPrefs.putBoolean(context, "key_need_change_theme", true);
		}
	}

	@Override
	public void prepare(Context context) {
        // Removes the skin's database row and its folder.
        GallerySkinLoader.deleteSkin(this);
	}
}
