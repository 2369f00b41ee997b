/*
 * Image view whose red point follows RedPointManager for one key. setKey stores the key and at
 * once turns the point on or off from isRedPointAvailable, which reports false while the key is
 * null.
 */
package com.baidu.simeji.inputview.redpoint;

import android.content.Context;
import android.util.AttributeSet;

import app.theme.RedPointAvailability;
import app.theme.RedPointManager;

public class RedPointCandidateView extends RedPointImageView implements RedPointAvailability {
    private String key;

    public RedPointCandidateView(Context context) {
        this(context, null);
    }

    public RedPointCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isRedPointAvailable(Context context) {
        if (key != null) {
            return RedPointManager.getInstance().isRedPointShown(context, key);
        }
        return false;
    }

    public String getKey() {
        return key;
    }

    /**
     * The manager is asked only here, so a later change in RedPointManager shows only after setKey
     * is called again.
     */
    public void setKey(String key) {
        this.key = key;
        setRedPointEnabled(isRedPointAvailable(getContext()));
    }
}
