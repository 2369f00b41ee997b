// Stand-in for the ShanYan (Chuanglan) one-key login SDK's custom auth-page widget (com.chuanglan.shanyan_sdk), which is not served.
package com.chuanglan.shanyan_sdk.tool;

import android.content.Context;
import android.view.View;

public class ButtonItem {
    public boolean inTitleBar;
    public View view;
    public boolean finishOnClick;
    public ClickListener listener;

    public interface ClickListener {
        void handleClick(Context context, View view);
    }
}
