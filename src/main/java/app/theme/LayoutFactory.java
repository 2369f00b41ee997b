/*
 * Maps layout tag names straight to view constructors so that inflation creates these views
 * without reflection. install attaches one instance to a context's LayoutInflater. The inflater
 * then calls onCreateView for every tag. A matched tag gets a new view built with the context and
 * attributes. An unmatched tag gets null, which leaves creation to the inflater's normal path. The
 * custom keyboard, candidate, suggestion and widget classes are matched only by their fully
 * qualified names. The plain platform widgets are matched by the bare names a layout writes for
 * them.
 */
package app.theme;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.MoreKeysKeyboardView;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.simeji.inputview.candidate.CandidateContainer;
import com.baidu.simeji.inputview.candidate.CandidateDividerView;
import com.baidu.simeji.inputview.candidate.CandidateItemView;
import com.baidu.simeji.inputview.candidate.CandidateMenuView;
import com.baidu.simeji.inputview.candidate.subcandidate.CandidateMushroomLanguageView;
import com.baidu.simeji.inputview.candidate.subcandidate.CandidateMushroomMenuView;
import com.baidu.simeji.inputview.candidate.subcandidate.CandidateMushroomSettingsEntryView;
import com.baidu.simeji.inputview.candidate.subcandidate.SubCandidateItemView;
import com.baidu.simeji.inputview.convenient.ConvenientLayout;
import com.baidu.simeji.inputview.convenient.ScrollControlViewPager;
import com.baidu.simeji.inputview.convenient.emoji.EmojiTextView;
import com.baidu.simeji.inputview.suggestions.MainSuggestionView;
import com.baidu.simeji.inputview.suggestions.SuggestedWordView;
import com.baidu.simeji.widget.CirclePageIndicator;
import com.baidu.simeji.widget.ConstrainLayout;
import com.baidu.simeji.widget.CustomLayout;
import com.baidu.simeji.widget.SimejiRecycleView;
import com.facebook.drawee.view.SimpleDraweeView;

public class LayoutFactory implements LayoutInflater.Factory2 {
    /**
     * Call this before inflating layouts with this context's inflater, because views already
     * inflated are not affected.
     */
    public static void install(final Context context) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // A factory can be set only once on a LayoutInflater, and a second set throws
        // IllegalStateException. So an existing Factory2 is kept, and this factory is then not
        // used for that inflater.
        if (layoutInflater.getFactory2() == null) {
            layoutInflater.setFactory2(new LayoutFactory());
        }
    }

    /**
     * The name must equal the tag exactly, including package and case. For example,
     * "android.widget.TextView" written in full does not match the "TextView" case and returns
     * null.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
        View view = null;
        // A switch on a String compares with equals, and a null name throws NullPointerException
        // here.
        switch (name) {
            // The position of default does not matter in a Java switch. Any name not listed below
            // ends here and leaves view null.
            default:
                break;
            case "com.baidu.simeji.inputview.InputView":
                view = new InputView(context, attrs);
                break;
            case "com.baidu.simeji.inputview.KeyboardContainer":
                view = new KeyboardContainer(context, attrs);
                break;
            case "com.baidu.simeji.inputview.convenient.ConvenientLayout":
                view = new ConvenientLayout(context, attrs);
                break;
            case "com.baidu.simeji.inputview.convenient.emoji.EmojiTextView":
                view = new EmojiTextView(context, attrs);
                break;
            case "com.baidu.simeji.inputview.candidate.CandidateContainer":
                view = new CandidateContainer(context, attrs);
                break;
            case "com.android.inputmethod.keyboard.MainKeyboardView":
                view = new MainKeyboardView(context, attrs);
                break;
            case "com.android.inputmethod.keyboard.MoreKeysKeyboardView":
                view = new MoreKeysKeyboardView(context, attrs);
                break;
            case "com.baidu.simeji.inputview.suggestions.MainSuggestionView":
                view = new MainSuggestionView(context, attrs);
                break;
            case "com.baidu.simeji.inputview.suggestions.SuggestedWordView":
                view = new SuggestedWordView(context, attrs);
                break;
            case "com.baidu.simeji.inputview.candidate.CandidateDividerView":
                view = new CandidateDividerView(context, attrs);
                break;
            case "com.baidu.simeji.inputview.candidate.CandidateMenuView":
                view = new CandidateMenuView(context, attrs);
                break;
            case "com.baidu.simeji.inputview.candidate.CandidateItemView":
                view = new CandidateItemView(context, attrs);
                break;
            case "com.baidu.simeji.inputview.candidate.subcandidate.CandidateMushroomMenuView":
                view = new CandidateMushroomMenuView(context, attrs);
                break;
            case "com.baidu.simeji.inputview.candidate.subcandidate.CandidateMushroomLanguageView":
                view = new CandidateMushroomLanguageView(context, attrs);
                break;
            case "com.baidu.simeji.inputview.candidate.subcandidate.SubCandidateItemView":
                view = new SubCandidateItemView(context, attrs);
                break;
            // This tag ends in a trailing 0 and builds a CandidateMushroomSettingsEntryView, not
            // the menu view above. Layouts must use that exact tag to get the settings entry view.
            case "com.baidu.simeji.inputview.candidate.subcandidate.CandidateMushroomMenuView0":
                view = new CandidateMushroomSettingsEntryView(context, attrs);
                break;
            case "com.baidu.simeji.widget.CirclePageIndicator":
                view = new CirclePageIndicator(context, attrs);
                break;
            case "com.baidu.simeji.inputview.convenient.ScrollControlViewPager":
                view = new ScrollControlViewPager(context, attrs);
                break;
            case "com.baidu.simeji.widget.SimejiRecycleView":
                view = new SimejiRecycleView(context, attrs);
                break;
            case "com.facebook.drawee.view.SimpleDraweeView":
                view = new SimpleDraweeView(context, attrs);
                break;
            case "com.baidu.simeji.widget.CustomLayout":
                view = new CustomLayout(context, attrs);
                break;
            case "com.baidu.simeji.widget.ConstrainLayout":
                view = new ConstrainLayout(context, attrs);
                break;
            // Support library classes are matched only by their full support package names, so
            // their AndroidX counterparts fall through to null.
            case "android.support.v7.widget.RecyclerView":
                view = new RecyclerView(context, attrs);
                break;
            case "android.support.v4.view.ViewPager":
                view = new ViewPager(context, attrs);
                break;
            // Platform widgets declared in XML without a package reach the factory under their
            // bare names, which is why these cases carry no package prefix.
            case "FrameLayout":
                view = new FrameLayout(context, attrs);
                break;
            case "LinearLayout":
                view = new LinearLayout(context, attrs);
                break;
            case "RelativeLayout":
                view = new RelativeLayout(context, attrs);
                break;
            case "Button":
                view = new Button(context, attrs);
                break;
            case "ListView":
                view = new ListView(context, attrs);
                break;

            case "TextView":
                view = new TextView(context, attrs);
                break;
            case "View":
                view = new View(context, attrs);
                break;
            case "ImageView":
                view = new ImageView(context, attrs);
                break;
        }
        // A null return means "not handled", so the inflater goes on with its own creation for
        // that tag.
        return view;
    }

    /**
     * The parent is ignored, so a tag maps to the same view class whatever container it is
     * inflated into.
     */
    @Override
    public View onCreateView(final View parent, final String name, final Context context, final AttributeSet attrs) {
        return this.onCreateView(name, context, attrs);
    }
}
