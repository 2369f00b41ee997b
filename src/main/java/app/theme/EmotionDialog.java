/*
 * Shows a full-width list of emotion strings in a dialog window pinned to the bottom of the screen
 * and parented to the keyboard view's window token. show() resets the scroll position and
 * recomputes the window size before the window appears. Attaching registers this dialog with
 * ThemeManager and hides anchorView; detaching undoes both and restores the keyboard and candidate
 * container backgrounds that a theme replaced. Theme callbacks recolour the top strip, the list
 * background, the dividers and the collapse button. Clicks on the collapse button or on the
 * content outside the top strip dismiss the dialog, and so does losing window focus.
 */
package app.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.simeji.inputview.candidate.CandidateContainer;
import com.keyboard.lezhuan.R;

import java.util.List;

public class EmotionDialog extends Dialog implements View.OnClickListener, ThemeManager.ThemeListener {
    /**
     * Turns the flat item list into rows; setListener and setItems forward to it, so they rely on
     * initViews having run in the constructor.
     */
    private EmotionListAdapter adapter;
    // hidden while the dialog is attached to the window
    private View anchorView;
    private EmotionDividerDecoration itemDecoration;
    private ImageView emotionButton;
    private RecyclerView recyclerView;
    /**
     * Set only when the theme supplies a drawable instead of a colour for the list; a non-null
     * value at detach makes onDetachedFromWindow reset the keyboard container.
     */
    private Drawable listBackground;
    private View topContainer;
    private View contentView;
    /**
     * Non-null once a theme has been applied; at detach it makes onDetachedFromWindow reset the
     * candidate container background.
     */
    private Drawable topBackground;

    public EmotionDialog(Context context, View anchorView) {
        super(context, R.style.dialogNoTitle);
        this.anchorView = anchorView;
        initViews(context);
    }

    private void initViews(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_emotion_list, null);
        contentView.setOnClickListener(this);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);

        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        adapter = new EmotionListAdapter(context);
        recyclerView.setAdapter(adapter);
        itemDecoration = new EmotionDividerDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setPadding(0, 0, 0, 0);
        // Default list colour until onThemeChanged2 applies a theme.
        recyclerView.setBackgroundColor(Color.parseColor("#eeeeee"));
        emotionButton = findViewById(R.id.emotion_button);
        emotionButton.setOnClickListener(this);

        topContainer = findViewById(R.id.top_container);
        // The top strip is one screen width wide and top-padding tall, the same height
        // updateWindowLayout reserves above the list.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(KeyboardHeightHelper.getScreenWidth(context), KeyboardHeightHelper.getTopPadding(context));
        topContainer.setLayoutParams(lp);
        // Giving the top strip its own listener means clicks there reach the top_container case,
        // which does nothing, so they do not dismiss the dialog.
        topContainer.setOnClickListener(this);
    }

    private void updateWindowLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        // Turns off the window animations, so the dialog appears and disappears at once.
        window.setWindowAnimations(0);
        MainKeyboardView keyboardView = InputViewController
                .getInstance().getKeyboardView();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The keyboard view should already be attached to a window when show() runs, because its
        // window token becomes this dialog's parent token.
        lp.token = keyboardView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        lp.gravity = Gravity.BOTTOM;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        lp.width = KeyboardHeightHelper.getScreenWidth(getContext());
        // Window height is the keyboard body plus the top strip; for example, a body of 600 px and
        // a padding of 120 px give a 720 px window.
        lp.height = KeyboardHeightHelper.getBodyHeight(getContext()) + KeyboardHeightHelper.getTopPadding(getContext());
        window.setAttributes(lp);

        // The existing params objects of the content view and the top strip are changed in place
        // to match the window size.
        ViewGroup.LayoutParams contentlp = contentView.getLayoutParams();
        contentlp.height = lp.height;
        contentlp.width = lp.width;

        ViewGroup.LayoutParams candidatelp = topContainer.getLayoutParams();
        candidatelp.height = KeyboardHeightHelper.getTopPadding(getContext());
        candidatelp.width = lp.width;
    }

    public void setListener(InputController listener) {
        adapter.setListener(listener);
    }

    /**
     * Replaces the whole list and redraws every row, because the adapter does not notify by
     * itself.
     */
    public void setItems(List<String> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the dialog is attached; onDetachedFromWindow removes it.
        ThemeManager.getInstance().addListener(this, true);
        if (anchorView != null) {
            anchorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.getInstance().removeListener(this);
        if (anchorView != null) {
            anchorView.setVisibility(View.VISIBLE);
        }

        // The keyboard container is reset only when a theme drawable was used for the list; both
        // the controller lookup and the container may be missing.
        if (listBackground != null) {
            KeyboardContainer container = (KeyboardContainer) InputViewController.getInstance().keyboardRegion.findViewById(R.id.keyboard_view_container);
            if (container != null) {
                container.setBackgroundDrawable(null);
                container.setKeyboardShown(true);
            }
        }

        // Same reset for the candidate container, done only when a theme has supplied the top
        // background.
        if (topBackground != null) {
            CandidateContainer container = InputViewController.getInstance().getCandidateView().getContainer();
            if (container != null) {
                container.setBackgroundDrawable(null);
                container.setUseKeyboardBackground(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emotion_button:
                //退出
                if (isShowing()) {
                    dismiss();
                }
                break;
            // Clicks on the top strip do nothing, so the dialog stays open.
            case R.id.top_container:
                break;
            default:
                //退出
                if (isShowing()) {
                    dismiss();
                }
        }
    }

    @Override
    public void onThemeChanged2(SkinTheme theme) {
        // A null theme leaves the colours from the previous theme or the #eeeeee default.
        if (theme != null) {
            topBackground = theme.getDrawable("candidate", "background");
            topContainer.setBackgroundDrawable(topBackground);

            int color = theme.getIntFromConfig("convenient", "background");
            // A config colour of 0 counts as missing, so a fully transparent colour cannot be
            // chosen this way; the theme drawable is used instead.
            if (color != 0) {
                recyclerView.setBackgroundColor(color);
            } else {
                listBackground = theme.getDrawable("convenient", "background");
                recyclerView.setBackgroundDrawable(listBackground);
            }

            itemDecoration.setDividerColor(theme.getIntFromConfig("convenient", "divider_background"));

            // Picks the suggestion text colours for the enabled and selected states, with 0 when
            // the theme defines no matching state.
            ColorStateList textStateList = theme.getColorStateList("candidate", "suggestion_text_color");
            int normalColor = textStateList.getColorForState(new int[] {android.R.attr.state_enabled}, 0);
            int highlightColor = textStateList.getColorForState(new int[] {android.R.attr.state_selected}, 0);

            // The first state set that matches wins, so a pressed button gets the highlight colour
            // and an enabled one that is not pressed gets the normal colour.
            ColorStateList colorStateList = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_enabled}
            }, new int[]{
                    highlightColor, normalColor
            });

            Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_arrow_up);
            Drawable tintedDrawable = new TintedDrawable(drawable, colorStateList);
            emotionButton.setImageDrawable(tintedDrawable);
        }
    }

    @Override
    public void show() {
        // Each time the dialog opens it starts at the first row.
        recyclerView.scrollToPosition(0);
        updateWindowLayout();
        super.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // dismiss the dialog once it loses focus
        if (!hasFocus) {
            // Any exception thrown by dismiss here is swallowed, so a lost-focus event can never
            // crash the keyboard.
            try {
                if (isShowing()) {
                    dismiss();
                }
            } catch (Exception e) {
                //ignore that
            }
        }
    }
}
