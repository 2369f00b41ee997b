/*
 * Turns the button into a press-and-hold repeater: touching down calls onPress at once, and a
 * delayed Handler message then calls onRepeat again and again for as long as the listener returns
 * true. The loop stops when the finger lifts, the gesture is cancelled or the finger slides
 * outside the view, since each of these removes the one pending MSG_REPEAT.
 */
package com.baidu.simeji.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ClipboardButtonClickRepeatView extends ClipboardButtonView {

	public interface OnClickRepeatListener {
		public void onPress(View v);
		public boolean onRepeat(View v);
	}

	private int viewWidth;
	private int viewHeight;
	private float touchX;
	private float touchY;
	
	
	public ClipboardButtonClickRepeatView(Context context) {
		this(context, null, 0);
	}

	public ClipboardButtonClickRepeatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipboardButtonClickRepeatView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

    @SuppressLint("HandlerLeak")
    private Handler repeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPEAT:
                    if (shouldRepeat()) {
                        sendMessageDelayed(Message.obtain(this, MSG_REPEAT), REPEAT_INTERVAL);
                    }
                    break;
            }
        }
    };

    private static final int MSG_REPEAT = 3;
    private static final int REPEAT_INTERVAL = 50; // ~20 repeats per second
    
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	if (listener != null) {
            		listener.onPress(this);
            	}
            	// The size is cached on the first touch down only and then serves as the bounds
            	// for later move events.
            	if (viewWidth == 0) viewWidth = getWidth();
            	if (viewHeight == 0) viewHeight = getHeight();
            	setPressed(true);
                Message msg = repeatHandler.obtainMessage(MSG_REPEAT);
                repeatHandler.sendMessageDelayed(msg, REPEAT_INTERVAL * 8); // 400ms
                // onRepeat also runs once right away, so a press gives onPress, one immediate
                // repeat, and then repeats from the 400 ms mark.
                shouldRepeat();
            	break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                repeatHandler.removeMessages(MSG_REPEAT);
            	break;
            case MotionEvent.ACTION_MOVE:
                touchX = me.getX();
                touchY = me.getY();
                if (touchX < 0 || touchY < 0 || touchX > viewWidth
                        || touchY > viewHeight) {
                	setPressed(false);
                    repeatHandler.removeMessages(MSG_REPEAT);
                }
            	break;
        }
        // Returning true claims the whole gesture, so move, up and cancel events keep arriving
        // here.
        return true;
    }

    private OnClickRepeatListener listener;
    
    private boolean shouldRepeat() {
    	if (listener != null) {
    		return listener.onRepeat(this);
    	}
    	return false;
    }
    
    public void setOnClickRepeatListener(OnClickRepeatListener l) {
    	listener = l;
    }
    
}
