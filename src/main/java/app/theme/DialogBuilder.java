/*
 * Collects dialog settings through chained setters and turns them into a themed Dialog in
 * create(). create() picks a list layout when an adapter is set and a plain layout otherwise,
 * sizes the window, then fills in the title, the message and up to three buttons, each made
 * visible only when something was set for it. Every button click goes through
 * DismissClickListener, which closes the dialog before running the caller's listener. For long
 * lists, a scroll listener uses isLastItemVisible and isAtTop to toggle the top and bottom divider
 * lines.
 */
package app.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.keyboard.lezhuan.R;

public class DialogBuilder {
    private Context context;
    private CharSequence title;
    private CharSequence message;
    private CharSequence okText;
    private CharSequence cancelText;
    private CharSequence middleText;
    private BaseAdapter adapter;

    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private View.OnClickListener middleListener;

    private AdapterView.OnItemClickListener itemClickListener;

    private View customView;

    private boolean showScrollDivider;
    /**
     * Recomputed by create() when showScrollDivider is on and then read by the scroll listener;
     * true means the estimated list content is taller than the maximum list height.
     */
    private boolean bottomDividerShown;

    /**
     * Applied to the title view only; it stays NO_GRAVITY unless setTitleWithGravity was called.
     */
    private int gravity = Gravity.NO_GRAVITY;
    /**
     * Boxed so that null means the layout's own color is kept, which is distinct from a real color
     * value of 0.
     */
    private Integer okTextColor;
    private Integer cancelTextColor;
    private int textSize;
    private boolean buttonsHidden;
    /**
     * Zero keeps the ListView's own selector; any other value is passed to setSelector.
     */
    private int selectorRes;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setTitleRes(int resId) {
        return setTitle(context.getResources().getString(resId));
    }

    /**
     * Sets both the title text and its gravity, whereas setTitle alone leaves the gravity
     * unchanged.
     */
    public DialogBuilder setTitleWithGravity(CharSequence title, int gravity) {
        this.title = title;
        this.gravity = gravity;
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setMessageRes(int resId) {
        return setMessage(context.getResources().getString(resId));
    }

    public DialogBuilder setCancelTextRes(int resId) {
        return setCancelText(context.getResources().getString(resId));
    }

    public DialogBuilder setCancelText(CharSequence text) {
        this.cancelText = text;
        return this;
    }

    public DialogBuilder setOkTextRes(int resId) {
        return setOkText(context.getResources().getString(resId));
    }

    public DialogBuilder setOkText(CharSequence text) {
        this.okText = text;
        return this;
    }

    public DialogBuilder setOkTextColor(int color) {
        this.okTextColor = color;
        return this;
    }

    public DialogBuilder setCancelTextColor(int color) {
        this.cancelTextColor = color;
        return this;
    }

    public DialogBuilder setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public DialogBuilder setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
        return this;
    }

    public DialogBuilder setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public DialogBuilder setMiddleListener(View.OnClickListener middleListener) {
        this.middleListener = middleListener;
        return this;
    }

    /**
     * Only stores the label. The middle button appears only if setMiddleListener is also called,
     * and with a listener but no label the button is given null text.
     */
    public DialogBuilder setMiddleTextRes(int resId) {
        this.middleText = context.getResources().getString(resId);
        return this;
    }

    /**
     * When true, the whole button bar is hidden and the color, middle and cancel settings are not
     * applied.
     */
    public DialogBuilder setButtonsHidden(boolean buttonsHidden) {
        this.buttonsHidden = buttonsHidden;
        return this;
    }

    public DialogBuilder setSelectorRes(int selectorRes) {
        this.selectorRes = selectorRes;
        return this;
    }

    public DialogBuilder setShowScrollDivider(boolean showScrollDivider) {
        this.showScrollDivider = showScrollDivider;
        return this;
    }

    public DialogBuilder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }


    /**
     * Every call builds a new Dialog. Both layouts must contain the title, message and button ids
     * looked up here, and the list layout must also contain the list and both divider lines.
     */
    public Dialog create() {
        final Dialog dialog = new Dialog(context, R.style.NoTitleDialog);
        if (customView != null) {
            dialog.setContentView(customView);
        } else {
            if (adapter != null) {
                dialog.setContentView(R.layout.dialog_list);
                ListView listView = dialog.findViewById(R.id.dialog_list);
                if (selectorRes != 0) {
                    listView.setSelector(selectorRes);
                }

                listView.setAdapter(adapter);
                listView.setOnItemClickListener(itemClickListener);
                // Content height is estimated as item height times item count. For example, with
                // 48px items and a 240px maximum, 6 items give 288 > 240 and the bottom line
                // shows, while 5 items give 240, which is not greater.
                if (showScrollDivider) {
                    int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.dialog_list_item_height);
                    int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.dialog_list_max_height);
                    // Reset here because the field belongs to the builder and would otherwise keep
                    // the result of an earlier create().
                    bottomDividerShown = false;
                    if (itemHeight * adapter.getCount() > maxHeight) {
                        View lineBottom = dialog.findViewById(R.id.line_bottom);
                        lineBottom.setVisibility(View.VISIBLE);
                        bottomDividerShown = true;
                    }

                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // The list cannot scroll, so neither divider is needed and both are
                            // removed from the layout with GONE.
                            if (!bottomDividerShown) {
                                dialog.findViewById(R.id.line_bottom).setVisibility(View.GONE);
                                dialog.findViewById(R.id.line).setVisibility(View.GONE);
                            } else {
                                // The list can scroll. INVISIBLE keeps each line's space so
                                // nothing shifts: the bottom line hides once the last row is fully
                                // shown, and the top line hides while the first row sits at the
                                // top edge.
                                boolean shouldHideBottomDivider = isLastItemVisible(view);
                                dialog.findViewById(R.id.line_bottom).setVisibility(shouldHideBottomDivider ? View.INVISIBLE : View.VISIBLE);
                                boolean shouldHideTopDivider = isAtTop(view);
                                dialog.findViewById(R.id.line).setVisibility(shouldHideTopDivider ? View.INVISIBLE : View.VISIBLE);
                            }
                        }
                    });
                }
            } else {
                dialog.setContentView(R.layout.dialog_default);
            }

            Resources res = context.getResources();
            // Screen width minus a margin on each side, capped at a maximum. For example, a 1080px
            // screen with 32px margins gives 1016, and a 900px cap brings that down to 900.
            int dialogWidth = Math.min(res.getDisplayMetrics().widthPixels - res.getDimensionPixelOffset(R.dimen.dialog_default_margin) * 2,
                    res.getDimensionPixelOffset(R.dimen.dialog_max_width));

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = dialogWidth;
            dialog.getWindow().setAttributes(params);


            if (title != null) {
                TextView titleView = dialog.findViewById(android.R.id.title);
                titleView.setText(title);
                titleView.setGravity(gravity);
                titleView.setVisibility(View.VISIBLE);
            }

            if (message != null) {
                TextView messageView = dialog.findViewById(android.R.id.message);
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
                if (textSize > 0) {
                    messageView.setTextSize(textSize);
                }
            }

            // Shown if either text or a listener was given. With only a listener the button keeps
            // the layout's default label, and with only text a click just dismisses the dialog.
            if (okText != null || okListener != null) {
                TextView okButton = dialog.findViewById(R.id.dialog_ok);
                if (okText != null) {
                    okButton.setText(okText);
                }
                okButton.setOnClickListener(new DismissClickListener(okListener, dialog));
                okButton.setVisibility(View.VISIBLE);
            }

            if (buttonsHidden) {
                dialog.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
            } else {
                if (okTextColor != null) {
                    TextView okButton = dialog.findViewById(R.id.dialog_ok);
                    if (okTextColor != null) {
                        okButton.setTextColor(okTextColor);
                    }
                }

                if (cancelTextColor != null) {
                    TextView cancelButton = dialog.findViewById(R.id.dialog_cancel);
                    if (cancelTextColor != null) {
                        cancelButton.setTextColor(cancelTextColor);
                    }
                }

                // Depends on its listener alone; setting only the middle text does not show the
                // button.
                if (middleListener != null) {
                    TextView middleButton = dialog.findViewById(R.id.dialog_middle);
                    middleButton.setText(middleText);
                    middleButton.setOnClickListener(new DismissClickListener(middleListener, dialog));
                    middleButton.setVisibility(View.VISIBLE);
                }

                if (cancelText != null || cancelListener != null) {
                    TextView cancelButton = dialog.findViewById(R.id.dialog_cancel);
                    if (cancelText != null) {
                        cancelButton.setText(cancelText);
                    }
                    cancelButton.setOnClickListener(new DismissClickListener(cancelListener, dialog));
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }
        }
        return dialog;
    }

    /**
     * True only when the final adapter item is on screen and its bottom edge lies within the
     * list's height. The child index is relative to the first visible row: with rows 3 to 9 of 10
     * shown, the last child is index 6.
     */
    private boolean isLastItemVisible(AbsListView view) {
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            final int childIndex = view.getLastVisiblePosition() - view.getFirstVisiblePosition();
            final View lastChild = view.getChildAt(childIndex);

            if (lastChild != null && view.getHeight() >= lastChild.getBottom()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when position 0 is the first visible row and its top edge is exactly at the list's top,
     * so even a one-pixel scroll gives false.
     */
    private boolean isAtTop(AbsListView view) {
        if (view.getFirstVisiblePosition() == 0) {
            View topView = view.getChildAt(0);

            if (topView != null && topView.getTop() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps a button listener so every click first dismisses the dialog and then calls the wrapped
     * listener if there is one. A null listener makes the button a plain close button. As an inner
     * class, each instance also holds a reference to the builder.
     */
    public class DismissClickListener implements View.OnClickListener {
        private final View.OnClickListener listener;
        private final Dialog dialog;

        public DismissClickListener(View.OnClickListener listener, Dialog dialog) {
            this.listener = listener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }
}
