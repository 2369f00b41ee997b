package app.theme;

import android.content.Context;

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

	@Override
	public void prepare(Context context) {
        // Removes the skin's database row and its folder.
        GallerySkinLoader.deleteSkin(this);
	}
}
