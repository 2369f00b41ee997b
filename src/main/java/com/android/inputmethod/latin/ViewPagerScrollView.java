/*
 * ScrollView that lets its children take horizontal drags and keeps vertical drags for itself. On
 * touch down it records the start point. On each move it compares horizontal and vertical travel
 * against twice the system touch slop. If vertical travel wins, ScrollView decides whether to
 * intercept. If horizontal travel wins, a flag latches for the rest of the gesture and the view
 * never intercepts. Up and cancel clear the flag and the start point.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class ViewPagerScrollView extends ScrollView {
    private int touchSlop;
    private int startY;
    private int startX;
    private boolean horizontalIntercept = false;

    public ViewPagerScrollView(Context context) {
        super(context);
        initTouchSlop();
    }

    public ViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public ViewPagerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }

    private void initTouchSlop(){
        // << 1 doubles the system slop, so a slop of 8 px becomes 16 px. A drag must move farther
        // before either direction wins.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() << 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try{
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = (int) ev.getX();
                    startY = (int) ev.getY();
                    horizontalIntercept = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(!horizontalIntercept){
                        // Example with a slop of 16: moving 20 px across and 5 px down latches
                        // horizontal. Moving 5 across and 20 down hands off to ScrollView. With
                        // equal travel, or travel under the slop, neither direction wins yet.
                        int offsetX = (int) Math.abs(ev.getX() - startX);
                        int offsetY = (int) Math.abs(ev.getY() - startY);
                        if(offsetY > offsetX && offsetY > touchSlop){
                            return super.onInterceptTouchEvent(ev);
                        }else if(offsetX > offsetY && offsetX > touchSlop){
                            horizontalIntercept = true;
                            return false;
                        }
                    }else{
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    horizontalIntercept = false;
                    startX = 0;
                    startY = 0;
                    break;

            }
            // Let the ScrollView track the gesture without intercepting it
            super.onInterceptTouchEvent(ev);
        }catch (Exception e){
           e.printStackTrace();
        }
        // This point is reached for down, up, cancel, undecided moves and any caught exception. So
        // only the vertical branch can ever intercept.
        return false;
    }

}
