/*
 * Builds an AnimationDrawable from animation-list XML whose frames are loaded from files under a
 * base directory. parse scans the whole document; each animation-list element sets one-shot mode
 * and appends its direct item children as frames to the same drawable, each loaded by
 * DrawableLoader with the shared BitmapListener. Parse errors are printed and the frames read so
 * far are kept.
 */
package app.theme;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlAnimationDrawable extends AnimationDrawable {

    private final String directory;
    private final BitmapListener listener;

    public XmlAnimationDrawable(String directory, BitmapListener listener) {
        this.directory = directory;
        this.listener = listener;
    }

    /**
     * Never returns null: after an XML or I/O error the partly built drawable is returned.
     */
    public static XmlAnimationDrawable parse(String directory, XmlPullParser parser, BitmapListener listener) {
        XmlAnimationDrawable drawable = new XmlAnimationDrawable(directory, listener);
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String parserName = parser.getName();
                        if ("animation-list".equals(parserName)) {
                            drawable.parseAnimationList(parser);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    private void parseAnimationList(XmlPullParser parser) throws IOException, XmlPullParserException {
        int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; ++i) {
            String attribute = parser.getAttributeName(i);
            switch (attribute) {
                case "android:oneshot":
                    String value = parser.getAttributeValue(i);
                    // false is supplied as the fallback value; a false one-shot setting makes the
                    // animation loop.
                    setOneShot(ParseUtils.toBoolean(value, false));
                    break;
            }
        }
        parseItems(parser);
    }

    /**
     * depth is the level of the list's children. The loop stops at the end of the document or at
     * an end tag shallower than that, which is the list's own closing tag; deeper start tags and
     * those not named item are skipped, so nested elements add no frames.
     */
    private void parseItems(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        depth++;
        int type;
        for (; (type = parser.next()) != XmlPullParser.END_DOCUMENT &&
                ((parser.getDepth() >= depth) || (type != XmlPullParser.END_TAG));) {
            if (type != XmlPullParser.START_TAG ||
                    parser.getDepth() > depth ||
                    !parser.getName().equals("item")) {
                continue;
            }
            Drawable drawable = null;
            // -1 stays as the duration when the attribute is absent and is also the fallback
            // passed to ParseUtils.toInt.
            int duration = -1;
            int attrCount = parser.getAttributeCount();
            for (int i = 0; i < attrCount; i++) {
                String attribute = parser.getAttributeName(i);
                switch (attribute) {
                    case "android:drawable":
                        String value = parser.getAttributeValue(i);
                        if (!TextUtils.isEmpty(value)) {
                            drawable = DrawableLoader.loadDrawable(directory, value, listener);
                        }
                        break;
                    case "android:duration":
                        duration = ParseUtils.toInt(parser.getAttributeValue(i), duration);
                        break;
                }
            }
            // An item with no drawable attribute, an empty one, or one for which DrawableLoader
            // returned null adds no frame.
            if (drawable != null) {
                addFrame(drawable, duration);
            }
        }
    }
}
