/*
 * Plays a guide hint in which the hand image fades and slides into place, and then the anchor
 * layout and the hand pulse by scaling 1 to 0.8 to 1 twice. The pulse loop repeats with a 1200 ms
 * pause until cancelAnimation. animatorSet holds the current loop; cancelAnimation nulls it, which
 * is what stops both the first start and the posted restarts.
 */
package app.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BreathAnimator {
    private AnimatorSet animatorSet;

    public void playBreathAnimation(ViewGroup anchorLayout, ImageView hand, int deltaHeight) {
        animatorSet = new AnimatorSet();

        ObjectAnimator zoomOne = ObjectAnimator.ofFloat(anchorLayout, "scaleX", 1f, 0.8f, 1f);
        ObjectAnimator zoomOneY = ObjectAnimator.ofFloat(anchorLayout, "scaleY", 1f, 0.8f, 1f);
        ObjectAnimator handOne = ObjectAnimator.ofFloat(hand, "scaleX", 1f, 0.8f, 1f);
        ObjectAnimator handOneY = ObjectAnimator.ofFloat(hand, "scaleY", 1f, 0.8f, 1f);

        AnimatorSet setOne = new AnimatorSet();
        AnimatorSet setTwo = new AnimatorSet();

        setOne.play(zoomOne).with(zoomOneY).with(handOne).with(handOneY);
        setTwo.play(zoomOne).with(zoomOneY).with(handOne).with(handOneY);

        setOne.setDuration(500);
        setTwo.setDuration(500);
        // setTwo waits 400 ms after setOne ends, so one pulse cycle lasts 500 + 400 + 500 = 1400
        // ms.
        setTwo.setStartDelay(400);

        animatorSet.play(setOne).before(setTwo);

        final AnimatorSet breathSet = animatorSet;
        final ImageView handView = hand;
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarted 1200ms later from a posted task: a set started again inside its own
                // end callback ends at once on the next frame (so it would restart every frame),
                // and a cancelled set must not come back.
                handView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Also false after a second playBreathAnimation call has replaced the
                        // field, so only the newest loop keeps restarting.
                        if (animatorSet == breathSet) {
                            // The 1200 ms post already provides the pause, so the 300 ms delay set
                            // for the first run is removed.
                            animatorSet.setStartDelay(0);
                            animatorSet.start();
                        }
                    }
                }, 1200);
            }
        });

        ObjectAnimator handTransOne = ObjectAnimator.ofFloat(hand, "translationX", 100f, 0f);
        // The hand rises 150 px to rest at deltaHeight, so a caller lowers the resting point by
        // passing a larger deltaHeight.
        ObjectAnimator handTransOneY = ObjectAnimator.ofFloat(hand, "translationY", 150 + deltaHeight, deltaHeight);
        ObjectAnimator handAlpha = ObjectAnimator.ofFloat(hand, "alpha", 0f, 1f);
        AnimatorSet setThree = new AnimatorSet();
        setThree.play(handTransOne).with(handTransOneY).with(handAlpha);
        setThree.setDuration(500);
        setThree.setStartDelay(500);

        setThree.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // setThree is not kept in a field, so cancelAnimation cannot stop the slide; this
                // null check is what keeps a cancelled loop from starting after it.
                if (animatorSet != null) {
                    // The first pulse therefore begins 500 + 500 + 300 = 1300 ms after
                    // playBreathAnimation is called.
                    animatorSet.setStartDelay(300);
                    animatorSet.start();
                }
            }
        });
        setThree.start();
    }

    public void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

}
