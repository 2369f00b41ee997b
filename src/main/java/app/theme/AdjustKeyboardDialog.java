/*
 * Builds and caches a full-screen panel dialog in which the user drags a handle to change the
 * keyboard height while a preview resizes. getDialog inflates and wires the layout once, sizes the
 * preview from KeyboardHeightHelper's stored total height, and attaches the window to the input
 * view's token; later calls return the same dialog until dismissDialog clears it. Touch events on
 * the handle write a new input height through KeyboardHeightHelper, re-read the total height into
 * the preview and make the IME reset its keyboard state. touchY carries the ACTION_DOWN position
 * into the later MOVE and UP events.
 */
package app.theme;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.inputview.InputView;
import com.keyboard.lezhuan.R;

public class AdjustKeyboardDialog {

	public static final String TAG = AdjustKeyboardDialog.class.getSimpleName();
	private Context context;
	private Dialog dialog;
	private LinearLayout keyboardLayout;
	private LinearLayout buttonLayout;
	private TextView finishButton;
	private TextView restoreButton;
	private int keyboardHeight;
	private int touchY;

	public AdjustKeyboardDialog(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Nulling the field after dismiss makes the next getDialog call build a new dialog from
	 * scratch.
	 */
	protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public Dialog getDialog() {

        // The dialog window needs this view's window token, so there is no dialog while no input
        // view exists.
        InputView inputView = InputViewController.getInstance().getInputView();
        if (inputView == null) return null;

        // The layout and listeners are built only on the first successful call; later calls return
        // the cached dialog unchanged.
        if (this.dialog == null) {
        	Context ctx = context;
            if (ctx == null)
            	return null;
            
            View keyboard = View.inflate(ctx, R.layout.adjust_keyboard_dialog_keyboard, null);
            keyboardLayout = keyboard.findViewById(R.id.layout);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)keyboardLayout.getLayoutParams();
            // The preview starts at the height currently stored by KeyboardHeightHelper, so it
            // matches the live keyboard.
            lp.height = KeyboardHeightHelper.getTotalHeight(ctx);
            keyboardHeight = lp.height;
            keyboardLayout.setLayoutParams(lp);

            buttonLayout = keyboard.findViewById(R.id.btn_layout);

            finishButton = keyboard.findViewById(R.id.finish);
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            
            restoreButton = keyboard.findViewById(R.id.restore);
            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then clears the stored height and makes the IME rebuild so
                    // the keyboard returns to its reset height.
                    dismissDialog();
                    KeyboardHeightHelper.resetInputHeight();
                    InputViewController.getInstance().getIme().resetKeyboardState();
                }
            });
            // Minimum height change in pixels, from dpToPxForDevice(ctx, 3.0F), below which a drag
            // step is ignored.
            final int space = DisplayUtil.dpToPxForDevice(ctx, 3.0F);
            keyboard.findViewById(R.id.adjust).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:

                            // Moving the finger up gives a positive delta and a taller keyboard.
                            // Example: touchY 400, release at 380, delta 20, preview 600 gives
                            // height 620; with space 9 the change of 20 passes and is stored.
                            int delta = touchY - (int)event.getY();
                            if (keyboardLayout != null) {
                            	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)keyboardLayout.getLayoutParams();
                                int height = delta + lp.height;
                                // Steps smaller than space are dropped, which avoids rebuilding
                                // the keyboard for tiny jitters.
                                if (Math.abs(lp.height - height) >= space) {
                                    KeyboardHeightHelper.setInputHeight(IMEManager.app, height);
                                    // The preview takes the total height as KeyboardHeightHelper
                                    // reports it after storing, not the raw sum computed above.
                                    lp.height = KeyboardHeightHelper.getTotalHeight(IMEManager.app);
                                    keyboardLayout.setLayoutParams(lp);
                                    InputViewController.getInstance().getIme().resetKeyboardState();
                                }
                            }

                            // Release our grasp.
                            touchY = 0;

                            // Restores the buttons that ACTION_DOWN hid during the drag.
                            if (buttonLayout != null) {
                                buttonLayout.setVisibility(View.VISIBLE);
                            }
                            break;

                        case MotionEvent.ACTION_DOWN:
                            touchY = (int)event.getY();

                            if (buttonLayout != null) {
                                buttonLayout.setVisibility(View.INVISIBLE);
                            }
                            break;

                        case MotionEvent.ACTION_MOVE: {
                            // This is the delta declared under ACTION_UP; a switch body is one
                            // scope, so the assignment compiles even though that case did not run.
                            delta = touchY - (int)event.getY();
                            if (keyboardLayout != null) {
                            	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
                                int height = delta + lp.height;
                                if (Math.abs(lp.height - height) >= space) {
                                    KeyboardHeightHelper.setInputHeight(IMEManager.app, height);
                                    lp.height = KeyboardHeightHelper.getTotalHeight(IMEManager.app);
                                    keyboardLayout.setLayoutParams(lp);
                                    InputViewController.getInstance().getIme().resetKeyboardState();
                                }
                            }
                            break;
                        }
                    }
                    // Consuming every event, DOWN included, keeps MOVE and UP coming to this
                    // handle.
                    return true;
                }
            });

            this.dialog = new Dialog(ctx, R.style.dialogNoTitle);
            // Touches outside do not close it; only the finish and restore buttons do.
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setContentView(keyboard);

            Window window = this.dialog.getWindow();
            if (window == null) {
                return null;
            }

            window.setWindowAnimations(0);
            window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            // Attaching to the input view's token with TYPE_APPLICATION_PANEL places the dialog as
            // a panel of the keyboard's window.
            attributes.token = inputView.getWindowToken();
            attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            window.setAttributes(attributes);
            // FLAG_NOT_FOCUSABLE keeps the dialog from taking key input focus away from the field
            // being typed into.
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        return this.dialog;
    }

}
