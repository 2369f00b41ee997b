/*
 * Shows one custom centred Toast at a time. Each call cancels the previous toast, inflates a fresh
 * layout with a message and an optional icon, and shows it for the short duration. The static
 * toast field is what cancelToast cancels.
 */
package app.theme;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.SimejiApplication;
import com.keyboard.lezhuan.R;

/**
 * 提供显示Toast信息的便捷方法
 */
public class ToastHelper{
    private static Toast toast;
    private static ImageView iconView;
    private static TextView messageView;

    public static void showMessage(String message) {
        ToastHelper.showMessageWithIcon(SimejiApplication.getInstance(), message, 0);
    }

    public static void showMessageResWithIcon(Context context, int messageRes, int iconRes){
        showMessageWithIcon(context, context.getResources().getString(messageRes), iconRes);
    }

    public static void showMessage(Context context, String message) {
        showMessageWithIcon(context, message, 0);
    }

    public static void showMessageWithIcon(Context context, String message, int iconRes) {
        // A null context shows nothing.
        if(context == null) return ;

        // The toast and its layout use the application context, so the static fields do not keep a
        // passed activity; the icon drawable still loads from the given context.
        Context appContext = context.getApplicationContext();
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        toast = new Toast(appContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = View.inflate(appContext, R.layout.layout_toast, null);
        messageView = view.findViewById(R.id.textView);
        iconView = view.findViewById(R.id.imageView);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);

        // An icon resource of 0 hides the icon.
        if (iconRes == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
        }

        messageView.setText(message);
        toast.show();
    }

    public static void cancelToast(){
        if(toast != null){
            toast.cancel();
        }
    }
}
