/*
 * Skin entry base holding display name, resource key strings, skin id and path.
 */
package app.theme;

public abstract class BaseSkinItem extends ThemeBase {
	protected String displayName;
	protected String boxKey;
	protected String iconKey;
	protected String path;
	protected String skinId;
	protected String shareKey;
	public BaseSkinItem(String s, String path){
		super(s);
		this.path = path;
	}
}
