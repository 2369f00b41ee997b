/*
 * Contract for a pager page: supply its view and react to visibility and scrollbar changes.
 */
package app.theme;

import android.content.Context;
import android.view.View;

public interface Page {
    View getView(Context context, InputController callback);
    void onVisibilityChanged(boolean visible);
    void setScrollbarVisible(boolean visible);
    void setAwakenScrollbars(boolean visible);
}
