/*
 * Contract for one candidate-bar button: a plain icon, an icon for a theme and colour key, binding
 * to an item view, click handling, and the red-point check from RedPointAvailability.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.simeji.inputview.candidate.CandidateItemView;

/**
 * 候选栏图标提供者接口：定义候选栏中按钮的图标、点击行为、红点状态等。
 */
public interface CandidateIconProvider extends RedPointAvailability {
    Drawable getIcon(Context context);

    Drawable getIcon(SkinTheme skinTheme, Context context, String name);

    void bindIcon(Context context, CandidateItemView itemView, Drawable drawable);

    void handleClick(View view, InputController kbdLayoutHandler);
}
