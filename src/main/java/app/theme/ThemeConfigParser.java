/*
 * Reads a skin configuration XML into a two-level map from module type to item name to ThemeItem.
 * parse() walks to each configuration element and reads its attributes first. A parent attribute
 * starts a recursive parse of the Android XML resource skin_<parent>_config, whose items are
 * merged in and marked inherited. The module and item elements are read afterwards into the same
 * map, so a child item with the same module and name replaces the parent's entry. The Context must
 * be set before parsing because the parent lookup uses it.
 */
package app.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.baidu.simeji.IMEManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * class: ThemeConfigParser
 * <p>
 * |-- configuration
 * |    |--- module
 * |          |--- item
 * |          |--- item
 * |
 * |-- configuration
 * |    |--- module
 * |          |--- item
 * |          |--- item
 */
public class ThemeConfigParser {
    private int version;
    private boolean animatable;

    private String animator;
    private String theme;
    private String parent;

    private Map<String, Map<String, ThemeItem>> modules;
    private Context context;

    public ThemeConfigParser() {
        this.version = 0;
        this.modules = new HashMap<>();
    }

    /**
     * @param parser:xml pull parser
     * @return the parsed configuration
     * parse theme config information
     */
    public static ThemeConfigParser parse(XmlPullParser parser, Context context) throws IOException, XmlPullParserException {
        ThemeConfigParser config = new ThemeConfigParser();
        // Set before parsing because loadParentConfig reads resources and the package name through
        // this context.
        config.context = context;
        config.parseConfiguration(parser);
        return config;
    }

    public String getAnimator() {
        return animator;
    }

    private void parseConfiguration(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        // Every configuration element in the document is processed, and each one adds to the same
        // modules map.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("configuration".equals(tag)) {
                    readAttributes(parser);
                    parseModules(parser);
                }
            }

            eventType = parser.next();
        }
    }

    protected void readAttributes(XmlPullParser parser) {
        version = ParseUtils.parseInt(parser.getAttributeValue(null, "version"), 0);
        animatable = ParseUtils.parseBoolean(parser.getAttributeValue(null, "animatable"), false);
        animator = parser.getAttributeValue(null, "animator");
        theme = parser.getAttributeValue(null, "theme");
        parent = parser.getAttributeValue(null, "parent");
        // The parent is merged here, before this configuration's modules are read, which is what
        // lets child items override parent items.
        if (!TextUtils.isEmpty(parent)) {
            loadParentConfig(parent);
        }
    }

    private void loadParentConfig(String extendParent) {
        String runtimeName = "skin_" + extendParent + "_config";
        Resources res = context.getResources();
        // The parent is found by name among the app's xml resources, so parent white resolves
        // skin_white_config; only an id above 0 counts as found.
        int xmlId = ResourceUtils.getResourceId(IMEManager.app, "xml", runtimeName);
        if (xmlId > 0) {
            XmlResourceParser extendParser = null;
            try {
                extendParser = res.getXml(xmlId);
                // A parent can name its own parent, so chains resolve recursively; any failure is
                // logged and leaves that parent's items out.
                mergeModules(parse(extendParser, context).getModules());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (extendParser != null) {
                    extendParser.close();
                }
            }
        } else {
            if (TestConfig.testMode) {
                throw new RuntimeException("Didn't find the theme configuration. Please check in :" + context.getPackageName() + "-->" + extendParent);
            } else {
                // Outside test mode, a missing parent switches the whole keyboard to the preset
                // white theme as a side effect of parsing.
                ThemeManager.getInstance().setTheme(new PresetTheme(context, "white"));
            }

        }
    }

    private void mergeModules(Map<String, Map<String, ThemeItem>> extendModules) {
        if (extendModules == null) {
            return;
        }

        for (Map.Entry<String, Map<String, ThemeItem>> columns : extendModules.entrySet()) {
            Map<String, ThemeItem> columnMap = modules.get(columns.getKey());

            if (columnMap == null) {
                columnMap = new HashMap<String, ThemeItem>();
            }

            // Parent items replace any entry already stored under the same name and are all marked
            // inherited, whatever their own parent attribute says.
            for (Map.Entry<String, ThemeItem> items : columns.getValue().entrySet()) {
                ThemeItem item = items.getValue();
                item.inherited = true;
                columnMap.put(items.getKey(), item);
            }

            modules.put(columns.getKey(), columnMap);
        }
    }

    /**
     * <configuration>
     * <p>
     * <module>
     * <item/>
     * </module>
     *
     * </configuration>
     */
    protected void parseModules(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();

        Map<String, ThemeItem> columns = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // next() is called before the check, so the configuration start tag itself is skipped;
            // reading stops at the configuration end tag.
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // element 'module'
                if ("module".equals(tag)) {
                    columns = getOrCreateModule(parser);
                    parseModule(parser, columns);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if ("configuration".equals(parser.getName())) {
                    break;
                }
            }
        }
    }

    /**
     * <module type="">
     * <item/>
     * </module>
     */
    private Map<String, ThemeItem> getOrCreateModule(XmlPullParser parser) {
        // A module without a type attribute is stored under the null key, which HashMap accepts,
        // and repeated modules of one type share one map.
        String type = parser.getAttributeValue(null, "type");
        Map<String, ThemeItem> columns = modules.get(type);

        if (columns == null) {
            columns = new HashMap<>();
        }

        modules.put(type, columns);
        return columns;
    }

    private void parseModule(XmlPullParser parser, Map<String, ThemeItem> columns) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // element 'item'
                if ("item".equals(tag)) {
                    parseItem(parser, columns);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Nested elements other than item are ignored until the module end tag.
                if ("module".equals(parser.getName())) {
                    break;
                }
            }
        }
    }

    private void parseItem(XmlPullParser parser, Map<String, ThemeItem> columns) {
        // Missing attributes come through as null; an item with no name goes under the null key,
        // and a later item with the same name replaces an earlier one.
        String key = parser.getAttributeValue(null, "name");
        String type = parser.getAttributeValue(null, "type");
        String value = parser.getAttributeValue(null, "value");
        String parent = parser.getAttributeValue(null, "parent");
        String no_cache = parser.getAttributeValue(null, "no-cache");
        String ref = parser.getAttributeValue(null, "ref");

        ThemeItem item = new ThemeItem(type, value);
        // Each flag is set only for the exact lowercase string true.
        item.noCache = "true".equals(no_cache);
        item.ref = ref;
        item.inherited = "true".equals(parent);
        columns.put(key, item);
    }

    public ThemeItem getItem(String module, String key) {
        Map<String, ThemeItem> columns = modules.get(module);
        return columns != null ? columns.get(key) : null;
    }

    /**
     * @return the parsed modules (not a copy)
     */
    public Map<String, Map<String, ThemeItem>> getModules() {
        // Callers get the live map, so any change they make alters this parser's state.
        return modules;
    }

    public String getTheme() {
        return theme;
    }

    /**
     * One configuration entry: type and value as written, noCache and inherited from the no-cache
     * and parent attributes (inherited is also forced true by a parent merge), and ref copied as
     * written.
     */
    public static class ThemeItem {
        public String type;
        public String value;
        public boolean noCache;
        public String ref;
        public boolean inherited;

        public ThemeItem(String type, String value) {
            this.type = type;
            this.value = value;
        }

        public ThemeItem() {
        }
    }

    public static final String TAG = ThemeConfigParser.class.getSimpleName();
}
