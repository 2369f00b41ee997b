/*
 * Reads the subtype XML resource and puts one InputLanguage per subtype element into the caller's
 * map, keyed by its imeSubtypeLocale attribute. loadSubtypes opens the parser and passes it to
 * parseConfiguration, which hands every start tag to parseInputMethod; that loop reads forward to
 * the input-method end tag and calls parseSubtype for each subtype element. A parse or I/O error
 * is printed and ends loading, keeping the entries added before it.
 */
package app.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.keyboard.lezhuan.R;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubtypeXmlParser {

    private static final String TAG = SubtypeXmlParser.class.getSimpleName();
    private Context context;

    public SubtypeXmlParser(Context context) {
        this.context = context;
    }

    /**
     * The parser is closed after parsing whether or not one of the two caught exceptions occurred.
     */
    protected void loadSubtypes(Map<String, InputLanguage> subtypes) {
        Resources resources = context.getResources();
        int xmlId;

        xmlId = R.xml.subtype_method;
        XmlResourceParser parser = resources.getXml(xmlId);

        try {
            parseConfiguration(parser, subtypes);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        parser.close();
    }

    private void parseConfiguration(XmlPullParser parser, Map<String, InputLanguage> subtypes) throws IOException, XmlPullParserException {
        int type = parser.getEventType();
        Log.d(TAG, "Start parse configurations.");
        while (type != XmlPullParser.END_DOCUMENT) {
            // parseInputMethod consumes events up to the input-method end tag, so this loop
            // resumes after that element.
            if (type == XmlPullParser.START_TAG) {
                parseInputMethod(parser, subtypes);
            }

            type = parser.next();
        }
        Log.d(TAG, "End parse configurations.");
    }

    private void parseInputMethod(XmlPullParser parser, Map<String, InputLanguage> subtypes) throws IOException, XmlPullParserException {
        int type = parser.getEventType();

        while (type != XmlPullParser.END_DOCUMENT) {
            // Advances before inspecting, so the start tag that led here is not examined again;
            // without an input-method end tag the loop stops at the end of the document.
            type = parser.next();
            String tagName;

            if (type == XmlPullParser.START_TAG) {
                tagName = parser.getName();
                Log.d(TAG, "Start Tag: " + tagName);
                if ("subtype".equals(tagName)) {
                    parseSubtype(parser, subtypes);
                }
            } else if (type == XmlPullParser.END_TAG) {
                tagName = parser.getName();
                Log.d(TAG, "End Tag: " + tagName);
                if ("input-method".equals(tagName)) {
                    break;
                }
            }
        }
    }

    /**
     * Elements without subtypeId are skipped, and a later element with the same locale replaces
     * the earlier one. The id is read with HexParser.parseHex and both boolean flags are false.
     */
    private void parseSubtype(XmlPullParser parser, Map<String, InputLanguage> subtypes) {
        String subtypeId = parser.getAttributeValue(null, "subtypeId");
        String locale = parser.getAttributeValue(null, "imeSubtypeLocale");
        String mode = parser.getAttributeValue(null, "imeSubtypeMode");
        String extraValue = parser.getAttributeValue(null, "imeSubtypeExtraValue");
        String isAsciiCapable = parser.getAttributeValue(null, "isAsciiCapable");

        Log.d(TAG, "SubtypeItem: (subtypeId:" + subtypeId + ",imeSubtypeLocale:" + locale + ",imeSubtypeMode:" + mode + ",imeSubtypeExtraValue:" + extraValue + ",isAsciiCapable:" + isAsciiCapable + ")");

        if (subtypeId != null) {
            int id = HexParser.parseHex(subtypeId);
            subtypes.put(locale, new InputLanguage(locale, mode, extraValue, false, false, id));
        }
    }
}
