/*
 * Pops up the color variants of one emoji above the view that was long-pressed and reports the one
 * chosen. The constructor fills up to six image slots from EmojiDataProvider. Each slot prefers a
 * downloaded file and falls back to a bundled drawable, and hasEmoji records whether any slot got
 * an image. showIfReady binds the window to the keyboard view's token and shows the dialog only
 * when both a window and an image exist. Tapping a variant calls the listener and dismisses the
 * dialog; tapping anywhere else only dismisses it.
 */
package app.theme;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.inputview.InputView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.keyboard.lezhuan.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiColorDialog extends Dialog implements View.OnClickListener{
    public static final String TAG = EmojiColorDialog.class.getSimpleName();

    private View anchorView;
    private Context context;
    private String emojiKey;
    private EmojiClickListener listener;

    private boolean hasEmoji;

    public EmojiColorDialog(Context context, View anchorView, String emojiKey, EmojiClickListener listener){
        super(context, R.style.dialogNoTitle);
        // Touches outside do not cancel the dialog, but the full-screen root view's click listener
        // dismisses it.
        setCanceledOnTouchOutside(false);
        this.context = context;
        this.anchorView = anchorView;
        this.emojiKey = emojiKey;
        this.listener = listener;

        populateEmojis();
    }

    public void populateEmojis(){
        View v = View.inflate(context, R.layout.dialog_emoji_colors, null);
        v.setOnClickListener(this);
        setContentView(v);

        View content = v.findViewById(R.id.emoji_content);
        SimpleDraweeView emoji1 = content.findViewById(R.id.emoji_0);
        SimpleDraweeView emoji2 = content.findViewById(R.id.emoji_1);
        SimpleDraweeView emoji3 = content.findViewById(R.id.emoji_2);
        SimpleDraweeView emoji4 = content.findViewById(R.id.emoji_3);
        SimpleDraweeView emoji5 = content.findViewById(R.id.emoji_4);
        SimpleDraweeView emoji6 = content.findViewById(R.id.emoji_5);
        List<SimpleDraweeView> emojiList = new ArrayList<>();
        emojiList.add(emoji1);
        emojiList.add(emoji2);
        emojiList.add(emoji3);
        emojiList.add(emoji4);
        emojiList.add(emoji5);
        emojiList.add(emoji6);

        List<String> emojis = EmojiDataProvider.getInstance().getColorVariants(emojiKey);
        int index = 0;
        hasEmoji = false;
        // i walks the variants while index counts filled slots. A variant with neither a file nor
        // a drawable leaves its listener and tag on the slot, and the next variant overwrites
        // them, so no visible gap appears. The loop stops once six slots are filled.
        for(int i=0; i< emojis.size() && index < emojiList.size(); i++){
            final String emoji = emojis.get(i);
            Uri uri = EmojiDataProvider.getInstance().getUri(emoji);
            int resId = EmojiDataProvider.getInstance().getDrawableResId(emoji);
            final SimpleDraweeView emojiView = emojiList.get(index);
            emojiView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEmojiClick(v, emojiKey, emoji);
                    dismiss();
                }
            });
            emojiView.setTag(emoji);
            // A file in the downloaded package wins over the bundled drawable.
            if(uri != null){
                hasEmoji = true;
                emojiView.setImageURI(uri);
                emojiView.setVisibility(View.VISIBLE);
                index++;
                continue;
            }

            if(resId != 0) {
                hasEmoji = true;
                emojiView.setImageResource(resId);
                emojiView.setVisibility(View.VISIBLE);
                index++;
                continue;
            }
        }

        // The anchor's screen position is read now; the margins are computed later, after layout,
        // in the posted runnable.
        final int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // Posted so that content has been measured before its width is used.
        content.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
                // This bottom margin places the row's bottom edge at the anchor's top; for
                // example, a screen height of 1920 with the anchor at y 1500 gives a margin of
                // 420.
                int bottomMargin = DisplayUtils.getScreenSize(context).y - location[1];
                int leftMargin = location[0] + ThemeStyler.dpToPx(IMEManager.app, 10);
                int rightMargin = DisplayUtils.getScreenSize(context).x - content.getMeasuredWidth() - ThemeStyler.dpToPx(IMEManager.app, 10);
                // The smaller margin wins, so the row's right edge stays 10 dp from the screen
                // edge. For example, with a width of 1080, content of 600 and 10 dp at 30 px,
                // rightMargin is 450, and an anchor at x 700 (leftMargin 730) is placed at 450.
                lp.setMargins((leftMargin < rightMargin) ? leftMargin : rightMargin, 0, 0, bottomMargin);
                content.setLayoutParams(lp);
            }
        });
    }

    /**
     * Clearing hasEmoji here makes showIfReady refuse when the keyboard view has no window token
     * or the dialog has no window.
     */
    private void configureWindow(){
        InputView inputView = InputViewController.getInstance().getInputView();
        if(inputView == null || inputView.getWindowToken() == null){
            hasEmoji = false;
            return;
        }
        Window window = getWindow();
        if(window == null){
            hasEmoji = false;
            return;
        }

        window.setWindowAnimations(0);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The dialog is attached to the keyboard view's window token as an attached dialog, so it
        // opens over the input view's window.
        lp.token = inputView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        // FLAG_NOT_FOCUSABLE keeps key focus with the text field being edited.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onClick(View v){
        dismiss();
    }

    /**
     * Call this instead of show(); it returns whether the dialog was actually shown.
     */
    public boolean showIfReady(){
        configureWindow();
        if(hasEmoji){
            super.show();
            return true;
        }

        return false;
    }
}
