package app.theme;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Layout parameter helpers for the IME window and its views. A view without layout params, or a
 * param already at the value, is left alone.
 */
public final class ViewLayoutHelper {

    private ViewLayoutHelper() {
    }

    public static void setHeight(Window window, int height) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null && params.height != height) {
            params.height = height;
            window.setAttributes(params);
        }
    }

    public static void setHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /** Sets the gravity for a child of a LinearLayout or FrameLayout. */
    public static void setGravity(View view, int gravity) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;
            if (lp.gravity != gravity) {
                lp.gravity = gravity;
                view.setLayoutParams(lp);
            }
        } else if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
            if (lp.gravity != gravity) {
                lp.gravity = gravity;
                view.setLayoutParams(lp);
            }
        }
    }
}
