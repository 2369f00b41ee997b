/*
 * Supplies four built-in themes: load builds one ThemeOption per index from parallel arrays and
 * dispatches the list synchronously.
 */
package app.theme;

import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.List;

public class PresetSkinLoader extends DataProvider<List<ThemeBase>> {

    public static final String CLASS_NAME = PresetSkinLoader.class.getName();
    /**
     * The five arrays are parallel; index i of each describes one theme, e.g. index 2 is id
     * "indigo", name "Indigo".
     */
    public static final int[] previewIds = new int[]{
            R.drawable.skin_white_preview,
            R.drawable.skin_black_preview,
            R.drawable.skin_indigo_preview,
            R.drawable.skin_sakura_preview
    };
    public static final int[] boxIds = new int[]{
            R.drawable.skin_white_box,
            R.drawable.skin_black_box,
            R.drawable.skin_indigo_box,
            R.drawable.skin_sakura_box
    };
    public static final int[] backgroundIds = new int[]{
            R.drawable.white_theme_background,
            R.drawable.black_theme_background,
            R.drawable.muticolor_theme_background,
            R.drawable.muticolor2_theme_background
    };
    public static final String[] names = new String[]{"White", "Black", "Indigo", "Sakura"};
    public static final String[] ids = new String[]{"white", "black", "indigo", "sakura"};

    @Override
    public void load() {
        List<ThemeBase> list = new ArrayList<>();
        // The loop length comes from previewIds, so every other array must be at least as long or
        // indexing throws.
        for (int i = 0, len = previewIds.length; i < len; i++) {
            list.add(new ThemeOption(ids[i], previewIds[i], boxIds[i], backgroundIds[i], names[i]));
        }
        dispatch(list);
    }

}
