/*
 * A toolbar layout that binds a left icon, a title, a text menu and a right icon by ID once
 * inflation finishes. Setters hide each optional piece when given empty input. Setters can only be
 * used after onFinishInflate, because the child fields are null until then.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.keyboard.lezhuan.R;

public class ActionbarView extends RelativeLayout {
    private ImageView icon;
    private TextView title;
    private TextView menu;
    private ImageView rightIcon;

    public ActionbarView(Context context) {
        super(context);
    }

    public ActionbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A field stays null if the inflated layout lacks that ID; of the setters, only
        // setRightIcon checks for this.
        icon = findViewById(R.id.action_bar_icon);
        title = findViewById(R.id.action_bar_title);
        menu = findViewById(R.id.action_bar_menu);
        rightIcon = findViewById(R.id.action_bar_right_icon);
    }

    public TextView getTitleView() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }


    public void setTextColor(int textColor) {
        this.title.setTextColor(textColor);
    }

    public void setIcon(Drawable drawable) {
        // A null drawable hides the icon, so its space collapses instead of leaving a blank gap.
        if (drawable != null) {
            this.icon.setVisibility(VISIBLE);
        } else {
            this.icon.setVisibility(GONE);
        }
        this.icon.setImageDrawable(drawable);
    }

    public void setIconBackground(int iconResid) {
        // The value goes to setBackgroundColor, so it is read as a packed ARGB colour.
        this.icon.setBackgroundColor(iconResid);
    }

    public void setIconClickListener(OnClickListener clickListener) {
        // One listener serves both icons; a handler that needs to tell them apart must check the
        // view it receives.
        this.icon.setOnClickListener(clickListener);
        this.rightIcon.setOnClickListener(clickListener);
    }

    public void setMenuItem(String menuItem) {
        // Null or empty text hides the menu entirely.
        if (TextUtils.isEmpty(menuItem)) {
            this.menu.setVisibility(GONE);
        } else {
            this.menu.setVisibility(VISIBLE);
        }
        this.menu.setText(menuItem);
    }

    public void setMenuClickListener(OnClickListener clickListener) {
        this.menu.setOnClickListener(clickListener);
    }

    public void setMenuEnable(boolean enable){
        menu.setEnabled(enable);
    }

    public void setRightIcon(int resid) {
        if (rightIcon == null) {
            return;
        }
        // A resid of 0 hides the view, and setImageResource(0) also clears the image.
        if (resid != 0) {
            rightIcon.setVisibility(VISIBLE);
        } else {
            rightIcon.setVisibility(GONE);
        }
        this.rightIcon.setImageResource(resid);
    }
}
