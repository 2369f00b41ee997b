/*
 * Single-method callback handed a Bitmap; XmlAnimationDrawable passes one to DrawableLoader.
 */
package app.theme;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmap(Bitmap bitmap);
}
