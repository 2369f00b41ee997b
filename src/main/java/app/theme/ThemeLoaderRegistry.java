package app.theme;

/**
 * load all theme list, compose three sub theme loader
 * 
 */
public class ThemeLoaderRegistry extends CompositeProvider {

	public ThemeLoaderRegistry() {
		// Children keyed by class name: presets, installed plugin themes and gallery skins.
		addChild(PresetSkinLoader.CLASS_NAME, new PresetSkinLoader());
		addChild(ThemeListLoader.CLASS_NAME, new ThemeListLoader());
		addChild(GallerySkinLoader.CLASS_NAME, new GallerySkinLoader());
	}

}
