/*
 * Runs the candidate bar's control menu: four CandidateItemView slots are paired by index with
 * four candidate icon objects, clicks are routed to those objects, and a red-envelope tip can be
 * animated above one slot. onFinishInflate must run before the click, selection and tip methods,
 * because they read the slot array it fills. onClick tracks the selected slot and handles the
 * red-envelope slot itself before delegating to the item. showRedEnvelopeTip starts tipRunnable,
 * which replays a shake, bounce and tip-reveal sequence on a 3-second cycle and then hides the
 * tip.
 */
package com.baidu.simeji.inputview.candidate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.SimejiApplication;
import com.baidu.simeji.SimejiIME;
import com.baidu.simeji.ui.MainActivity;
import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.List;

import app.theme.AbstractCandidateIcon;
import app.theme.CandidateIconProvider;
import app.theme.CandidateSettingsIcon;
import app.theme.InputController;
import app.theme.InputViewController;
import app.theme.KeyboardLog;
import app.theme.MushroomCandidateItem;
import app.theme.RedEnvelopeCandidateItem;
import app.theme.SettingsCandidateItem;
import app.theme.SkinTheme;
import app.theme.StatsReportHelper;
import app.theme.ThemeManager;

public class CandidateMenuView extends LinearLayout implements View.OnClickListener, ThemeManager.ThemeListener {
    private static final String TAG = CandidateMenuView.class.getSimpleName();
    /**
     * Filled in onFinishInflate; null before that.
     */
    private CandidateItemView[] controlItems;
    /**
     * Order matters: the entry at index i is bound to controlItems[i].
     */
    private final List<AbstractCandidateIcon> menuItems = new ArrayList<>();
    private InputController keyboardActionListener;
    /**
     * Slot last selected by a click; cleared for the settings icon or when the input view is not
     * of type 0.
     */
    private View selectedView;

    private boolean noRedPoint;
    private TextView redEnvelopeTip;
    /**
     * Text for the next tip run; replaced by each showRedEnvelopeTip call.
     */
    private String pendingTip = "";

    // Replays the tip animation every 3 seconds, then hides the tip after three runs
    private Runnable tipRunnable = new Runnable() {
        // Lives in the single runnable, so every showRedEnvelopeTip call shares it, and only the
        // hiding run resets it.
        private int tickCount = 0;

        @Override
        public void run() {
            // Trace: the runs at 0s, 3s and 6s each animate and raise the count to 1, 2 and 3; the
            // run at 9s hides the tip and posts nothing further.
            if (tickCount == 3) {
                tickCount = 0;
                if (redEnvelopeTip != null) {
                    redEnvelopeTip.setVisibility(View.GONE);
                }
            } else {
                startTipAnimation(redEnvelopeView, pendingTip);
                tickCount++;
                postDelayed(tipRunnable, 3000);
            }
        }
    };
    private View redEnvelopeView;

    public CandidateMenuView(Context context) {
        super(context);
    }

    public CandidateMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandidateMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Slot order is mushroom, red envelope, keyboard layout, close; initItems adds its objects
        // in the matching order.
        controlItems = new CandidateItemView[4];
        controlItems[0] = findViewById(R.id.control_mushroom);
        controlItems[1] = findViewById(R.id.control_red_envelope);
        controlItems[2] = findViewById(R.id.control_keyboard_layout);
        controlItems[3] = findViewById(R.id.control_close);
        // Only fills the list when it is empty, so icon objects already present are kept.
        if (menuItems.isEmpty()) {
            initItems();
        }

        for (int i = 0; i < controlItems.length; i++) {
            // Binding goes both ways: the view knows its item and the item knows its view.
            AbstractCandidateIcon menuItem = menuItems.get(i);
            controlItems[i].setItem(menuItem);
            controlItems[i].setNoRedPoint(noRedPoint);
            controlItems[i].setOnClickListener(this);
            menuItem.setItemView(controlItems[i]);
        }

        redEnvelopeTip = findViewById(R.id.red_envelope_tip);
        redEnvelopeTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "tips clicked", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void initItems() {
        // Clears first so repeated calls never duplicate entries; onFinishInflate reads exactly
        // the first four.
        menuItems.clear();
        menuItems.add(new MushroomCandidateItem());
        menuItems.add(new RedEnvelopeCandidateItem());
        menuItems.add(new SettingsCandidateItem());
        menuItems.add(new CandidateSettingsIcon());
    }

    public void setKeyboardActionListener(InputController actionListener) {
        keyboardActionListener = actionListener;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless they come from an item view and a keyboard action listener is
        // set.
        if (view instanceof CandidateItemView) {
            if (keyboardActionListener != null) {
                CandidateItemView selectedView = (CandidateItemView) view;
                CandidateIconProvider item = selectedView.getItem();
                // The settings icon clears selection. The red envelope launches MainActivity,
                // records a click statistic and hides the keyboard without touching selection.
                // Other items become selected only while the input view is of type 0.
                if (item instanceof CandidateSettingsIcon) {
                    // reset selection
                    this.selectedView = null;
                } else if (item instanceof RedEnvelopeCandidateItem) {
                    MainActivity.launchWithWhere(SimejiApplication.getInstance(), "keyboard_red_revelope");
                    StatsReportHelper.reportClick("md_keyboard", "entry_redenvelope");
                    runImeAction();
                } else if (InputViewController.getInstance().isViewType(0)) {
                    this.selectedView = view;
                } else {
                    this.selectedView = null;
                }
                // Every branch still delegates to the item, after the selection bookkeeping above.
                item.handleClick(view, keyboardActionListener);
            }
        }
    }

    public void runImeAction() {
        SimejiIME ime = InputViewController.getInstance().getIme();
        // Does nothing when no IME instance is available.
        if (ime != null) {
            ime.hideKeyboardWindow();
        }
    }

    public void resetSelection() {
        // Relies on onFinishInflate having filled controlItems.
        for (int i = 0; i < controlItems.length; i++) {
            controlItems[i].setSelected(false);
            controlItems[i].invalidate();
        }
    }

    public void setNoRedPoint(boolean noRedPoint) {
        this.noRedPoint = noRedPoint;
        // Before inflation the flag is only stored; onFinishInflate passes it to the slots later.
        if (controlItems != null) {
            for (CandidateItemView itemView : controlItems) {
                itemView.setNoRedPoint(this.noRedPoint);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onThemeChanged2(SkinTheme newTheme) {
    }

    public void showRedEnvelopeTip(String tip) {
        // The tip is scheduled only when the red-envelope slot exists.
        redEnvelopeView = findRedEnvelopeView();
        if (redEnvelopeView != null) {
            pendingTip = tip;
            // Zero delay still goes through the view's message queue, so the first cycle runs on a
            // later pass, not inline.
            postDelayed(tipRunnable, 0);
        }
    }

    private View findRedEnvelopeView() {
        View view = null;
        CandidateItemView[] controlItems = this.controlItems;
        // Returns null when no slot has the red-envelope id.
        for (CandidateItemView item : controlItems) {
            if (item.getId() == R.id.control_red_envelope) {
                view = item;
                break;
            }
        }
        return view;
    }

    private void startTipAnimation(View redEnvelopeView, String tip) {
        // Per-cycle timeline: shake from 0 to 800ms, bounce from 1000 to 1300ms, tip reveal from
        // 2000 to 2950ms, all within the 3000ms repost interval.
        float scale = 1.0F;
        float scale2 = 1.1F;
        float factor = 20.0F;
        long duration = 800;
        animateShake(redEnvelopeView, scale, scale2, factor, duration);
        long duration2 = 300;
        long startDelay = 1000;
        animateBounce(redEnvelopeView, duration2, startDelay);
        duration = 950;
        startDelay = 2000;
        animateTipReveal(redEnvelopeView, tip, startDelay, duration);
    }

    private void animateTipReveal(View redEnvelopeView, String tip, long startDelay, long duration) {
        if (redEnvelopeTip != null) {
            redEnvelopeTip.setVisibility(View.VISIBLE);
            redEnvelopeTip.setText(tip);

            // AT_MOST with the menu's own size lets the tip wrap its text but never grow beyond
            // the bar.
            final int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
            final int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
            redEnvelopeTip.measure(widthSpec, heightSpec);
            int measuredWidth = redEnvelopeTip.getMeasuredWidth();
            int measuredHeight = redEnvelopeTip.getMeasuredHeight();

            KeyboardLog.logDebugTagged(TAG, "measuredWidth = " + measuredWidth + ", measuredHeight = " + measuredHeight);

            Rect region = new Rect();
            region.left = redEnvelopeView.getLeft();
            region.right = redEnvelopeView.getRight();
            region.top = redEnvelopeView.getTop();
            region.bottom = redEnvelopeView.getBottom();

            KeyboardLog.logDebugTagged(TAG, "region = " + region.toShortString());
            // Anchor point is the horizontal centre and top edge of the red-envelope slot, in its
            // parent's coordinates.
            float centerXF = region.left + region.width() / 2F;
            float topYF = region.top;
            int centerX = (int) centerXF;
            int centerY = (int) topYF;

            KeyboardLog.logDebugTagged(TAG, "centerX = " + centerX + ", centerY = " + centerY);

            // Example: a slot from x=100 to x=160 gives centerX 130, so an 80px-wide tip starts at
            // x=90, centred above the slot.
            int leftSpace = centerX - measuredWidth / 2;
            // Places the tip's bottom at the slot's top, then lowers it by 20% of the menu height.
            // Example: slot top 0, tip height 30 and menu height 100 give -30 + 20 = -10.
            int topSpace = (int) (centerY - measuredHeight + getMeasuredHeight() * 0.2F);

            KeyboardLog.logDebugTagged(TAG, "redEnvelopeTipX = " + leftSpace + ", redEnvelopeTipY = " + topSpace);

            redEnvelopeTip.setX(leftSpace);
            redEnvelopeTip.setY(topSpace);

            // Holds the current translationY despite its name; the wobble below swings ±10 then ±5
            // pixels around it and ends where it started.
            float alpha = redEnvelopeTip.getTranslationY();
            ObjectAnimator tipRotate = ObjectAnimator.ofFloat(redEnvelopeTip, "translationY", alpha, alpha - 10, alpha, alpha + 10, alpha, alpha - 5, alpha, alpha + 5, alpha);
            // Keeps alpha at 1 throughout; its start listener makes the tip visible once the start
            // delay has passed.
            ObjectAnimator tipFadeInOut = ObjectAnimator.ofFloat(redEnvelopeTip, "alpha", 1.0F, 1.0F, 1.0F, 1.0F);
            tipFadeInOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    redEnvelopeTip.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            long fadeDuration = duration;
            AnimatorSet lastAnimSet = new AnimatorSet();
            // Both animators share the set's duration, delay and easing.
            lastAnimSet.setDuration(fadeDuration);
            lastAnimSet.setStartDelay(startDelay);
            lastAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
            lastAnimSet.playTogether(tipRotate, tipFadeInOut);
            lastAnimSet.start();
        }
    }

    private void animateShake(View view, float v1, float v2, float amplitude, long duration) {
        if (view != null) {
            int optimalWidth = view.getMeasuredWidth();
            int optimalHeight = view.getMeasuredHeight();

            // Pivot at the horizontal centre and 70% of the way down, so the rotation swings
            // around a point low in the icon.
            view.setPivotX(optimalWidth / 2.0F);
            view.setPivotY(optimalHeight * 0.7F);
            // With amplitude 20 the angles run 0, -40, 40, -40, 0, 24, -24, 20, 0 degrees, while
            // alpha dips to between 0.7 and 0.9 in the second half.
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofKeyframe(View.ROTATION,
                            Keyframe.ofFloat(0.0F, 0),
                            Keyframe.ofFloat(0.1F, -amplitude * 2),
                            Keyframe.ofFloat(0.3F, 2 * amplitude),
                            Keyframe.ofFloat(0.5F, -amplitude * 2),
                            Keyframe.ofFloat(0.6F, 0),
                            Keyframe.ofFloat(0.7F, 1.2F * amplitude),
                            Keyframe.ofFloat(0.8F, -amplitude * 1.2F),
                            Keyframe.ofFloat(0.9F, amplitude),
                            Keyframe.ofFloat(1.0F, 0)),
                    PropertyValuesHolder.ofKeyframe(View.ALPHA,
                            Keyframe.ofFloat(0.0F, 1),
                            Keyframe.ofFloat(0.1F, 1),
                            Keyframe.ofFloat(0.3F, 1),
                            Keyframe.ofFloat(0.5F, 1),
                            Keyframe.ofFloat(0.6F, 0.8F),
                            Keyframe.ofFloat(0.7F, 0.9F),
                            Keyframe.ofFloat(0.8F, 0.7F),
                            Keyframe.ofFloat(0.9F, 0.9F),
                            Keyframe.ofFloat(1.0F, 1)));
            objectAnimator.setDuration(duration);
            // Accelerating easing makes the early keyframes pass slowly and the later ones
            // quickly.
            objectAnimator.setInterpolator(new AccelerateInterpolator());
            objectAnimator.start();
        }
    }

    private void animateBounce(View view, long duration, long startDelay) {
        if (view != null) {
            int optimalWidth = view.getMeasuredWidth();
            int optimalHeight = view.getMeasuredHeight();

            // Same low pivot as the shake, so the pulse grows around the same point.
            view.setPivotX(optimalWidth / 2.0F);
            view.setPivotY(optimalHeight * 0.7F);

            // Two pulses to 110% size, peaking at one quarter and three quarters of the duration.
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                            Keyframe.ofFloat(0.0F, 1.0F),
                            Keyframe.ofFloat(0.25F, 1.1F),
                            Keyframe.ofFloat(0.5F, 1.0F),
                            Keyframe.ofFloat(0.75F, 1.1F),
                            Keyframe.ofFloat(1.0F, 1.0F)),
                    PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                            Keyframe.ofFloat(0.0F, 1.0F),
                            Keyframe.ofFloat(0.25F, 1.1F),
                            Keyframe.ofFloat(0.5F, 1.0F),
                            Keyframe.ofFloat(0.75F, 1.1F),
                            Keyframe.ofFloat(1.0F, 1.0F))
            );
            objectAnimator.setDuration(duration);
            objectAnimator.setStartDelay(startDelay);
            objectAnimator.setInterpolator(new AccelerateInterpolator());
            objectAnimator.start();
        }
    }
}
