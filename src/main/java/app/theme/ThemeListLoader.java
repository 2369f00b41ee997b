/*
 * Lists installed theme plugin packages. InstalledThemeLoader walks the cached package list, keeps
 * packages that pass isThemePackage and that fromPackage can build, and marks each one selected
 * from its key_skin_apply_<package> flag. The constructor registers for package changes and
 * reloads when a theme package is added or removed; replacements are ignored.
 */
package app.theme;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.baidu.simeji.SimejiApplication;
import com.baidu.simeji.ui.theme.PackageChangeReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * load installed theme plugin packages, only used by the loader
 * registry
 * 
 */
public class ThemeListLoader extends DataProvider<List<ThemeBase>>
		implements PackageChangeReceiver.PackageChangeListener {

	public static final String CLASS_NAME = ThemeListLoader.class.getName();

	class InstalledThemeLoader implements DataSource {
		@Override
		public Object get() {
			return loadInstalledThemes();
		}

		public List<ThemeBase> loadInstalledThemes() {
			List<ThemeBase> list = new ArrayList<ThemeBase>();

			List<PackageInfo> packages = InstalledPackages
					.getCachedPackages(SimejiApplication.getInstance().getPackageManager());

			// A null cached list yields an empty result instead of a failure.
			if (packages == null) {
				return list;
			}
			for (PackageInfo p : packages) {
				addThemeIfValid(list, SimejiApplication.getInstance(), p.packageName);
			}
			return list;
		}

		private void addThemeIfValid(List<ThemeBase> list, Context context, String pkg) {
			if (PluginThemeItem.isThemePackage(context, pkg)) {
				PluginThemeItem item = PluginThemeItem.fromPackage(context, pkg);
				if (item != null) {
					item.setSelected(MultiProcessPrefs.getBoolean(context, "key_skin_apply_" + pkg, false));
					// Inserting at index 0 puts later packages first, reversing the cached order.
					list.add(0, item);
				}
			}
		}
	}

	public ThemeListLoader() {
        PackageChangeReceiver.registerListener(this);
        setSource(new InstalledThemeLoader());
	}

	@Override
	public void onPackageAdded(Context context, String name, int uid) {
        if (PluginThemeItem.isThemePackage(context, name))
            load();
    }

	@Override
	public void onPackageRemoved(Context context, String name, int uid) {
		// A removed package can no longer be looked up, so this check passes only for names with
		// the "funkeyboard.theme" prefix.
		if (PluginThemeItem.isThemePackage(context, name))
			load();
	}

	@Override
	public void onPackageReplaced(Context context, String name, int uid) {
	}
}
