/*
 * Shows the keyboard-enabling guide: two step rows over a banner, driven by the IME status that
 * InputMethodUtils.getImeStatus returns. onAttach takes the InputMethodManager and, when the host
 * activity implements GuideStepListener, keeps it so row taps report step 1 or 2. On each resume
 * updateState enables the current row, swaps a finished step's button for its done icon and starts
 * a BreathAnimator pulse on the active row; onPause cancels both pulses. Status 0, 1 and 2 mean
 * step one, step two and done; any other value only refits the texts.
 */
package app.theme;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.simeji.settings.guide.GuideBanner;
import com.keyboard.lezhuan.R;

import java.util.ArrayList;

public class EnableGuideFragment extends BaseGuideFragment implements View.OnClickListener {

    private InputMethodManager inputMethodManager;
    private GuideStepListener listener;
    private RelativeLayout stepOneLayout, stepTwoLayout;
    private TextView stepOneButton, stepTwoButton, stepOneText, stepTwoText;
    private ImageView handImage, stepOneIcon;
    private GuideBanner banner;

    // 开启键盘步骤Ⅰ、Ⅱ的动画处理
    private BreathAnimator stepOneAnimator = new BreathAnimator();
    private BreathAnimator stepTwoAnimator = new BreathAnimator();

    /**
     * The Bundle is empty but non-null, so bindViews takes the setContent branch with a null
     * background and null banner list rather than setDefaultContent.
     */
    public static BaseGuideFragment newInstance() {
        Bundle args = new Bundle();
        BaseGuideFragment fragment = new EnableGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A host that does not implement the interface leaves listener null, and onClick then
        // ignores every tap.
        if (context instanceof GuideStepListener) {
            listener = (GuideStepListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so taps arriving after detach reach no listener.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_enable_guide_a, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClickListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void bindViews(View root) {
        stepOneButton = root.findViewById(R.id.guide_step_one_btn);
        stepTwoButton = root.findViewById(R.id.guide_step_two_btn);
        stepOneText = root.findViewById(R.id.guide_step_one_tv);
        stepTwoText = root.findViewById(R.id.guide_step_two_tv);
        stepOneIcon = root.findViewById(R.id.guide_step_one_iv);
        banner = root.findViewById(R.id.guide_bg);
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<Uri> banners = bundle.getParcelableArrayList("key_banner_drawables");
            Uri bg = bundle.getParcelable("key_banner_bg_drawables");
            banner.setContent(bg, banners);
        } else {
            banner.setDefaultContent();
        }
        // currentItem comes from BaseGuideFragment and is 0 unless a subclass or caller sets it
        // before the view is built.
        banner.setCurrentItem(currentItem);
        stepOneLayout = root.findViewById(R.id.guide_step_one_layout);
        stepTwoLayout = root.findViewById(R.id.guide_step_two_layout);
        handImage = root.findViewById(R.id.guide_hand);
    }

    private void bindClickListeners() {
        stepOneLayout.setOnClickListener(this);
        stepTwoLayout.setOnClickListener(this);
    }

    public void updateState() {
        Activity context = getActivity();
        if (context == null) {
            return;
        }
        // inputMethodManager is set in onAttach, which runs before onResume calls this method.
        int imeStatus = InputMethodUtils.getImeStatus(context, inputMethodManager);
        if (imeStatus == 0) { // 第一步
            setEnabledViews(true, stepOneLayout, stepOneButton, stepOneText);
            setEnabledViews(false, stepTwoLayout, stepTwoButton, stepTwoText);
            setVisibilityViews(View.VISIBLE, stepOneButton, stepTwoButton);
            setVisibilityViews(View.GONE, stepOneIcon);
            // Each resume starts a new loop; the onPause cancel before it keeps loops from
            // stacking on the same animator.
            stepOneAnimator.playBreathAnimation(stepOneLayout, handImage, 0);
            // Only one row pulses at a time, so the other step's loop is stopped.
            stepTwoAnimator.cancelAnimation();

        } else if (imeStatus == 1) { // 第二步
            setEnabledViews(false, stepOneLayout, stepOneButton, stepOneText);
            setEnabledViews(true, stepTwoLayout, stepTwoButton, stepTwoText);
            setVisibilityViews(View.VISIBLE, stepOneIcon, stepTwoButton);
            setVisibilityViews(View.GONE, stepOneButton);

            // The hand must rest below the ripple on step two. Example: ripple height 40 plus
            // margin 12 gives 52, so the hand slides from 202 px up to 52 px.
            int deltaHeight = context.getResources().getDimensionPixelSize(R.dimen.guide_breath_ripple_height)
                    + context.getResources().getDimensionPixelSize(R.dimen.guide_breath_ripple_margin_top);
            stepTwoAnimator.playBreathAnimation(stepTwoLayout, handImage, deltaHeight);
            stepOneAnimator.cancelAnimation();

        } else if (imeStatus == 2) { // 第三步
            // Step three starts no pulse; a loop begun by an earlier call keeps running until
            // onPause.
            setEnabledViews(false, stepOneLayout, stepOneButton, stepOneText);
            setEnabledViews(false, stepTwoLayout, stepTwoButton, stepTwoText);
            setVisibilityViews(View.VISIBLE, stepOneIcon);
            setVisibilityViews(View.GONE, stepOneButton, stepTwoButton);
        }
        // 自动放大适应文字展示
        ViewUtils.autoFitText(stepOneText);
        ViewUtils.autoFitText(stepTwoText);
    }

    /**
     * Applies the same enabled state to each view, so a step's layout, button and text change
     * together.
     */
    private void setEnabledViews(boolean enable, View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setEnabled(enable);
        }
    }

    private void setVisibilityViews(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    public void onResume() {
        super.onResume();
        updateState();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAnimations();
    }

    private void stopAnimations() {
        if (stepOneAnimator != null) {
            stepOneAnimator.cancelAnimation();
        }
        if (stepTwoAnimator != null) {
            stepTwoAnimator.cancelAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.guide_step_one_layout: {
                // clearAnimation stops only a view Animation; the BreathAnimator pulse keeps
                // running until onPause or the next updateState.
                stepOneLayout.clearAnimation();
                listener.onStepSelected(1);
            }
            break;

            case R.id.guide_step_two_layout: {
                stepTwoLayout.clearAnimation();
                listener.onStepSelected(2);
            }
            break;
        }
    }

}
