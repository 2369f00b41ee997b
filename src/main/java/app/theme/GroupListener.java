package app.theme;

import android.graphics.drawable.Drawable;

/**
 * {@link AnimatedFrame} 的上级容器的监听器
 */
public interface GroupListener {
    /**
     * 当容器中的 {@link AnimatedFrame} 动画播放结束后进行回调
     *
     * @param child 播放结束的 {@link AnimatedFrame} 实例
     */
    void onChildFinished(final Drawable child);
}
