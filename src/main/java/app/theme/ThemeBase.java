/*
 * Base for named themes. Two ThemeBase objects are equal when their names match, two null names
 * included, and each subclass supplies prepare(Context).
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;

/**
 * 主题基类.
 *
 */
public abstract class ThemeBase {
    public final String name;
    protected boolean selected = false;

    public ThemeBase(String name) {
        this.name = name;

    }

    /**
     * 准备主题
     */
    public abstract void prepare(Context context);

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof ThemeBase && TextUtils.equals(((ThemeBase) o).name, this.name);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
