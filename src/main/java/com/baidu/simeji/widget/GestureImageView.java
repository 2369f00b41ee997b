/*
 * ImageView in MATRIX scale type that drags, pinch-zooms and rotates its image by touch. Every
 * touch event goes through updateMatrix, which compares the pointer count with the previous
 * event's. On a change it only records anchor points; otherwise it applies the change since the
 * previous event to the current image matrix. One pointer translates; with more, the first two
 * pointers scale about their midpoint, translate by how far the midpoint moved and rotate by the
 * change in angle.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.theme.GeometryUtils;

public class GestureImageView extends ImageView {

	/**
	 * Null until the first touch event; after that it holds the matrix last set on the image.
	 */
	private Matrix matrix;
	/**
	 * After each event the down points hold that event's positions, so the next delta is measured
	 * from the previous event.
	 */
	private final PointF downPoint1 = new PointF();
	private final PointF lastPoint1 = new PointF();
	private final PointF currPoint1 = new PointF();
	private final PointF downPoint2 = new PointF();
	private final PointF lastPoint2 = new PointF();
	private final PointF currPoint2 = new PointF();
	private final PointF tmpPoint1 = new PointF();
	private final PointF tmpPoint2 = new PointF();

	/**
	 * Angle and distance between the two pointers at the previous two-pointer event.
	 */
	private double startAngle;
	private float startSpread;
	private int pointerCount;

	public GestureImageView(Context context) {
		super(context);
		initScaleType();
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScaleType();
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScaleType();
	}

	private void initScaleType() {
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//把触屏事件转变为矩阵
		updateMatrix(event);
		if (matrix != null) {
			setImageMatrix(matrix);
			invalidate();
		}
		// Every event is consumed, so this view receives the whole gesture.
		return true;
	}

	private void updateMatrix(MotionEvent event) {
		float deltax = 0, deltay = 0;

		double rotationDegrees = 0.0f;

		int newActionMasked = event.getAction();
		boolean isPointerCountChanged = false;

		int newPointerCount = event.getPointerCount();
		if (newPointerCount != pointerCount) {
			isPointerCountChanged = true;
			pointerCount = newPointerCount;
		}

		// ACTION_UP resets the count, so the next touch is treated as a pointer-count change and
		// anchors without jumping.
		if (newActionMasked == MotionEvent.ACTION_UP) {
			pointerCount = 0;
		}

		if (newPointerCount == 1) {
			PointF point1 = new PointF(event.getX(0), event.getY(0));
			// On the first event or after a count change, the translation stays zero and the point
			// only becomes the anchor.
			if (isPointerCountChanged) {
				deltax = 0;
				deltay = 0;
				downPoint1.set(point1);
			} else {
				// Example: previous point (100, 100) and current (110, 95) translate by (10, -5).
				deltax = point1.x - downPoint1.x;
				deltay = point1.y - downPoint1.y;
			}
			lastPoint1.set(downPoint1);
			currPoint1.set(point1);
			downPoint1.set(point1);

			matrix = getImageMatrix();
			// Posting onto the image's current matrix makes the steps add up over the gesture.
			matrix.postTranslate(deltax, deltay);
		} else {
			PointF point1 = new PointF(event.getX(0), event.getY(0));
			PointF point2 = new PointF(event.getX(1), event.getY(1));
			if (isPointerCountChanged) {
				downPoint1.set(point1);
				downPoint2.set(point2);
				// A baseline only, with no movement; scaling and rotation start on the next event.
				startSpread = GeometryUtils.distance(downPoint1, downPoint2);
				startAngle = GeometryUtils.angleDegrees(downPoint1.x, downPoint1.y, downPoint2.x, downPoint2.y);
			} else {
				tmpPoint1.set(point1);
				tmpPoint2.set(point2);
				float distance = GeometryUtils.distance(tmpPoint1, tmpPoint2);
				double angle = GeometryUtils.angleDegrees(tmpPoint1.x, tmpPoint1.y, tmpPoint2.x, tmpPoint2.y);

				// Only the change since the previous event is applied, since the current angle is
				// stored as the new baseline below.
				rotationDegrees = angle - startAngle;
				deltax = 0;
				deltay = 0;

				float lastSpread = startSpread;
				float currSpread = distance;
				lastPoint1.set(downPoint1);
				lastPoint2.set(downPoint2);
				currPoint1.set(point1);
				currPoint2.set(point2);

				deltax += ((currPoint1.x + currPoint2.x) / 2.0f) - ((lastPoint1.x + lastPoint2.x) / 2.0f);
				deltay += ((currPoint1.y + currPoint2.y) / 2.0f) - ((lastPoint1.y + lastPoint2.y) / 2.0f);

				//重心
				PointF cenPoint = new PointF();
				cenPoint.x = (currPoint1.x + currPoint2.x) / 2.0f;
				cenPoint.y = (currPoint1.y + currPoint2.y) / 2.0f;

				// The current positions, spread and angle become the baseline for the next event.
				downPoint1.set(currPoint1);
				downPoint2.set(currPoint2);
				startSpread = currSpread;
				startAngle = angle;

				matrix = getImageMatrix();
				// Example: spread 100 growing to 120 gives 1.2; the order is scale, then
				// translate, then rotate, with scale and rotate about the current midpoint.
				float scale = currSpread / lastSpread;
				matrix.postScale(scale, scale, cenPoint.x, cenPoint.y);
				matrix.postTranslate(deltax, deltay);//xy方向上的位移

				matrix.postRotate((float) rotationDegrees, cenPoint.x, cenPoint.y);
			}
		}
	}

}
