package app.theme;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class GeometryUtils {

    /**
     * A null input yields an empty rectangle rather than null.
     */
    public static RectF toRectF(Rect src) {
        RectF target = null;

        if (null != src) {
            target = new RectF(src.left, src.top, src.right, src.bottom);
        } else {
            target = new RectF(0, 0, 0, 0);
        }

        return target;
    }

    public static Rect toRect(RectF src) {

        Rect target = null;

        if (null != src) {
            // Casting truncates toward zero, so fractional edges are dropped.
            target = new Rect((int) src.left, (int) src.top, (int) src.right, (int) src.bottom);
        } else {
            target = new Rect(0, 0, 0, 0);
        }

        return target;
    }

    public static Path roundRectPath(Rect src, int radius) {

        Path path = new Path();
        path.addRoundRect(GeometryUtils.toRectF(src), radius, radius, Path.Direction.CW);

        return path;
    }

    /**
     * Euclidean distance between the two points.
     */
    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x1 - x2, y1 - y2);
    }
}
