/*
 * A scroll view whose single child can be dragged past the bottom edge and springs back on
 * release. onLayout records the child's resting bounds. dispatchTouchEvent shifts the child by
 * half the finger's travel once the content is scrolled to its end, and resetPosition animates it
 * back home. The fields atTop, atBottom, downY and moved carry the gesture state from one touch
 * event to the next.
 */
package com.baidu.simeji.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * A ScrollView that allows for a slight bounce when the user reaches the bottom of the ScrollView
 */
public class BounceScrollView extends ScrollView {
    private View child;// 根节点元素
    /**
     * Resting bounds of the child, refreshed on each layout; both the drag offset and the reset
     * are measured from here.
     */
    private Rect originalRect = new Rect();
    private float downY;// 手指按下时的y值
    private boolean atTop = false, atBottom = false; // 是否到达了顶部或者底部
    private boolean moved = false; // 是否在滚动


    public BounceScrollView(Context context) {
        super(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            this.child = this.getChildAt(0);
        }
    }

    /**
     * 设置根节点元素的初始位置大小
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 先用一个矩阵存储子View刚开始的位置
        if (this.child != null) {
            this.originalRect.set(this.child.getLeft(), this.child.getTop(),
                    this.child.getRight(), this.child.getBottom());
        }
    }

    /**
     * 分发touch
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        boolean superResult = true;
        if (this.child == null) {
            return super.dispatchTouchEvent(e);
        }
        // 如果超出区域就重置，防止ACTION_UP 和ACTION_CACEL 在区域外松开导致bounce效果没恢复
        if (e.getY() >= getHeight() || e.getY() <= 0) {
            if (moved) {
                resetPosition();
            }
            return superResult;
        }
        int action = e.getAction();
        switch (action) {
            // 一点触屏
            case MotionEvent.ACTION_DOWN:
                // Records, at touch-down, whether the content is already at an edge; a drag then
                // bounces from this point.
                this.atTop = this.isAtTop();
                this.atBottom = this.isAtBottom();
                this.downY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.resetPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                // While away from both edges, the start point moves along with the finger, so the
                // bounce distance counts only from where the end was reached.
                if (!this.atTop && !this.atBottom) {
                    // 手指按住了屏幕，可能会拖到头了，所以再获取一次，如果到头了，那么拖动区域
                    // 就是从这会儿开始的
                    this.downY = e.getY();
                    this.atTop = this.isAtTop();
                    this.atBottom = this.isAtBottom();
                    break;

                }
                // Positive means the finger moved down since downY, negative means up.
                int deltaY = (int) (e.getY() - this.downY);
                if ((this.atTop && deltaY > 0) || (this.atBottom && deltaY < 0)
                        || this.atBottom && this.atTop) { // 实质就是偏移根节点的位置
                    // Half-strength drag: moving the finger up 100 px at the bottom gives deltaY
                    // -100 and lifts the child 50 px.
                    int offset = (int) (deltaY * 0.5f);
                    this.child.layout(this.originalRect.left, this.originalRect.top + offset,
                            this.originalRect.right, this.originalRect.bottom + offset);
                    this.moved = true;
                }
                break;
        }
        // The event still reaches super, so normal scrolling and clicks go on during the bounce.
        superResult = super.dispatchTouchEvent(e);
        return superResult;
    }

    /**
     * 还原布局 修改根节点元素的位置
     */
    private void resetPosition() {
        if (this.moved) { // 如果滚了。则执行动画，否则不执行，防止影响正常的点击事件
            // When the resting top is 0, the animation runs from the dragged offset back to 0
            // while the layout call snaps the child home, so it slides back over 300 ms.
            TranslateAnimation ta = new TranslateAnimation(0, 0, this.child.getTop(),
                    this.originalRect.top);
            ta.setDuration(300);
            this.child.startAnimation(ta);
            this.child
                    .layout(this.originalRect.left, this.originalRect.top, this.originalRect.right,
                            this.originalRect.bottom);
            this.atTop = false;
            this.atBottom = false;
            this.moved = false;
        }

    }

    /**
     * 根据ScrollView的内容的高度和ScrollView的滚动位置判断是否滚动到了底
     */
    private boolean isAtBottom() {
        // For example, a child of height 2000 in an 800 px view counts as at the bottom once
        // scrollY reaches 1200. Content shorter than the view counts as at the bottom at scrollY
        // 0.
        return this.child.getHeight() <= this.getHeight() + this.getScrollY();
    }

    /**
     * 顶部回弹未启用，始终返回false
     */
    private boolean isAtTop() {
        return false;
    }

}
