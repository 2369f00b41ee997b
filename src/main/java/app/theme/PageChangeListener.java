/*
 * Adds nothing to ViewPager.OnPageChangeListener; implementers supply its callbacks.
 */
package app.theme;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
