/*
 * Walks the pull parser from its current event to the end of the document and collects every color
 * element, at any depth, into a new HashMap.
 */
package app.theme;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a skin's theme_colors.xml,
 * <pre>
 * &lt;resources&gt;
 *     &lt;color name="key_text"&gt;#FF333333&lt;/color&gt;
 * &lt;/resources&gt;
 * </pre>
 * into a map of name to colour string (the form Color.parseColor accepts). Never returns null.
 */
public class ColorMapParser {

    public static Map<String, String> parseColorMap(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> colors = new HashMap<String, String>();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && "color".equals(parser.getName())) {
                String name = parser.getAttributeValue(null, "name");
                // nextText reads the element's text and leaves the parser on its end tag; it
                // throws if the element holds child elements.
                String value = parser.nextText();
                if (!TextUtils.isEmpty(name) && value != null) {
                    // The value is trimmed, and a name seen twice keeps its last value.
                    colors.put(name, value.trim());
                }
            }
            eventType = parser.next();
        }
        return colors;
    }

    /**
     * Gives the same result as parseColorMap.
     */
    public static Map<String, String> parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        return parseColorMap(parser);
    }
}
