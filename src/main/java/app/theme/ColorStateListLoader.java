/*
 * Builds an Android ColorStateList either from a literal "#..." color or from selector XML read
 * from disk or from the app's assets. Both public loaders open a stream and hand it to
 * parseStream, which finds the first selector element; parseItems then walks its item children,
 * and parseItem turns each one into a state set and a color in two parallel lists. Color
 * references of the form @color/name are looked up in the caller's colorMap. I/O and XML errors
 * give null, while an unknown color name or an unclosed selector throws.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ColorStateListLoader {

    /**
     * Parallel arrays: STATE_NAMES[i] is the attribute matched in parseItem and STATE_IDS[i] the
     * framework state it maps to, so both must keep the same length and order; any other state
     * attribute is ignored.
     */
    public static final String[] STATE_NAMES = new String[]{ "android:state_selected", "android:state_pressed" };
    public final static int[] STATE_IDS = new int[]{ android.R.attr.state_selected, android.R.attr.state_pressed };

    /**
     * A path starting with '#' is parsed as a color with no file access. Otherwise, if the file
     * under baseDir does not exist and has no .xml suffix, the suffix is added, so "key_text"
     * opens key_text.xml. A file that is still missing raises FileNotFoundException, caught as an
     * IOException, and the method returns null.
     */
    public static ColorStateList loadColorStateList(String baseDir, String xmlPath, Map<String, String> colorMap) {
        if (!xmlPath.startsWith("#")) {
            File xmlFile = new File(baseDir, xmlPath);
            if ((!xmlFile.exists()) && (!xmlPath.endsWith(".xml"))) {
                xmlFile = new File(baseDir, xmlPath + ".xml");
            }
            InputStream in = null;
            try {
                in = new FileInputStream(xmlFile);
                return parseStream(in, colorMap);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
        int color = Color.parseColor(xmlPath);
        // An empty state array matches every state, so this one color applies whether the view is
        // pressed, selected or idle.
        ColorStateList list = new ColorStateList(new int[][]{new int[]{}}, new int[]{color});
        return list;
    }

    /**
     * Asset-based twin of the file loader. A null from FileSystemUtils.resolveAssetName leaves the
     * list null and opens nothing.
     */
    public static ColorStateList loadColorStateList(Context context, String baseDir, String xmlPath, Map<String, String> colorMap) {
        ColorStateList list = null;
        String actualName;
        if (xmlPath.startsWith("#")) {
            int color = Color.parseColor(xmlPath);
            list = new ColorStateList(new int[][]{new int[]{}},new int[]{color});
        } else if (null != (actualName = FileSystemUtils.resolveAssetName(context, baseDir + File.separator + xmlPath))) {
            InputStream in = null;
            try {
                in = context.getAssets().open(baseDir + File.separator + actualName);
                list = parseStream(in, colorMap);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }


    private static ColorStateList parseStream(InputStream in, Map<String, String> colorMap) throws
            IOException,
            XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(in, "UTF-8");
        return parseSelector(parser, colorMap);
    }

    private static ColorStateList parseSelector(XmlPullParser parser, Map<String, String> colorMap) throws
            IOException,
            XmlPullParserException {
        int eventType = parser.getEventType();
        // Skips everything before the first <selector> start tag; a document without one returns
        // null.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String parserName = parser.getName();
                    switch (parserName) {
                        case "selector":
                            return parseItems(parser, colorMap);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return null;
    }

    /**
     * Entered with the parser still on the <selector> start tag, which matches neither branch.
     * Each <item> adds one entry in document order, and ColorStateList uses the first entry whose
     * states match, so order matters: items [pressed → #FF0000, no state → #000000] give red when
     * pressed and black otherwise.
     */
    private static ColorStateList parseItems(XmlPullParser parser, Map<String, String> colorMap) throws
            IOException,
            XmlPullParserException {
        List<int[]> stateList = new LinkedList<int[]>();
        List<Integer> colorList = new LinkedList<Integer>();

        int eventType = parser.getEventType();
        String parserName;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            parserName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("item".equals(parserName)) {
                        parseItem(parser, stateList, colorList, colorMap);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("selector".equals(parserName)) {
                        int[][] states = new int[stateList.size()][];
                        int[] colors = new int[states.length];
                        for (int i = 0; i < states.length; ++i) {
                            states[i] = stateList.get(i);
                            colors[i] = colorList.get(i);
                        }
                        return new ColorStateList(states, colors);
                    }
                    break;
            }
            eventType = parser.next();
        }
        // Reaching the end of the document without </selector> throws instead of returning a
        // partial list.
        throw new RuntimeException("Parse xml failed.");
    }

    /**
     * A recognised state attribute adds its id only when its value is "true"; "false" leaves the
     * state out rather than negating it. An item with no android:color stays transparent.
     */
    private static void parseItem(XmlPullParser parser, List<int[]> stateList, List<Integer> colorList, Map<String, String> colorMap) {
        int color = Color.TRANSPARENT;
        int attrCount = parser.getAttributeCount();
        List<Integer> stateSet = new ArrayList<Integer>();
        for (int i = 0; i < attrCount; ++i) {
            String attr = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if (!"android:color".equals(attr)) {
                for (int s = 0; s < STATE_NAMES.length; ++s) {
                    if (STATE_NAMES[s].equals(attr)) {
                        if ("true".equals(value)) {
                            stateSet.add(STATE_IDS[s]);
                        }
                        break;
                    }
                }
            } else {
                // Anything that is not a literal color is a reference: "@color/bg" becomes key
                // "bg", which must be in colorMap and map to a string Color.parseColor accepts, or
                // the whole parse fails.
                if (value.startsWith("#")) {
                    color = Color.parseColor(value);
                } else {
                    String key = value.replace("@color/", "");
                    if (colorMap != null && colorMap.containsKey(key)) {
                        color = Color.parseColor(colorMap.get(key));
                    } else {
                        throw new RuntimeException("colormap中不存在:" + value);
                    }
                }
            }
        }
        // An item with no true states yields an empty array, which matches any state.
        int[] states = new int[stateSet.size()];
        for (int i = 0; i < states.length; ++i) {
            states[i] = stateSet.get(i);
        }
        stateList.add(states);
        colorList.add(color);
    }
}
