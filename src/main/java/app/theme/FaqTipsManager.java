/*
 * Process-wide holder of two candidate-bar tip views, created through the nested Holder when
 * getInstance is first called. The emoji tip is built on demand and inserted at the top of a given
 * layout; the font tip is handed to one caller at most. Either tip is skipped when its preference
 * flag already reads true, and the mark methods write those flags through the application context.
 */
package app.theme;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.inputview.candidate.subcandidate.CandidateFaqTipsView;
import com.keyboard.lezhuan.R;

public class FaqTipsManager {

    private boolean fontFaqDone;
    private boolean faqShown;
    private CandidateFaqTipsView faqView;
    private CandidateFaqTipsView fontFaqView;

    private FaqTipsManager() {
    }

    static class Holder {
        /**
         * The JVM initializes this only when getInstance first touches Holder.
         */
        private static FaqTipsManager instance = new FaqTipsManager();
    }

    public static FaqTipsManager getInstance() {
        return Holder.instance;
    }

    private CandidateFaqTipsView createTipsView(Context context, final int tipType) {
        // Anonymous subclass whose getItem reports the tip type passed in: 1 for the emoji tip and
        // 4 for the font tip.
        return new CandidateFaqTipsView(context) {
            @Override
            public int getItem() {
                return tipType;
            }
        };
    }

    public boolean isFontFaqDone() {
        return fontFaqDone;
    }

    public boolean isFaqShown() {
        return faqShown;
    }

    public void showFaqTips(Context context, LinearLayout parent) {
        // The emoji tip is made once, unless its preference marks it as seen (the view writes it
        // when it leaves the window).
        if (faqView == null && !MainProcessPrefs.getBoolean3(context, "key_keyboard_emoji_faq_tips", false)) {
            faqView = createTipsView(context, 1);
        }
        // faqShown is never reset in this class, so the tip is added to a layout at most once per
        // process; hideFaqTips removes it without allowing it back.
        if (!isFaqShown() && faqView != null && parent != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_fade_out);
            LayoutAnimationController controller = new LayoutAnimationController(animation);
            faqView.setLayoutAnimation(controller);
            faqShown = true;
            // Index 0 puts the tip above the layout's existing children.
            parent.addView(faqView, 0);
        }
    }

    public void hideFaqTips(LinearLayout parent) {
        if (parent != null && faqView != null) {
            parent.removeView(faqView);
        }
    }

    public CandidateFaqTipsView getFontFaqTips(Context context) {
        CandidateFaqTipsView view = null;
        // After the first call fontFaqDone is true whatever the preference said, so later calls
        // return null and the view is given out once at most.
        if (!fontFaqDone) {
            fontFaqDone = MainProcessPrefs.getBoolean3(context, "key_keyboard_font_faq_tips", false);
            if (!fontFaqDone) {
                fontFaqView = createTipsView(context, 4);
                fontFaqDone = true;
                view = fontFaqView;
            }
        }
        return view;
    }

    public void markEmojiFaqSeen() {
        MainProcessPrefs.putBoolean3(IMEManager.app, "key_keyboard_emoji_faq_tips", true);
    }

    public void markFontFaqSeen() {
        MainProcessPrefs.putBoolean3(IMEManager.app, "key_keyboard_font_faq_tips", true);
    }
}
