package app.theme;

import android.animation.ValueAnimator;

import java.lang.reflect.Method;
import java.util.Random;

/**
 * Parses the numbers of the animation JSON (tap effects and overlay animations). A number may be
 * written plainly or as "random(a,b)"; RandomValue splits the range and asks this class for each
 * bound and for the random draw.
 */
public class ValueParser {
    private static final String RANDOM_PREFIX = "random(";
    private static final Random RANDOM = new Random();

    /**
     * Animator durations are multiplied by the system's animator duration scale, which the
     * developer options can set to 0, and the tap effects would then never show. This sets the
     * process-wide scale back to 1 through the hidden ValueAnimator.setDurationScale.
     */
    public static void enableAnimatorDurations() {
        try {
            Method method = ValueAnimator.class.getMethod("setDurationScale", float.class);
            method.invoke(null, 1f);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean containsRandom(String value) {
        return value != null && value.trim().startsWith(RANDOM_PREFIX);
    }

    /**
     * One bound of "random(a,b)". A bound that is not an integer throws NumberFormatException,
     * as RandomFloat's bounds do.
     */
    public static int parseValue(String value) {
        return Integer.parseInt(value.trim());
    }

    /**
     * A plain integer; a missing ("" from optString) or malformed value gives 0.
     */
    public static int parseSimpleValue(String value) {
        return ParseUtils.parseInt(value, 0);
    }

    /**
     * A plain float; a missing or malformed value gives 0.
     */
    public static float parseFloatSafe(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A random integer in [low, high], both inclusive.
     */
    public static int randomInt(int low, int high) {
        if (high <= low) {
            return low;
        }
        return low + RANDOM.nextInt(high - low + 1);
    }

    /**
     * A random float in [low, high].
     */
    public static float randomFloat(float low, float high) {
        if (high <= low) {
            return low;
        }
        return low + RANDOM.nextFloat() * (high - low);
    }
}
