/*
 * Shows a centered card dialog with an image, a title, a button, an optional description, a
 * countdown and an embedded ad card, all configured through the nested Builder. The constructor
 * inflates and binds the views, and Builder.create then writes its Params directly into the
 * dialog's fields. showIfReady attaches the window to an Activity's or the keyboard's window
 * token, and only then shows the dialog and starts the countdown. A runnable posted on topImage
 * once per second drives the countdown and reports each tick and the end to the DialogListener.
 * dismiss releases the ad loader.
 */
package app.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.ad.view.FeedAdCardView;
import com.baidu.simeji.inputview.InputView;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.keyboard.lezhuan.R;

import java.util.List;

public class NormalDialog extends Dialog implements View.OnClickListener, TTAdNative.NativeAdListener {
    /**
     * Used for inflation and, in initWindow2, to choose where the window token comes from.
     */
    private Context context;
    private ImageView topImage;
    private TextView middleText;
    private TextView bottomButtonText;
    private TextView countDownText;
    private Button closeButton;
    private View subView;
    private View rootView;
    private View bottomButton;
    private TextView descriptionText;
    private DialogListener callback;

    /**
     * Seconds left, where -1 means no countdown. It is decremented after each tick is shown.
     */
    private int countDown = -1;
    /**
     * Created on the first countdown start and reused afterwards; it is removed from topImage when
     * the window detaches.
     */
    private Runnable countDownTask;

    /**
     * Result of the last initWindow2 call; showIfReady shows the dialog only when this is true.
     */
    private boolean shouldShow;
    /**
     * Whether a tap on rootView dismisses the dialog; setDismissOnOutsideTouch keeps it in step
     * with setCanceledOnTouchOutside.
     */
    private boolean cancelable = true;
    private FeedAdCardView adView;
    /**
     * Binds loaded ads to adView in onNativeAdLoad. dismiss releases and clears it, so an ad load
     * after dismissal does nothing.
     */
    private NativeAdLoader adHelper;

    /**
     * initView must run before bindViews, because bindViews looks up views in the content set
     * there and uses subView.
     */
    public NormalDialog(Context context) {
        super(context, R.style.dialogNoTitle);
        this.context = context;
        initView();
        bindViews();
    }
    private void initView() {
        View root = View.inflate(context, R.layout.layout_normal_dialog, null);
        root.setOnClickListener(this);
        subView = root.findViewById(R.id.sub_view);
        // The card width is 87% of the screen width; for example, a 1080 px screen gives 939 px.
        int width = (int) (DisplayUtil.getScreenWidth() * 0.87f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        subView.setLayoutParams(lp);
        setContentView(root);
    }
    private void bindViews() {
        rootView = findViewById(R.id.root_view);
        topImage = findViewById(R.id.top_image);
        middleText = findViewById(R.id.middle_text);
        bottomButton = findViewById(R.id.bottom_button);
        bottomButtonText = findViewById(R.id.bottom_button_content);
        countDownText = findViewById(R.id.count_down);
        descriptionText = findViewById(R.id.description);
        closeButton = findViewById(R.id.btn_close);
        adView = findViewById(R.id.ad_view);

        // When called from the constructor, countDown is still -1, so the close button starts
        // visible; startCountDown hides it if a countdown was set later.
        if (countDown != -1) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        rootView.setOnClickListener(this);
        // Taps that land on the card go to subView's branch in onClick, which only logs and does
        // not dismiss.
        subView.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Posted so it runs after layout, when topImage has a measured height. The card is lifted
        // by a quarter of that height; for example, 200 px gives -50 px.
        topImage.post(new Runnable() {
            @Override
            public void run() {
                int height = topImage.getMeasuredHeight();
                float offset = -(height / 4f);
                subView.setTranslationY(offset);
            }
        });
    }

    /**
     * An Activity context supplies the token of its decor view; any other context uses the
     * keyboard's InputView. If the input view, the token or the window is missing, shouldShow
     * stays false and the window is left unchanged.
     */
    private void initWindow2() {
        KeyboardLog.logDebugTagged("NormalDialog", "initWindow()");
        final IBinder windowToken;
        if (context instanceof Activity) {
            windowToken = ((Activity) context).getWindow().getDecorView().getWindowToken();
        } else {
            InputView inputView = InputViewController.getInstance().getInputView();
            if (inputView == null) {
                shouldShow = false;
                return;
            }
            windowToken = inputView.getWindowToken();
        }
        if (windowToken == null) {
            shouldShow = false;
            return;
        }

        Window window = getWindow();
        if (window == null) {
            KeyboardLog.logDebugTagged("NormalDialog", "window = " + window);
            shouldShow = false;
            return;
        }

        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(0);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);

        // The window is made full screen, centered and typed as an attached dialog on the chosen
        // token, so the transparent window covers its parent and the card is centered by its own
        // layout params.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.token = windowToken;
        lp.gravity = Gravity.CENTER;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        window.setAttributes(lp);
        // FLAG_ALT_FOCUSABLE_IM
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Set only after every window attribute and flag has been applied.
        shouldShow = true;
    }

    @Override
    public void onClick(View view) {
        Log.d("lsdddd", "yyyyyyy:"+view);

        // The bottom button does not dismiss the dialog; it only reports to the callback through
        // onDialogShow.
        if (view == bottomButton) {
            Log.d("lsdddd", "yyyyyyy:"+(callback!=null));
            if (callback != null) {
                callback.onDialogShow(this);
            }
        } else if (view == rootView) {
            KeyboardLog.logDebugTagged("NormalDialog", "root view clicked");
            // isShowing stops a second dismiss when the dialog is already gone.
            if (cancelable && isShowing()) {
                dismiss();
            }
        } else if (view == subView) {
            KeyboardLog.logDebugTagged("NormalDialog", "sub view clicked");
        } else if (view == closeButton) {
            // The close button dismisses the dialog even when it is not cancelable.
            dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes the countdown runnable so it stops reposting itself once the window is gone.
        super.onDetachedFromWindow();
        if (topImage != null) {
            topImage.removeCallbacks(countDownTask);
        }
    }

    /**
     * Window setup runs immediately before show, so the token reflects the current Activity or
     * keyboard. When no token is available it returns false and the dialog is not shown.
     */
    public boolean showIfReady() {
        initWindow2();
        KeyboardLog.logDebugTagged("NormalDialog", "shouldShow = " + shouldShow);
        if (shouldShow) {
            super.show();
            startCountDown();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs only when countDown is 0 or more; otherwise the countdown label is hidden and the close
     * button is left as bindViews set it.
     */
    private void startCountDown() {
        if (countDown > -1 && topImage != null) {

            countDownText.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);


            if (countDownTask == null) {
                countDownTask = new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        if (topImage != null) {
                            // Trace for countDown 3: the ticks show and report 3s, 2s, 1s and 0s,
                            // one second apart. Once the value reaches -1, the else branch runs
                            // once and nothing more is posted.
                            if (isShowing() && countDown != -1) {
                                if (callback != null) {
                                    callback.onDialogButton(NormalDialog.this,countDown);
                                }
                                if (countDownText != null) {
                                    countDownText.setText(countDown + "s");
                                }
                                // The next tick is posted before the decrement, so the value shown
                                // and reported is the one before this step.
                                topImage.postDelayed(countDownTask, 1000L);
                                --countDown;
                            } else {
                                // Reached when the countdown passes 0 or the dialog is no longer
                                // showing. It reports through onDialogDismiss and swaps the label
                                // for the close button, but it does not dismiss the dialog.
                                if (callback != null) {
                                    callback.onDialogDismiss(NormalDialog.this);
                                }
                                if (closeButton != null) {

                                        countDownText.setVisibility(View.GONE);
                                        closeButton.setVisibility(View.VISIBLE);

                                }
                            }
                        }
                    }
                };
            }
            // The first tick runs on a later pass of the message loop, not during this call.
            topImage.post(countDownTask);
        } else {
            if (countDownText != null) {
                countDownText.setVisibility(View.GONE);
            }
        }
    }

    public void setDismissOnOutsideTouch(boolean cancelable) {
        // Outside touches on the window and clicks on rootView both follow this same flag.
        setCanceledOnTouchOutside(cancelable);
        this.cancelable = cancelable;
    }

    @Override
    public void onError(int code, String message) {

    }

    /**
     * The ad list is not read here; adHelper supplies the ad, and adView stays hidden unless
     * binding succeeds.
     */
    @Override
    public void onNativeAdLoad(List<TTNativeAd> ads) {
        if (adHelper != null) {
            boolean hasAd = adHelper.bindToCard(adView);
            if (hasAd) {
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void dismiss() {

        if (adHelper!=null){
            adHelper.release();
        }
        adHelper = null;
        if (adView!=null) {
            adView.setVisibility(View.GONE);
        }
        super.dismiss();
    }

    /**
     * Collects settings in Params and applies them only in create, so setters called after create
     * do not affect a dialog that already exists.
     */
    public static class Builder {
        private Params params;

        public Builder(Context context) {
            params = new Params();
            params.context = context;
        }

        public Builder setIconRes(int iconRes) {
            params.iconRes = iconRes;
            return this;
        }

        /**
         * The title is parsed as HTML when it is set, so markup such as bold tags renders in
         * middleText.
         */
        public Builder setTitle(String html) {
            params.title = toHtml(html);
            return this;
        }

        public Builder setButtonTextRes(int textRes) {
            // The resource is resolved immediately, through the context given to the Builder
            // constructor.
            params.buttonText = formatString(params.context, textRes);
            return this;
        }

        public Builder setDescription(String description) {
            params.description = description;
            return this;
        }

        public Builder setListener(DialogListener callback) {
            params.listener = callback;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public NormalDialog create() {
            NormalDialog dialog = new NormalDialog(params.context);
            // INVISIBLE rather than GONE keeps the image's space, so the card offset computed from
            // its height still applies.
            if (params.iconRes != -1) {
                dialog.topImage.setImageResource(params.iconRes);
            } else {
                dialog.topImage.setVisibility(View.INVISIBLE);
            }
            dialog.middleText.setText(params.title);
            dialog.bottomButtonText.setText(params.buttonText);
            // A button icon is drawn to the left of the button text at its minimum width and
            // height.
            if (params.buttonIconRes != -1) {
                Drawable icon = params.context.getResources().getDrawable(params.buttonIconRes);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                dialog.bottomButtonText.setCompoundDrawables(icon, null, null, null);
            }
            // Only copied here; the countdown itself starts in showIfReady.
            dialog.countDown = params.countDownSeconds;
            dialog.callback = params.listener;
            dialog.setDismissOnOutsideTouch(params.cancelable);
            // An empty or null description hides the field instead of showing blank text.
            if (TextUtils.isEmpty(params.description)) {
                dialog.descriptionText.setVisibility(View.GONE);
            } else {
                dialog.descriptionText.setText(params.description);
            }
            return dialog;
        }

        private String formatString(Context context, int resId, Object... args) {
            // Formats the string resource with args; with no args it is the plain string.
            return context.getResources().getString(resId, args);
        }

        private Spanned toHtml(String html) {
            return Html.fromHtml(html);
        }

        /**
         * Holds the Builder's settings, where -1 marks an unset resource or no countdown. The
         * constructor is private, so only code inside NormalDialog creates instances.
         */
        static class Params {
            Context context;
            public int iconRes = -1;
            public Spanned title;
            public int buttonIconRes = -1;
            public String buttonText;
            public String description;
            public int countDownSeconds = -1;
            public DialogListener listener;
            public boolean cancelable = true;

            private Params() {
            }
        }
    }
}
