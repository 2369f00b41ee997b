package app.theme;

import android.graphics.PointF;

/**
 * 几何工具类
 * @类名 GeometryUtils2
 * 
 */
public class GeometryUtils2 {
	
    public static float distance(PointF p0,PointF p1) {
            float difX = p1.x - p0.x;
            float difY = p1.y - p0.y;
            return (float) Math.sqrt(difX * difX + difY * difY);
    }
    public static double angleDegrees(int x1,int y1,int x0,int y0){
    	// Angle from (x1,y1) toward (x0,y0), from -180 to 180. (0,0) to (1,1) gives 45.
    	double radian = Math.atan2(y0-y1, x0-x1);
    	return 180/Math.PI*radian;
    }
    public static double angleDegrees(double x1,double y1,double x0,double y0){
    	// Coordinates are truncated to int first, so 0.9 counts as 0.
    	return angleDegrees((int)x1,(int)y1,(int)x0,(int)y0);
    }
    
}
