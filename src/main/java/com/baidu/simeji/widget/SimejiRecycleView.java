package com.baidu.simeji.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView that the app's layouts name.
 */
public class SimejiRecycleView extends RecyclerView {

    public SimejiRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
