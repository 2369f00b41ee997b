/*
 * Static geometry helpers shared by the canvas lists: converting between Rect and RectF, building
 * a rounded-rectangle Path, and computing distances and angles between points. Both rectangle
 * conversions turn null into an empty rectangle instead of returning null.
 */
package app.theme;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 几何工具类
 * @类名 GeometryUtils
 * 
 */
public class GeometryUtils {

    public static RectF toRectF(Rect src) {
        // A null source gives an empty rect, so roundRectPath gets a valid rectangle even for
        // null.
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
            // Casts truncate toward zero, e.g. 2.7 becomes 2 and -2.7 becomes -2.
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
     * Euclidean distance via Math.hypot, which the lists compare with touchSlop.
     */
    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x1 - x2, y1 - y2);
    }

    public static float distance(PointF p0,PointF p1) {
            float difX = p1.x - p0.x;
            float difY = p1.y - p0.y;
            return (float) Math.sqrt(difX * difX + difY * difY);
    }
    /**
     * Angle in degrees, in (-180, 180], of the vector from (x1, y1) to (x0, y0); e.g. (0,0) to
     * (0,1) gives 90.
     */
    public static double angleDegrees(int x1,int y1,int x0,int y0){
    	double radian = Math.atan2(y0-y1, x0-x1);
    	return 180/Math.PI*radian;
    }
    public static double angleDegrees(double x1,double y1,double x0,double y0){
    	// Coordinates are truncated to int before the angle is computed, so fractions are lost.
    	return angleDegrees((int)x1,(int)y1,(int)x0,(int)y0);
    }
}
