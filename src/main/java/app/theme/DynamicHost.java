/*
 * Theme side of dynamic playback: whether it is on, its drawable, its pause controller.
 */
package app.theme;

import android.graphics.drawable.Drawable;

public interface DynamicHost {
    boolean isDynamicEnabled();

    Drawable getDrawable();

    PauseController getController();
}
