/*
 * Reads a keyboard XML resource with a pull parser and fills the shared params with pixel
 * geometry. The Keyboard tag sets paddings, gaps and the default key size, each Row becomes a
 * KeyboardRow whose Key and Spacer children are laid out in document order, and each key-style is
 * stored by name for the keys after it. currentY is the running top of the next row: it starts at
 * the top padding and each parsed row adds its height. Before each row the number-row interceptor
 * is given the row index, and onOperation parses another row XML into the same params. Call load
 * before build.
 */
package app.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import com.android.inputmethod.keyboard.Key;
import com.baidu.simeji.keyboard.builder.number.KeyboardBuilderNumberInterceptor;
import com.keyboard.lezhuan.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses a keyboard XML (res/xml/kbd_*: &lt;Keyboard&gt; with &lt;Row&gt;s of &lt;Key&gt;s and
 * &lt;Spacer&gt;s, and &lt;key-style&gt;s; or a lone &lt;Row&gt;) into keys with pixel geometry for a
 * keyboard id. Sizes in the XML are fractions: widths and horizontal gaps of the keyboard width,
 * heights, vertical gaps and paddings of its height. With the number row on, the row XML that
 * NumberKeyInterceptor.createDefault() names is built before the first row, the keyboard growing
 * by its height.
 */
public class KeyboardBuilder<KP extends KeyboardParams> implements NumberCallback {
    private static final String TAG_KEYBOARD = "Keyboard";
    private static final String TAG_ROW = "Row";
    private static final String TAG_KEY = "Key";
    private static final String TAG_SPACER = "Spacer";
    private static final String TAG_KEY_STYLE = "key-style";

    private final Resources resources;
    protected final KP params;
    /**
     * Style lookup happens while each Key is parsed, so a style must appear before the keys naming
     * it; a later style with the same name replaces the earlier one.
     */
    private final Map<String, KeyStyle> keyStyles = new HashMap<>();
    private final KeyFactory keyFactory = KeyFactory.DEFAULT;
    private final KeyboardBuilderNumberInterceptor numberRow = new KeyboardBuilderNumberInterceptor(this);
    /**
     * Pixel y of the next row's top; set by parseKeyboardAttributes and advanced by every row,
     * including rows parsed from onOperation.
     */
    private int currentY;

    public KeyboardBuilder(Context context, KP params) {
        this.resources = context.getResources();
        this.params = params;
        numberRow.registerIntProcessor(NumberKeyInterceptor.createDefault());
    }

    public KeyboardBuilder<KP> setNumberRowEnabled(boolean enabled) {
        numberRow.setEnabled(enabled);
        return this;
    }

    /**
     * Size and shift state are copied before parsing because parseKeyboardAttributes derives
     * paddings and base sizes from params.width and params.height; setNumberRowEnabled has to be
     * called before this.
     */
    public KeyboardBuilder<KP> load(int xmlId, KeyboardState id) {
        params.id = id;
        params.width = id.width;
        params.height = id.height;
        params.shifted = id.isAlphabetShifted();
        parse(xmlId);
        return this;
    }

    private void parse(int xmlId) {
        XmlResourceParser parser = resources.getXml(xmlId);
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                final String tag = parser.getName();
                if (TAG_KEYBOARD.equals(tag)) {
                    parseKeyboardAttributes(Xml.asAttributeSet(parser));
                } else if (TAG_ROW.equals(tag)) {
                    // baseWidth stays 0 until parseKeyboardAttributes has run, so a file starting
                    // with Row gets defaults: no paddings or gaps, a key width of a tenth of the
                    // width and a row height of the full height.
                    if (params.baseWidth == 0) {
                        // A lone row: the keyboard's defaults.
                        parseKeyboardAttributes(null);
                    }
                    // Called before the row is built, with the index the row is about to get (0
                    // for the first), so a row added here lands above it.
                    numberRow.interceptKeyCode(params.rows.size());
                    parseRow(parser);
                } else if (TAG_KEY_STYLE.equals(tag)) {
                    parseKeyStyle(Xml.asAttributeSet(parser));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Parse failures become an unchecked exception naming the resource; the finally still
            // closes the parser.
            throw new IllegalArgumentException("Keyboard XML " + resources.getResourceEntryName(xmlId)
                    + " cannot be read", e);
        } finally {
            parser.close();
        }
    }

    /** The number row interceptor's Add: the row XML (secondaryCode) is built at this point. */
    @Override
    public void onOperation(int primaryCode, int secondaryCode) {
        // The nested parse writes into the same params and moves currentY; for example a main
        // keyboard 800 tall plus an 80 pixel row moves currentY by 80 and makes params.height 880,
        // while baseHeight stays as computed.
        int top = currentY;
        parse(secondaryCode);
        params.height += currentY - top;
    }

    @Override
    public void onValue(int value) {
    }

    @Override
    public void onRemove(int count) {
    }

    @Override
    public void onText(String text) {
    }

    public KeyboardLayout build() {
        return new KeyboardLayout(params);
    }

    private void parseKeyboardAttributes(AttributeSet attrs) {
        TypedArray a = attrs != null ? resources.obtainAttributes(attrs, R.styleable.KeyboardLayout) : null;
        final int height = params.height;
        params.topPadding = (int) fraction(a, R.styleable.KeyboardLayout_kbdTopPadding, height, 0);
        params.bottomPadding = (int) fraction(a, R.styleable.KeyboardLayout_kbdBottomPadding, height, 0);
        params.leftPadding = 0;
        params.baseWidth = params.width;
        // For example height 800 with fractions giving a top padding of 40 and a bottom padding of
        // 16 leaves a baseHeight of 744.
        params.baseHeight = height - params.topPadding - params.bottomPadding;
        final int baseWidth = params.baseWidth;
        final int baseHeight = params.baseHeight;
        params.horizontalGap = (int) fraction(a, R.styleable.KeyboardLayout_kbdHorizontalGap, baseWidth, 0);
        params.verticalGap = (int) fraction(a, R.styleable.KeyboardLayout_kbdVerticalGap, baseHeight, 0);
        // Without an attribute the key width is a tenth of the base width, e.g. 108 for 1080, and
        // the row height is the whole base height.
        params.defaultKeyWidth = (int) fraction(a, R.styleable.KeyboardLayout_kbdKeyWidth, baseWidth, baseWidth / 10f);
        params.defaultRowHeight = (int) fraction(a, R.styleable.KeyboardLayout_kbdRowHeight, baseHeight, baseHeight);
        params.layoutType = a != null ? a.getInt(R.styleable.KeyboardLayout_kbdLayoutType, 0) : 0;
        currentY = params.topPadding;
        if (a != null) {
            a.recycle();
        }
    }

    /**
     * getFraction scales by base for plain fractions and by the second base for parent fractions;
     * both are the same here, so either form is measured against the same size.
     */
    private static float fraction(TypedArray a, int index, int base, float defValue) {
        return a != null ? a.getFraction(index, base, base, defValue) : defValue;
    }

    private void parseRow(XmlResourceParser parser) throws XmlPullParserException, IOException {
        TypedArray a = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.KeyboardLayout);
        final int rowHeight;
        final int keyWidth;
        try {
            // Row sizes are fractions of the base sizes, falling back to the keyboard's defaults
            // when the Row sets none.
            rowHeight = (int) a.getFraction(R.styleable.KeyboardLayout_kbdRowHeight, params.baseHeight,
                    params.baseHeight, params.defaultRowHeight);
            keyWidth = (int) a.getFraction(R.styleable.KeyboardLayout_kbdKeyWidth, params.baseWidth,
                    params.baseWidth, params.defaultKeyWidth);
        } finally {
            a.recycle();
        }
        KeyboardRow row = new KeyboardRow(params, params.rows.size(), currentY, rowHeight, keyWidth);
        params.rows.add(row);
        int event;
        // Reads up to the Row's end tag; every child is read with the key attributes, and tags
        // other than Key and Spacer are skipped.
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                final String tag = parser.getName();
                TypedArray keyAttrs = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Key);
                try {
                    if (TAG_KEY.equals(tag)) {
                        // A Key without kbdKeyStyle or with an unknown name gets null here and
                        // falls back to KeyStyle.EMPTY, so it uses only its own attributes.
                        KeyStyle style = keyStyles.get(keyAttrs.getString(R.styleable.Keyboard_Key_kbdKeyStyle));
                        Key key = keyFactory.createKey(null, keyAttrs, style != null ? style : KeyStyle.EMPTY,
                                params, row);
                        params.keys.add(key);
                    } else if (TAG_SPACER.equals(tag)) {
                        // A Spacer moves the row's position by its width without adding a key.
                        row.skip(row.getKeyWidth(keyAttrs));
                    }
                } finally {
                    keyAttrs.recycle();
                }
            } else if (event == XmlPullParser.END_TAG && TAG_ROW.equals(parser.getName())) {
                break;
            }
        }
        // Only the row height is added; the vertical gap is not added to currentY here.
        currentY += rowHeight;
    }

    private void parseKeyStyle(AttributeSet attrs) {
        TypedArray nameAttrs = resources.obtainAttributes(attrs, R.styleable.KeyStyle);
        String name = nameAttrs.getString(R.styleable.KeyStyle_kbdStyleName);
        nameAttrs.recycle();
        if (name != null) {
            // Kept (not recycled) while keys may name the style.
            keyStyles.put(name, new KeyStyle(resources.obtainAttributes(attrs, R.styleable.Keyboard_Key)));
        }
    }
}
