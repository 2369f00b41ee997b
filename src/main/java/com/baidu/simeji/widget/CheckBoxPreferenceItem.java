/*
 * A checkbox preference drawn as a SwitchButton row that keeps the switch, the row click and the
 * stored value in step. onCreateView reuses one inflated row while it is still referenced.
 * onBindView syncs the switch to isChecked and wires both listeners, and both the row click and
 * the switch lead to setChecked.
 */
package com.baidu.simeji.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.keyboard.lezhuan.R;

import java.lang.ref.WeakReference;

/**
 *条目设置
 */

public class CheckBoxPreferenceItem extends CheckBoxPreference implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = CheckBoxPreferenceItem.class.getName();

    private WeakReference<View> viewRef;


    public CheckBoxPreferenceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckBoxPreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreferenceItem(Context context) {
        super(context);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected View onCreateView(ViewGroup parent) {
        // 复用弱引用缓存的视图，被回收后重新创建
        View view;
        // super is not called. The same view is returned on every call while it stays reachable,
        // so the list can receive the same row instance more than once.
        if(viewRef == null){
            view = LayoutInflater.from(getContext()).inflate(R.layout.pref_item_simeji_checkbox, parent, false);
            viewRef = new WeakReference<>(view);
        }
        else{
            view = viewRef.get();
            if(view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.pref_item_simeji_checkbox, parent, false);
                viewRef = null;
                viewRef = new WeakReference<>(view);
            }
        }
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view != null) {
            SwitchButton mSwitch = view.findViewById(R.id.switch_button);
            mSwitch.setOnCheckedChangeListener(this);
            // Sets the switch state without firing the listener just attached, so binding does not
            // call setChecked again.
            mSwitch.setCheckedImmediatelyNoEvent(isChecked());
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap anywhere on the row flips the stored value; the change notification rebinds the
        // row, which moves the switch to match.
        setChecked(!isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Dragging the switch itself stores the new state directly.
        setChecked(checked);
    }
}
