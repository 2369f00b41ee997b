/*
 * Loads gallery skins from the local skin content provider, newest first, and maps each row to a
 * GallerySkinItem whose path lies in the gallery directory. A row whose skin directory is missing
 * is not listed; instead its item's prepare deletes the row and any leftover path. checkFetcher
 * chooses that directory from the stored install version code, which is read once and cached in a
 * static.
 */
package app.theme;

import android.database.Cursor;

import com.baidu.simeji.IMEManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GallerySkinLoader extends CursorProvider<List<ThemeBase>> {

	public static final String CLASS_NAME = GallerySkinLoader.class.getName();
	private static int cachedVersionCode = -1;

	class GallerySkinCursorMapper extends MappingSource<Cursor, List<ThemeBase>> {

		public GallerySkinCursorMapper(CursorFetcher source) {
			super(source);
		}

		@Override
		protected List<ThemeBase> transform(Cursor cursor) {
			if(cursor == null)
				return null;

			try {
				List<ThemeBase> eleList = new ArrayList<ThemeBase>();
				// Computed once per load so every item shares the same directory prefix.
				String dirName = checkFetcher() + File.separator;
				// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is
				// skipped and an empty list is returned.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Column 1 holds the skin id, which doubles as the directory name.
					String skinId = cursor.getString(1);
					ThemeBase skin = new GallerySkinItem(skinId, dirName+skinId);
					if (FileSystemUtils.isDir(dirName +skinId)) {
					    eleList.add(skin);
                    } else {
					    skin.prepare(IMEManager.app);
                    }
					cursor.moveToNext();
				}
				return eleList;
			} finally {
				// The finally block closes the cursor whether mapping finishes or throws.
				cursor.close();
			}
		}

	}

	public GallerySkinLoader() {
		super(IMEManager.app, LocalSkinContract.LOCAL_SKIN_URI);
        CursorFetcher fetcher = buildCursorFetcher();

		setSortOrder("time desc");
		setSource(new GallerySkinCursorMapper(fetcher));
	}

	/**
	 * Returns the gallery skin directory; installs with version code 2489 or lower
	 * keep it in the older storage location.
	 */
	public static File checkFetcher() {
		// -1 marks an unread cache; a missing preference reads as 2826, which selects the newer
		// location. Example: 2489 gives getStorageFile, 2490 gives getNamedDir.
		if(cachedVersionCode== -1) {
			cachedVersionCode = MultiProcessPrefs.getInt(IMEManager.app, "key_install_version_code", 2826);
		}
		if(cachedVersionCode<=2489)
			return StorageUtil.getStorageFile(IMEManager.app, "gallery");
		return StorageUtil.getNamedDir(IMEManager.app, "gallery");
	}

	public static void deleteSkin(ThemeBase skin) {
        if (skin == null)
            return;
        IMEManager.app.getContentResolver().delete(LocalSkinContract.LOCAL_SKIN_URI,
                "skinid=?", new String[]{skin.name});
        // The same directory rule as the loader is used, so the deleted path matches the one
        // listed.
        String path = checkFetcher() + "/" + skin.name;
        FileSystemUtils.deletePath(path);
    }

	public boolean observeContentChanges() {
		return true;
	}
}
