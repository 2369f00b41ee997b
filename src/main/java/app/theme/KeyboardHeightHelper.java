/*
 * Computes and caches the keyboard's height, top padding and screen width in static fields, and
 * saves user-chosen input heights for portrait and landscape. Two dirty flags drive lazy
 * recomputation. The size limits and saved heights load once, while padding, body height, total
 * height and scale are recomputed after markDirty. setInputHeight and resetInputHeight both call
 * markDirty after saving. Every dimension getter calls refresh first, so reads after markDirty see
 * new values.
 */
package app.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.baidu.simeji.IMEManager;

public class KeyboardHeightHelper {

    /**
     * Breakpoints for getWidthBucket; getSizeKey and buildSizeKey put the chosen one into their
     * key.
     */
    private static final int[] SCREEN_WIDTH_BREAKPOINTS = {480, 540, 720, 1080};
    private static final int[] FIXED_OFFSET_VALUES = {230, 256, 192, 40};
    private static final float[] HEIGHT_RATIOS = {0.400f, 0.470833f, 0.335416f, 0.059375f};

    /**
     * dimensionsDirty is raised by markDirty. heightsDirty starts true and is only ever cleared,
     * so the limits and saved heights load once.
     */
    private static boolean dimensionsDirty = true;
    private static boolean heightsDirty = true;

    private static int screenWidthPixels = 0;
    private static int totalHeight = 0;
    private static float heightScale = 0f;
    private static int topPadding = 0;
    private static int bodyHeight = 0;

    private static int basePortraitHeight;
    private static int maxPortraitHeight;
    private static int minPortraitHeight;
    private static int portraitInputHeight;
    private static int baseLandscapeHeight;
    private static int maxLandscapeHeight;
    private static int minLandscapeHeight;
    private static int landscapeInputHeight;

    public static void markDirty() {
        dimensionsDirty = true;
    }

    private static void refresh(Context context) {
        computeHeights(context, context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Each block uses double-checked locking: the outer test skips the lock once the work is done,
     * and the inner test stops a second thread from repeating it.
     */
    private static void computeHeights(Context context, boolean isLandscape) {
        if (heightsDirty) {
            synchronized (KeyboardHeightHelper.class) {
                if (heightsDirty) {
                    heightsDirty = false;
                    // Limits are fractions of the screen width in portrait, or the height in
                    // landscape, at the first call. For example, a base size of 1080 gives a
                    // portrait base of (int)(1080*0.721111) = 778, a maximum of 902 and a minimum
                    // of 642.
                    int baseSize = isLandscape ? DisplayUtil.getScreenHeight() : DisplayUtil.getScreenWidth();
                    basePortraitHeight = (int) ((float) baseSize * 0.721111f);
                    maxPortraitHeight = (int) ((float) baseSize * 0.836111f);
                    minPortraitHeight = (int) ((float) baseSize * 0.595370f);
                    baseLandscapeHeight = (int) ((float) baseSize * 0.711111f);
                    maxLandscapeHeight = (int) ((float) baseSize * 0.711111f);
                    minLandscapeHeight = (int) ((float) baseSize * 0.533333f);
                    // Saved heights fall back to the base heights when nothing is stored.
                    portraitInputHeight = MultiProcessPrefs.getInt(context, "key_keyboard_input_height_portrait", basePortraitHeight);
                    landscapeInputHeight = MultiProcessPrefs.getInt(context, "key_keyboard_input_height_landscape", baseLandscapeHeight);
                }
            }
        }

        if (dimensionsDirty) {
            synchronized (KeyboardHeightHelper.class) {
                if (dimensionsDirty) {
                    dimensionsDirty = false;
                    // Top padding is a fixed fraction of the same base size, e.g.
                    // (int)(1080*0.105555) = 113 in portrait. Body height is the saved input
                    // height minus the padding, so totalHeight equals the saved height again.
                    // heightScale compares that total with the base: a saved portrait height of
                    // 856 over a base of 778 gives about 1.10.
                    int sizeRef = isLandscape ? DisplayUtil.getScreenHeight() : DisplayUtil.getScreenWidth();
                    Resources res = context.getResources();
                    screenWidthPixels = res.getDisplayMetrics().widthPixels;
                    if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        topPadding = (int) ((float) sizeRef * 0.105555f);
                        bodyHeight = portraitInputHeight - topPadding;
                    } else {
                        topPadding = (int) ((float) sizeRef * 0.111111f);
                        bodyHeight = landscapeInputHeight - topPadding;
                    }
                    totalHeight = bodyHeight + topPadding;
                    if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        heightScale = (1.0f * (float) totalHeight) / (float) basePortraitHeight;
                    } else {
                        heightScale = (1.0f * (float) totalHeight) / (float) baseLandscapeHeight;
                    }
                }
            }
        }
    }

    /**
     * With the enlarged option on, the body part of the requested height is divided by 1.1 first,
     * undoing the 1.1 factor that getBodyHeight applies. For example, 900 with padding 113 gives
     * (int)(787/1.1)+113 = 715+113 = 828. The result is clamped to the current orientation's
     * limits, then both heights are saved and markDirty is called.
     */
    public static void setInputHeight(Context context, int height) {
        int delta = height;
        if (IMEManager.instance.getUser().keyboardConfig.isEnlarged()) {
            delta = ((int) ((float) (delta - getTopPadding(context)) / 1.1f)) + getTopPadding(context);
        }
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (delta > maxPortraitHeight) {
                delta = maxPortraitHeight;
            } else if (delta < minPortraitHeight) {
                delta = minPortraitHeight;
            }
            // The other orientation is scaled by the same ratio against its old value, then
            // clamped to its own limits. For example, portrait going from 778 to 856 is a ratio of
            // about 1.10, which turns a landscape height of 700 into 770.
            float ratio = (float) delta / (float) portraitInputHeight;
            portraitInputHeight = delta;
            int landscapeDelta = (int) (ratio * (float) landscapeInputHeight);
            if (landscapeDelta > maxLandscapeHeight) {
                landscapeDelta = maxLandscapeHeight;
            } else if (landscapeDelta < minLandscapeHeight) {
                landscapeDelta = minLandscapeHeight;
            }
            landscapeInputHeight = landscapeDelta;
        } else {
            if (delta > maxLandscapeHeight) {
                delta = maxLandscapeHeight;
            } else if (delta < minLandscapeHeight) {
                delta = minLandscapeHeight;
            }
            float ratio = (float) delta / (float) landscapeInputHeight;
            landscapeInputHeight = delta;
            int portraitDelta = (int) (ratio * (float) portraitInputHeight);
            if (portraitDelta > maxPortraitHeight) {
                portraitDelta = maxPortraitHeight;
            } else if (portraitDelta < minPortraitHeight) {
                portraitDelta = minPortraitHeight;
            }
            portraitInputHeight = portraitDelta;
        }
        MultiProcessPrefs.putInt(context, "key_keyboard_input_height_portrait", portraitInputHeight);
        MultiProcessPrefs.putInt(context, "key_keyboard_input_height_landscape", landscapeInputHeight);
        markDirty();
    }

    /**
     * Restores both heights to the base values and saves them through the application context, not
     * a caller's context.
     */
    public static void resetInputHeight() {
        int portrait = basePortraitHeight;
        portraitInputHeight = portrait;
        landscapeInputHeight = baseLandscapeHeight;
        MultiProcessPrefs.putInt(IMEManager.app, "key_keyboard_input_height_portrait", portrait);
        MultiProcessPrefs.putInt(IMEManager.app, "key_keyboard_input_height_landscape", landscapeInputHeight);
        markDirty();
    }

    public static int getScreenWidth(Context context) {
        refresh(context);
        return screenWidthPixels;
    }

    /**
     * With the enlarged option, the total is the enlarged body plus the padding. For example, a
     * body of 665 and padding of 113 give (int)(1.1*665)+113 = 731+113 = 844. Otherwise the cached
     * total is returned.
     */
    public static int getTotalHeight(Context context) {
        refresh(context);
        return IMEManager.instance.getUser().keyboardConfig.isEnlarged() ? getBodyHeight(context) + getTopPadding(context) : totalHeight;
    }

    public static int getBodyHeight(Context context) {
        refresh(context);
        return IMEManager.instance.getUser().keyboardConfig.isEnlarged() ? (int) (1.1f * (float) bodyHeight) : bodyHeight;
    }

    /**
     * Same as getBodyHeight, but the enlarged choice is passed in instead of read from the user
     * config.
     */
    public static int getBodyHeightFor(Context context, boolean enlarged) {
        refresh(context);
        return enlarged ? (int) (1.1f * (float) bodyHeight) : bodyHeight;
    }

    public static int getTopPadding(Context context) {
        refresh(context);
        return topPadding;
    }

    public static String getSizeKey(Context context) {
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return buildSizeKey(context, isLandscape);
    }

    /**
     * For example, landscape on a display whose shorter side is 720 falls in bucket 3 and gives
     * "_land_1080".
     */
    public static String buildSizeKey(Context context, boolean isLandscape) {
        int level = getWidthBucket(context);
        StringBuilder sb = new StringBuilder();
        sb.append(isLandscape ? "_land_" : "_port_").append(SCREEN_WIDTH_BREAKPOINTS[level]);
        return sb.toString();
    }

    public static String getOrientationSuffix(Context context) {
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return isLandscape ? "_land" : "_port";
    }

    /**
     * Uses the shorter display side, so the result does not depend on orientation. It picks the
     * first breakpoint above that side: 479 gives 0, 480 gives 1, and anything 1080 or wider stays
     * at the last index, 3.
     */
    public static int getWidthBucket(Context context) {
        Resources res = context.getResources();
        int minDimen = Math.min(res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().heightPixels);
        int index = SCREEN_WIDTH_BREAKPOINTS.length - 1;
        for (int i = 0; i < SCREEN_WIDTH_BREAKPOINTS.length; i++) {
            if (minDimen < SCREEN_WIDTH_BREAKPOINTS[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

}
