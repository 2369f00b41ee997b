/*
 * A guide that shows the color variants of one fixed emoji in a panel over the bottom of the
 * keyboard. initViews sets the base image from a bundled drawable and tints the more marker with
 * the theme's tab_background color. It then fills up to five slots with variants whose files exist
 * in the downloaded package and sets hasColorEmoji when any does. showIfReady binds the window to
 * the keyboard view and shows it only when a variant image was found. A tap on the root or on the
 * button dismisses it.
 */
package app.theme;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.simeji.inputview.InputView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiColorGuideDialog extends Dialog implements View.OnClickListener{
    private String guideEmoji = "\uD83D\uDC4F";
    /**
     * Set by initViews and cleared by configureWindow when there is nothing to attach to;
     * showIfReady checks it.
     */
    boolean hasColorEmoji = false;

    /**
     * This field initializer runs after the super constructor and before the constructor body, so
     * initViews can use it from inside the constructor.
     */
    private Context context = getContext();

    public EmojiColorGuideDialog(Context context){
        super(context, R.style.NoTitleDialog);
        setCanceledOnTouchOutside(false);

        initViews();
    }

    public void initViews(){
        View root = LayoutInflater.from(context).inflate(R.layout.layout_emoji_color_guide, null);
        root.setOnClickListener(this);
        root.findViewById(R.id.btn_got_it).setOnClickListener(this);

        SimpleDraweeView defaultEmoji = root.findViewById(R.id.emoji_0);
        // The base image always comes from the bundled drawable; getDrawableResId returns 0 when
        // the emoji has no mapping.
        defaultEmoji.setImageResource(EmojiDataProvider.getInstance().getDrawableResId(guideEmoji));

        ImageView imageView = root.findViewById(R.id.imv_more);
        Drawable drawable = imageView.getDrawable();
        drawable = DrawableCompat.wrap(drawable);
        int color = ThemeManager.getInstance().getCurrentTheme().getIntFromConfig("convenient", "tab_background");
        DrawableCompat.setTint(drawable, color);

        SimpleDraweeView emoji1 = root.findViewById(R.id.emoji_1);
        SimpleDraweeView emoji2 = root.findViewById(R.id.emoji_2);
        SimpleDraweeView emoji3 = root.findViewById(R.id.emoji_3);
        SimpleDraweeView emoji4 = root.findViewById(R.id.emoji_4);
        SimpleDraweeView emoji5 = root.findViewById(R.id.emoji_5);
        List<SimpleDraweeView> emojiList = new ArrayList<>();
        emojiList.add(emoji1);
        emojiList.add(emoji2);
        emojiList.add(emoji3);
        emojiList.add(emoji4);
        emojiList.add(emoji5);

        List<String> emojis = EmojiDataProvider.getInstance().getColorVariants(guideEmoji);
        int index = 0;
        // Only variants with a downloaded file fill a slot, and there is no bundled fallback here,
        // so without the package nothing sets hasColorEmoji and the dialog is not shown.
        for(int i=0; i< emojis.size() && index < emojiList.size(); i++){
            String emoji = emojis.get(i);
            Uri uri = EmojiDataProvider.getInstance().getUri(emoji);
            SimpleDraweeView emojiView = emojiList.get(index);
            if(uri != null){
                hasColorEmoji = true;
                emojiView.setVisibility(View.VISIBLE);
                emojiView.setImageURI(uri);
                index++;
            }
        }
        setContentView(root);
    }

    private void configureWindow(){
        InputView inputView = InputViewController.getInstance().getInputView();
        if(inputView == null || inputView.getWindowToken() == null){
            hasColorEmoji = false;
            return;
        }
        Window window = getWindow();
        if(window == null){
            hasColorEmoji = false;
            return;
        }

        window.setWindowAnimations(0);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        // Anchored to the bottom with the keyboard body height plus its top padding, so the guide
        // covers just the keyboard area.
        lp.height = KeyboardHeightHelper.getBodyHeight(context) + KeyboardHeightHelper.getTopPadding(context);
        lp.token = inputView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onClick(View v){
        dismiss();
    }

    /**
     * Returns whether the guide was shown.
     */
    public boolean showIfReady(){
        configureWindow();
        if(hasColorEmoji){
            super.show();
            return true;
        }

        return false;
    }
}
