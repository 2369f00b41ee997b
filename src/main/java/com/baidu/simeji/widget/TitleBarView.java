/*
 * Title bar row with a back button, a title and a menu text view, all inflated from a layout into
 * this LinearLayout. The constructor reads the title, menu text and menu background from XML
 * attributes. onFinishInflate then finds the child views, applies those values and wires each
 * click to whichever listener is set at click time. The title and menu setters write straight to
 * those child views, so onFinishInflate must have run first, as it does when this view is inflated
 * from XML.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.keyboard.lezhuan.R;


/**
 * title布局
 */
public class TitleBarView extends LinearLayout {

    public interface OnBackClickListener {
        public void onBackClick();
    }

    public interface OnMenuClickListener {
        public void onMenuClick(View v);
    }

    private CharSequence titleText;

    private CharSequence menuText;

    private Drawable menuBackground;

    private OnBackClickListener backListener;

    private OnMenuClickListener menuListener;

    private TextView titleView;

    private ImageView backButton;

    private TextView menuView;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOrientation(HORIZONTAL);
        // Inflating with this view as the root attaches the layout's children directly to it.
        inflate(context, R.layout.title_bar_view, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        // Attribute indexes 0 to 2 fill titleText, menuText and menuBackground; any of them is
        // null when absent.
        titleText = typedArray.getText(0);
        menuText = typedArray.getText(1);
        menuBackground = typedArray.getDrawable(2);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backButton = findViewById(R.id.title_bar_back);
        titleView = findViewById(R.id.title_bar_title);
        menuView = findViewById(R.id.title_bar_menu);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so it can be set or replaced after
                // inflation; with no listener the click does nothing.
                if (backListener != null) {
                    backListener.onBackClick();
                }
            }
        });
        menuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onMenuClick(v);
                }
            }
        });
        titleView.setText(titleText);
        // A missing or empty attribute keeps whatever text the layout itself gives the menu view.
        if (!TextUtils.isEmpty(menuText)) {
            menuView.setText(menuText);
        }
        // Likewise, without an attribute drawable the layout's own background stays.
        if (menuBackground != null) {
            menuView.setBackgroundDrawable(menuBackground);
        }
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.backListener = listener;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.menuListener = listener;
    }

    public void setTitle(int resid) {
        this.titleView.setText(resid);
    }

    public void setTitle(CharSequence text) {
        this.titleView.setText(text);
    }

    public void setMenuText(int resid) {
        this.menuView.setText(resid);
    }

    public void setMenuText(CharSequence text) {
        this.menuView.setText(text);
    }

    public void setMenuDrawable(int resid) {
        this.menuView.setBackgroundResource(resid);
    }

    public void setMenuDrawable(Drawable drawable) {
        this.menuView.setBackgroundDrawable(drawable);
    }
}
