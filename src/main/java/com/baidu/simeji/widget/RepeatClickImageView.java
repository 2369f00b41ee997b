package com.baidu.simeji.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Calls onRepeat once on press, again after 400 ms, then every 50 ms while held. This stops when
 * the listener returns false, the touch ends, or the finger leaves the view.
 */
public class RepeatClickImageView extends ImageView {
    private static final int MSG_REPEAT = 3;

    @SuppressLint("HandlerLeak")
    private Handler repeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REPEAT) {
                if (performRepeat()) {
                    // Repeating continues only while the listener returns true. A false result or
                    // no listener ends the chain.
                    sendMessageDelayed(Message.obtain(this, MSG_REPEAT), 50);
                }
            }
        }

    };

    public RepeatClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The size is captured on the first press only and reused for later bounds checks,
                // so a later resize is not picked up.
                if (viewWidth == 0)
                    viewWidth = getWidth();
                if (viewHeight == 0)
                    viewHeight = getHeight();
                repeating = true;

                if (repeatListener != null)
                    repeatListener.onRepeatStart(this);
                // The delayed message is queued before the immediate call. Because of this, a
                // false result from the first onRepeat does not cancel the 400 ms repeat.
                Message msg = repeatHandler.obtainMessage(MSG_REPEAT);
                repeatHandler.sendMessageDelayed(msg, 400);
                performRepeat();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touchX = event.getX();
                touchY = event.getY();
                // Leaving the bounds ends repeating. Moving back inside does not restart it.
                if (repeating && (touchX < 0 || touchY < 0 || touchX > viewWidth || touchY > viewHeight)) {
                    repeating = false;
                    if (repeatListener != null)
                        repeatListener.onRepeatEnd(this);
                    repeatHandler.removeMessages(MSG_REPEAT);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (repeating && repeatListener != null)
                    repeatListener.onRepeatEnd(this);
                repeating = false;
                repeatHandler.removeMessages(MSG_REPEAT);
                break;
            }
            default:
                break;
        }

        // Every event is consumed so the rest of the gesture keeps arriving. Ordinary click
        // handling is never reached.
        return true;
    }

    private boolean performRepeat() {
        return repeatListener != null ? repeatListener.onRepeat(this) : false;
    }

    private OnRepeatClickListener repeatListener;
    private boolean repeating;
    private int viewHeight;
    private int viewWidth;
    private float touchX;
    private float touchY;

    /**
     * Interface definition for a callback to be invoked when the view was clicked and held.
     */
    public interface OnRepeatClickListener {

        /**
         * Called on press and then repeatedly while the view is held
         *
         * @param v The view being held.
         * @return Return true to keep repeating.
         */
        public boolean onRepeat(View v);

        /**
         * this method is called when repeatedly onclick is started.
         *
         * @param v The view has occured repeating clicks.
         */
        public void onRepeatStart(View v);

        /**
         * this method is called when repeatedly onclick is end.
         *
         * @param v The view has occured repeating clicks.
         */
        public void onRepeatEnd(View v);
    }

    public void setOnClickRepeatListener(OnRepeatClickListener l) {
        repeatListener = l;
    }
}
