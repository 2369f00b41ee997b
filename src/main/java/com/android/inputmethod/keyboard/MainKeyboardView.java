package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.keyboard.internal.DrawingPreviewPlacerView;
import com.android.inputmethod.keyboard.list.CanvasList;
import com.baidu.simeji.inputview.keyboard.AbstractKeyboardView;
import com.keyboard.lezhuan.R;

import java.util.List;

import app.theme.BaseCanvasList;
import app.theme.BaseKeyDetector;
import app.theme.DisplayUtil;
import app.theme.DrawingPreviewController;
import app.theme.InputController;
import app.theme.KeyPreviewParams;
import app.theme.KeyboardCallback;
import app.theme.KeyboardLayout;
import app.theme.ListKey;
import app.theme.MultiColumnKeyboardList;
import app.theme.PointerTracker;
import app.theme.SkinTheme;
import app.theme.SymbolCategories;
import app.theme.T9PinyinEngine;
import app.theme.ThemeManager;

/**
 * The keyboard view of the input view: draws the keyboard through an off-screen cache, follows
 * touches with PointerTracker and sends the key actions to the listener the service sets; shows
 * key previews and the theme's tap effects over the window (DrawingPreviewPlacerView).
 */
public class MainKeyboardView extends AbstractKeyboardView
        implements PointerTracker.PointerTrackerListener, ThemeManager.ThemeListener {

    /** Handles touches instead of the pointer trackers when set. */
    public interface TouchHandler {
        void onTouchEvent(MotionEvent me, BaseKeyDetector keyDetector);
    }

    /** Set when the language changed, so that the space bar shows the new one. */
    public boolean languageChanged;

    /** The drawn keyboard; null when it must be drawn again. */
    protected Bitmap keyboardCache;
    protected BaseKeyDetector keyDetector;
    protected TouchHandler touchHandler;
    /** The panel of a key's more keys. */
    protected PopupWindow popupPanel;

    private InputController keyboardActionListener = InputController.EMPTY_LISTENER;
    private final KeyPreviewParams keyPreviewParams = new KeyPreviewParams();
    private boolean keyPreviewEnabled = true;
    private boolean slidingKeyInputPreviewEnabled;
    private boolean gestureInputEnabled;
    private boolean gestureTrailEnabled;
    private boolean gestureFloatingPreviewEnabled;
    private boolean mainDictionaryAvailable;
    private int keyRepeatStartTimeout = 400;
    private int keyRepeatInterval = 50;
    private TextView keyPreviewText;
    private DrawingPreviewPlacerView previewPlacer;
    private final DrawingPreviewController drawingPreviewController = new DrawingPreviewController();
    private MultiColumnKeyboardList pinyinColumn;
    private final Paint pinyinColumnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private final Runnable hidePreview = new Runnable() {
        @Override
        public void run() {
            if (keyPreviewText != null) {
                keyPreviewText.setVisibility(View.INVISIBLE);
            }
        }
    };

    public MainKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainKeyboardView, defStyle,
                R.style.MainKeyboardView);
        keyPreviewParams.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics()));
        keyPreviewParams.lingerTimeout = 70;
        readAttributes(a);
        a.recycle();
        keyDetector = new BaseKeyDetector(0, 0);
        popupPanel = new PopupWindow(context);
    }

    protected void readAttributes(TypedArray a) {
        keyPreviewParams.offset = a.getDimensionPixelOffset(R.styleable.MainKeyboardView_kbdKeyPreviewOffset, 0);
        keyPreviewParams.setHeight(a.getDimensionPixelSize(R.styleable.MainKeyboardView_kbdKeyPreviewHeight,
                keyPreviewParams.getHeight()));
        keyPreviewParams.lingerTimeout = a.getInt(R.styleable.MainKeyboardView_kbdKeyPreviewLingerTimeout,
                keyPreviewParams.lingerTimeout);
        keyRepeatStartTimeout = a.getInt(R.styleable.MainKeyboardView_kbdKeyRepeatStartTimeout, keyRepeatStartTimeout);
        keyRepeatInterval = a.getInt(R.styleable.MainKeyboardView_kbdKeyRepeatInterval, keyRepeatInterval);
    }

    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        if (enabled) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    public void setKeyboardActionListener(InputController listener) {
        keyboardActionListener = listener != null ? listener : InputController.EMPTY_LISTENER;
    }

    public InputController getKeyboardActionListener() {
        return keyboardActionListener;
    }

    public int getKeyRepeatStartTimeout() {
        return keyRepeatStartTimeout;
    }

    public int getKeyRepeatInterval() {
        return keyRepeatInterval;
    }

    @Override
    public void setKeyboard(KeyboardLayout keyboard) {
        super.setKeyboard(keyboard);
        keyDetector.setKeyboard(keyboard, -getPaddingLeft(), -getPaddingTop());
        pinyinColumn = createPinyinColumn(keyboard);
        redrawKeyboard();
    }

    /**
     * T9 layouts (those with the syllable separator key -55) have the pinyin column in the space
     * left of their digit keys, from the row of -55 down to the row of -61. It starts with the
     * common symbols, as T9PinyinEngine shows them when nothing is typed.
     */
    private MultiColumnKeyboardList createPinyinColumn(KeyboardLayout keyboard) {
        Key top = keyboard != null ? keyboard.getKey(-55) : null;
        Key bottom = keyboard != null ? keyboard.getKey(-61) : null;
        if (top == null || bottom == null) {
            return null;
        }
        Rect region = new Rect(getPaddingLeft() + keyboard.leftBoundary, getPaddingTop() + top.getY(),
                getPaddingLeft() + top.getX() - keyboard.horizontalGap,
                getPaddingTop() + bottom.getY() + bottom.getHeight());
        CanvasList.Attribute attribute = BaseCanvasList.createDefaultAttribute();
        int size = DisplayUtil.spToPx(getContext(), 16);
        CanvasList.Attribute.applyTextParams(attribute, size, size, 0, 0, 0, 0, 0, 0, 0);
        MultiColumnKeyboardList column = new MultiColumnKeyboardList(this, region, 1, 4, attribute);
        column.setSelectMode(CanvasList.SelectMode.CLICK);
        column.setSelectListener(new CanvasList.KeyReleaseListener() {
            @Override
            public void onKeyEvent(int index, ListKey key) {
                onPinyinColumnPick(index, key);
            }
        });
        column.setItems(SymbolCategories.categoryMap.get("常用"));
        return column;
    }

    /** A symbol of the column is typed as text; a spelling is confirmed for the T9 input. */
    private void onPinyinColumnPick(int index, ListKey key) {
        List<ListKey> symbols = SymbolCategories.categoryMap.get("常用");
        if (symbols != null && symbols.contains(key)) {
            keyboardActionListener.onTextInput(key.getLabel());
        } else {
            T9PinyinEngine.getInstance().onCandidatePinyinSelected(index, key.getLabel());
        }
    }

    @Override
    public void setTheme(SkinTheme theme) {
        super.setTheme(theme);
        drawingPreviewController.reset();
        theme.setCallback(drawingPreviewController);
        redrawKeyboard();
    }

    @Override
    public void onThemeChanged2(SkinTheme theme) {
        if (theme != null) {
            setTheme(theme);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handleAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        handleDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    /** Follows the theme and finds the preview placer that the input view put at the window's root. */
    protected void handleAttachedToWindow() {
        ThemeManager.getInstance().addListener(this, true);
        View placer = getRootView().findViewById(R.id.drawing_view);
        previewPlacer = placer instanceof DrawingPreviewPlacerView ? (DrawingPreviewPlacerView) placer : null;
        drawingPreviewController.setPlacerView(previewPlacer);
    }

    protected void handleDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        closing();
        drawingPreviewController.recycleDrawables();
        drawingPreviewController.setPlacerView(null);
        previewPlacer = null;
        keyPreviewText = null;
    }

    @Override
    protected void onDrawKeyBackground(Key key, Canvas canvas, Drawable keyBackground, KeyboardLayout keyboard) {
        keyBackground.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (keyboardCache == null || keyboardCache.getWidth() != width || keyboardCache.getHeight() != height) {
            keyboardCache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            super.onDraw(new Canvas(keyboardCache));
        }
        canvas.drawBitmap(keyboardCache, 0, 0, null);
        if (pinyinColumn != null) {
            pinyinColumn.draw(canvas, pinyinColumnPaint);
        }
    }

    /** Draws the whole keyboard again. */
    public void redrawKeyboard() {
        keyboardCache = null;
        invalidate();
    }

    @Override
    public void invalidateAllKeys() {
        keyboardCache = null;
        super.invalidateAllKeys();
    }

    /** Redraws one key. */
    public void redrawKey(Key key) {
        invalidateKey(key);
    }

    @Override
    public void invalidateKey(Key key) {
        redrawKeyboard();
    }

    /** Re-applies the theme to the keys (the key sounds were reloaded). */
    public void reapplyThemeToKeys(boolean force) {
        applyThemeToKeyboard(force);
        redrawKeyboard();
    }

    /** Drops touches and previews in progress and draws the keyboard again. */
    public void cancelTouchesAndRedraw() {
        PointerTracker.cancelAllPointerTrackers();
        hidePreviewNow();
        redrawKeyboard();
    }

    /** Lets go of the drawing cache and the touches before the view is dropped. */
    public void release() {
        closing();
        keyboardCache = null;
    }

    public void r() {
        throw new UnsupportedOperationException("key -52 has no keyboard action yet");
    }

    public void s() {
        throw new UnsupportedOperationException("key -51 has no keyboard action yet");
    }

    /**
     * The gesture-typing preview of the suggestions. This keyboard does no gesture typing (its
     * pointer trackers never start a batch input), so there is no preview to show or dismiss.
     */
    public void showGesturePreview(KeyboardCallback suggestions, boolean showsSuggestions) {
    }

    public void g() {
    }

    /** Cancels touches in progress and closes the key preview and the more-keys panel. */
    public void closing() {
        PointerTracker.cancelAllPointerTrackers();
        hidePreviewNow();
        if (popupPanel != null && popupPanel.isShowing()) {
            popupPanel.dismiss();
        }
    }

    public void setMainDictionaryAvailability(boolean available) {
        mainDictionaryAvailable = available;
    }

    public void setKeyPreviewPopupEnabled(boolean previewEnabled, int delay) {
        keyPreviewEnabled = previewEnabled;
        keyPreviewParams.lingerTimeout = delay;
    }

    public void setSlidingKeyInputPreviewEnabled(boolean enabled) {
        slidingKeyInputPreviewEnabled = enabled;
    }

    public void setGestureHandlingEnabledByUser(boolean gestureInputEnabled, boolean gestureTrailEnabled,
                                                boolean gestureFloatingPreviewEnabled) {
        this.gestureInputEnabled = gestureInputEnabled;
        this.gestureTrailEnabled = gestureTrailEnabled;
        this.gestureFloatingPreviewEnabled = gestureFloatingPreviewEnabled;
    }

    /** Listener x (view coordinates) in keyboard coordinates; negative values (no position) stay. */
    public int getKeyX(int x) {
        return x >= 0 ? keyDetector.getTouchX(x) : x;
    }

    public int getKeyY(int y) {
        return y >= 0 ? keyDetector.getTouchY(y) : y;
    }

    /** Whether a finger is sliding across keys. */
    public boolean isDragging() {
        return PointerTracker.isAnyInSlidingKeyInput();
    }

    /** The pinyin column of the current layout; null when the layout has none. */
    public MultiColumnKeyboardList getPinyinColumn() {
        return pinyinColumn;
    }

    public void setPinyinColumnDate(List<ListKey> items) {
        if (pinyinColumn != null) {
            pinyinColumn.setItems(items);
            redrawKeyboard();
        }
    }

    public KeyPreviewParams getKeyPreviewDrawParams() {
        return keyPreviewParams;
    }

    /** Without distinct multi-touch only one finger is followed at a time. */
    public boolean isSingleTouchMode() {
        return !getContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (getKeyboard() == null) {
            return false;
        }
        if (touchHandler != null) {
            touchHandler.onTouchEvent(me, keyDetector);
            return true;
        }
        // A touch that starts on the pinyin column stays with it until the finger lifts.
        if (pinyinColumn != null && (pinyinColumn.isTouching()
                || (me.getActionMasked() == MotionEvent.ACTION_DOWN
                && pinyinColumn.getRegion().contains((int) me.getX(), (int) me.getY())))) {
            pinyinColumn.onTouchEvent(me);
            return true;
        }
        return processMotionEvent(me);
    }

    public boolean processMotionEvent(MotionEvent me) {
        final PointerTracker tracker = PointerTracker.getPointerTracker(me.getPointerId(me.getActionIndex()));
        if (!isSingleTouchMode() || tracker.isTracking() || PointerTracker.getActivePointerCount() != 1) {
            tracker.processMotionEvent(me, keyDetector, this, this);
        }
        return true;
    }

    /** Shows the key's label enlarged above it, on the preview placer. */
    @Override
    public void showKeyPreview(Key key) {
        if (!keyPreviewEnabled || previewPlacer == null || key.getCode() < 0 || key.getCode() == ' '
                || key.getLabel() == null || key.getLabel().isEmpty()) {
            return;
        }
        removeCallbacks(hidePreview);
        if (keyPreviewText == null) {
            keyPreviewText = new TextView(getContext());
            keyPreviewText.setGravity(Gravity.CENTER);
            keyPreviewText.setBackgroundColor(Color.WHITE);
            keyPreviewText.setTextColor(Color.BLACK);
        }
        if (keyPreviewText.getParent() != previewPlacer) {
            if (keyPreviewText.getParent() != null) {
                ((ViewGroup) keyPreviewText.getParent()).removeView(keyPreviewText);
            }
            previewPlacer.addView(keyPreviewText, new FrameLayout.LayoutParams(0, 0));
        }
        final int previewWidth = key.getWidth();
        final int previewHeight = keyPreviewParams.getHeight();
        ViewGroup.LayoutParams lp = keyPreviewText.getLayoutParams();
        lp.width = previewWidth;
        lp.height = previewHeight;
        keyPreviewText.setLayoutParams(lp);
        keyPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyDrawParams.letterSize * 1.5f);
        keyPreviewText.setText(key.getLabel());
        getLocationInWindow(location);
        int x = location[0] + getPaddingLeft() + key.getX();
        int y = location[1] + getPaddingTop() + key.getY() + key.getHeight() - previewHeight + keyPreviewParams.offset;
        previewPlacer.getLocationInWindow(location);
        keyPreviewText.setTranslationX(x - location[0]);
        keyPreviewText.setTranslationY(y - location[1] - key.getHeight());
        keyPreviewText.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideKeyPreview(Key key) {
        if (keyPreviewText != null) {
            postDelayed(hidePreview, keyPreviewParams.lingerTimeout);
        }
    }

    private void hidePreviewNow() {
        removeCallbacks(hidePreview);
        hidePreview.run();
    }

    /** Plays the theme's tap effect at the key (view coordinates). */
    @Override
    public void handleKeyPosition(int keyX, int keyY) {
        getLocationInWindow(location);
        int[] center = {location[0] + getPaddingLeft() + keyX, location[1] + getPaddingTop() + keyY};
        drawingPreviewController.showPreview(center, center[0], 0);
    }
}
