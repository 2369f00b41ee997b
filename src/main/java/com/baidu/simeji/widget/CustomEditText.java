/*
 * An EditText that tells a listener when the back key is released, catching it before the input
 * method sees it.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class CustomEditText extends EditText {

	private OnBackListener backListener;
	
	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBackListener(OnBackListener listener) {
		backListener = listener;
	}
	
	@Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up is reported, so there is one call per press. Returning false still lets
        // the input method and the view handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && backListener != null) {
        	backListener.onBackPressed(this);
        }
        return false;
    }
	
	public interface OnBackListener {
		public void onBackPressed(TextView view);
	}
	
}
