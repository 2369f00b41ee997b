/*
 * Helpers that detach a view from any ViewGroup holding it before adding it elsewhere, since
 * addView throws when the child already has a parent. Also included are animator helpers that
 * attach or detach a view around an animation, and a one-shot text shrink that fits a TextView's
 * text to its width.
 */
package app.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ViewUtils {
    /**
     * 从父亲中移除view
     * @param view 要移除的view
     */
    public static void removeFromParent(View view) {
        // A parent of any other ViewParent kind is left alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * 给一个viewGroup设置唯一的子child
     * @param parent 容器
     * @param child 要设置的child
     */
    public static void setSingleChild(ViewGroup parent, View child) {
        // Null layout params make replaceChild use addView(child), so the parent's default params
        // apply.
        ViewUtils.replaceChild(parent, child, null);
    }
    
    /**
     * 给一个viewGroup设置唯一的子child
     * @param parent 容器
     * @param child 要设置的child
     * @param layoutParam layout参数
     */
    public static void replaceChild(ViewGroup parent, View child, ViewGroup.LayoutParams layoutParam) {
        if (parent == null || child == null) {
            return;
        }
        
        // When the child is already the sole child, the method returns without touching the
        // hierarchy.
        if (parent.getChildCount() == 1 && parent.getChildAt(0) == child) {
            return;
        }
        
        // Clearing the parent and then detaching the child from any other parent leaves the child
        // as the only child here.
        parent.removeAllViews();

        removeFromParent(child);
        if (layoutParam != null) {
            parent.addView(child, layoutParam);
        } else {
            parent.addView(child);
        }
    }
    
    /**
     * 给一个viewGroup添加View，同时如果view已经有了parent的话，会从他的父亲中移除
     * @param parent 容器
     * @param child 要添加的child
     * @param layoutParam layout参数
     */
    public static void addViewSafely(ViewGroup parent, View child, ViewGroup.LayoutParams layoutParam) {
        // The params are passed straight to addView.
        removeFromParent(child);
        parent.addView(child, layoutParam);
    }

    /**
     * 给view添加一个属性动画，同时把view添加到一个viewgroup中去
     * @param viewGroupder viewGroupder
     * @param view view
     * @param animator animator
     * @param layoutParam layoutParam
     */
    public static void addViewWithAnimator(ViewGroup viewGroupder, View view, Animator animator, ViewGroup.LayoutParams layoutParam) {
        removeFromParent(view);
        // The target is set before the view is added and the animation starts after, so it runs
        // with the view already attached.
        animator.setTarget(view);
        viewGroupder.addView(view, layoutParam);
        animator.start();
    }

    /**
     * 移除一个view从他的父亲
     */
    public static void removeView2(View view) {
        removeFromParent(view);
    }

    public static void startAnimatorAndRemove(final View view, Animator animator) {
        animator.setTarget(view);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Both end and cancel detach the view, so it is removed however the animation
                // stops; the listener unregisters itself each time.
                animation.removeListener(this);
                removeFromParent(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animation.removeListener(this);
                removeFromParent(view);
            }
        });
        animator.start();
    }

    public static void autoFitText(final TextView textView) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = textView.getMeasuredWidth();
                        // The listener removes itself on its first global layout; if the width is
                        // still 0 at that point, the text size is left unchanged.
                        if (width >= 0) {
                            textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // A copy of the paint lets trial sizes be measured without changing
                            // the TextView's own paint.
                            Paint mTextPaint = new Paint(
                                    textView.getPaint());
                            String text = textView.getText().toString();
                            float mTextSize = textView.getTextSize();
                            if (width > 0) {
                                int availableWidth = width - textView.getPaddingLeft()
                                        - textView.getPaddingRight();
                                mTextPaint.setTextSize(mTextSize);
                                // Shrinks by 2px per step until the text fits the width minus
                                // padding or the size would no longer stay positive,
                                // for example 40 → 38 → 36.
                                while (mTextSize > 2 && mTextPaint.measureText(text) > availableWidth) {
                                    mTextSize -= 2;
                                    mTextPaint.setTextSize(mTextSize);
                                }
                                // getTextSize is in pixels, while setTextSize with one argument
                                // takes sp, so the fitted size is converted back first.
                                mTextSize = DisplayUtil.pxToSp(
                                        textView.getContext(), mTextSize);
                                textView.setTextSize(mTextSize);
                            }
                        }
                    }
                });
    }
}
