/*
 * Represents a theme in a separately installed package: name is the package name, themeName comes
 * from its theme_name metadata and themeContext is a context for that package. isThemePackage and
 * fromPackage decide and build items from package metadata. applyTheme and isApplied store and
 * compare the id "package:themeName" with theme type 2 in MultiProcessPrefs; prepare starts
 * uninstalling the package and deletes its temp file.
 */
package app.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * represent one theme
 */
public class PluginThemeItem extends ThemeBase {
	private final String themeName;
	private Context themeContext;
	private int minVersion;

	public PluginThemeItem(String pkgName, String preKey, Context context, int minVersion) {
		super(pkgName);
		themeName = preKey;
		themeContext = context;
		this.minVersion = minVersion;
	}

	public static boolean isThemePackage(Context context, String pkg) {
		if (!TextUtils.isEmpty(pkg)) {
			// The "funkeyboard.theme" prefix is accepted without a package lookup; any other
			// package needs non-empty plugin-name metadata, and a missing package falls through to
			// false.
			if (pkg.startsWith("funkeyboard.theme")) {
				return true;
			} else {
				try {
					ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkg,
							PackageManager.GET_META_DATA);
					return appInfo != null && appInfo.metaData != null
							&& !TextUtils.isEmpty(appInfo.metaData.getString("com_input_funnykeyboard_plugin_name"));
				} catch (PackageManager.NameNotFoundException ignored) {
				}
			}
		}
		return false;
	}

	public static PluginThemeItem fromPackage(Context context, String pkg) {
		try {
			Context themeContext = context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
			ApplicationInfo applicationInfo = themeContext.getPackageManager().
					getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			if(applicationInfo != null && applicationInfo.metaData != null) {
				String themeName= applicationInfo.metaData.getString("theme_name");
				// Bundle.getInt returns 0 for an absent key, so a package without
				// min_support_version is compatible with any host.
				int minVersion= applicationInfo.metaData.getInt("min_support_version");
				return new PluginThemeItem(pkg, themeName, themeContext,minVersion);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null when the package cannot be found or has no metadata.
		return null;
	}

	public void applyTheme(Context context, int for_what) {
		if (context != null) {
			// Clears key_skin_apply_<package>, the flag ThemeListLoader copies into setSelected.
			MultiProcessPrefs.putBoolean(context, "key_skin_apply_" + name, false);
			String pkgName = ColonPairUtils.join(name, themeName);
			String oldPkgName = MultiProcessPrefs.getString(context, "key_current_theme_id", null);
			int oldType = MultiProcessPrefs.getInt(context, "key_current_theme_type", 0);
			// Writes only when id or type differs, so re-applying the current theme leaves
			// key_need_change_theme untouched. Example: stored "pkg:Blue" with type 2 and applying
			// the same item writes nothing.
			if (!TextUtils.equals(pkgName, oldPkgName) || 2 != oldType) {
				MultiProcessPrefs.putString(context, "key_current_theme_id", pkgName);
				MultiProcessPrefs.putInt(context, "key_current_theme_type", 2);
				MultiProcessPrefs.putInt(context, "key_change_theme_source", for_what);
				MultiProcessPrefs.putBoolean(context, "key_need_change_theme", true);
			}
		}

	}

	public boolean isApplied(Context context) {
		// Unset preferences read as type 1, so nothing counts as applied until a type-2 theme is
		// stored.
		int themeType = MultiProcessPrefs.getInt(context, "key_current_theme_type", 1);
		if (themeType == 2) {
			String currentTheme = MultiProcessPrefs.getString(context, "key_current_theme_id", "white");
			return ColonPairUtils.join(name, themeName).equals(currentTheme);
		} else {
			return false;
		}
	}

	@Override
	public void prepare(Context context) {
		Uri packageUri = Uri.parse("package:" + name);
		Intent uninstallIntent =
				new Intent(Intent.ACTION_DELETE, packageUri);
		context.startActivity(uninstallIntent);

		File tmpDir = StorageUtil.getStorageFile(context, "tmp");
		// The temp file is named "<package>.<themeName>.tmp" in the tmp storage directory.
		String path = tmpDir + "/" + name + "." + themeName + ".tmp";
		FileSystemUtils.deletePath(path);
	}

	public boolean isCompatible(Context context) {
		// Example: host version code 100 with minVersion 120 gives false.
		int hostVersion = DisplayUtils.getVersionCode(context, context.getPackageName());
		return hostVersion >= minVersion;
	}
}
