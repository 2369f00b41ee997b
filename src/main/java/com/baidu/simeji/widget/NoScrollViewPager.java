/*
 * ViewPager whose swipe paging can be switched off with setNoScroll, which is off by default.
 * While it is on, the pager never intercepts touches, so children still get them, and it consumes
 * any touch that reaches it without paging.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

	private boolean noScroll = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (noScroll) {
			// Consumes the event without passing it to ViewPager, so no drag starts.
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (noScroll) {
			// Not intercepting leaves child views in charge of the gesture.
			return false;
		} else {
			return super.onInterceptTouchEvent(event);
		}
	}

}
