/*
 * Sends analytics events to ServerConfig after logging them. The map, pair and action helpers
 * build a JSONObject and pass it to reportEvent, which uses the application context held in
 * IMEManager.app, while reportEventWithContext takes the context as an argument. Activity-level
 * reports send a fixed value name and also record an optimizer start.
 */
package app.theme;

import android.content.Context;
import android.util.Pair;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.SimejiApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsReportHelper {
    public static void reportEvent(String key, JSONObject data) {
        // Logs at debug level, whereas reportEventWithContext logs at info level.
        KeyboardLog.logDebugTagged("IME_StatsReportHelper", "report event, key: " + key + ", data: " + data);
        ServerConfig.reportEventWithContext(IMEManager.app, key, data);
    }

    public static void reportEventWithContext(Context context, String key, JSONObject data) {
        KeyboardLog.logInfo("IME_StatsReportHelper", "report event, key: " + key + ", data: " + data);
        ServerConfig.reportEventWithContext(context, key, data);
    }

    public static void reportEventKey(String key) {
        reportEvent(key, new JSONObject());
    }

    /**
     * A null map gives an empty JSON object. A null key raises JSONException, which is printed and
     * the event is dropped; a null value removes the key instead of storing it.
     */
    public static void reportEventMap(String key, Map<String, String> data) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (data != null) {
                for (String tmpKey : data.keySet()) {
                    jsonObject.put(tmpKey, data.get(tmpKey));
                }
            }
            reportEvent(key, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void reportClick(String tab, String button) {
        Map map = new HashMap();
        map.put("page", tab);
        map.put("button", button);
        reportEvent("click", new JSONObject(map));
    }

    public static void reportShow(String tab) {
        Map map = new HashMap();
        map.put("page", tab);
        reportEvent("show", new JSONObject(map));
    }

    public static void reportShowPairs(String tab, Pair<String, String>... pairs) {
        Map map = new HashMap();
        // Pairs are copied first and "page" is written last, so a pair keyed "page" is overwritten
        // by tab.
        for(int i = 0; i < pairs.length; i++) {
            map.put(pairs[i].first, pairs[i].second);
        }
        map.put("page", tab);
        reportEvent("show", new JSONObject(map));
    }

    /**
     * Every action event carries "action" and "channel":"tt". Entries from data are written
     * afterwards, so a data key named "action" or "channel" replaces them. Example:
     * reportFail("x", "timeout") sends {action: fail, channel: tt, reason: timeout} under event x.
     */
    public static void reportAction(String event, String action, Map<String, String> data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", action);
            jsonObject.put("channel", "tt");
            if (data != null) {
                for (String key : data.keySet()) {
                    jsonObject.put(key, data.get(key));
                }
            }
            reportEvent(event, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportShowPage(String event) {
        reportAction(event, "show", null);
    }

    public static void reportClickPage(String event) {
        reportAction(event, "click", null);
    }

    public static void reportFail(String event, String reason) {
        Map<String, String> data = new HashMap<>();
        data.put("reason", reason);
        reportAction(event, "fail", data);
    }

    public static void reportOptimizerStart(Context context) {
        ServerConfig.reportOptimizerStart(context);
        KeyboardLog.logDebugTagged("IME_StatsReportHelper", "report Optimizer start()");
    }

    public static void reportOptimizerAlive(Context context) {
        ServerConfig.reportOptimizerAlive(context);
        KeyboardLog.logDebugTagged("IME_StatsReportHelper", "report Optimizer alive()");
    }

    public static void reportValue(Context context, String key, String name, Number value) {
        ServerConfig.reportValue(context, key, name);
    }

    public static void reportActiveLevel(Context context, int level) {
        // Levels outside 1 to 6 throw IllegalArgumentException before anything is reported.
        if(level < 1 || level > 6) {
            throw new IllegalArgumentException("Invalid active level (" + level + ")");
        }

        // Each level n reports name "act<n>" under key "class" and then records an optimizer
        // start; for example, level 3 calls reportValue(context, "class", "act3", 1).
        switch (level) {
            case 1:
                reportValue(context, "class", "act1", 1);
                reportOptimizerStart(context);
                break;
            case 2:
                reportValue(context, "class", "act2", 1);
                reportOptimizerStart(context);
                break;
            case 3:
                reportValue(context, "class", "act3", 1);
                reportOptimizerStart(context);
                break;
            case 4:
                reportValue(context, "class", "act4", 1);
                reportOptimizerStart(context);
                break;
            case 5:
                reportValue(context, "class", "act5", 1);
                reportOptimizerStart(context);
                break;
            case 6:
                reportValue(context, "class", "act6", 1);
                reportOptimizerStart(context);
                break;
            default:
                break;
        }

        KeyboardLog.logDebugTagged("IME_StatsReportHelper", "report Activite, key: "
                + "class" + ", level: " + level + ", value: " + 1);
    }

    public static void reportActiveLevelDefault(int level) {
        reportActiveLevel(SimejiApplication.getInstance(), level);
    }

    public static void reportLoadInput(String pkgname) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pkgname", pkgname);
            // Uses the application context in IMEManager.app; a JSONException is only logged at
            // debug level.
            reportEventWithContext(IMEManager.app, "load_input", jsonObject);
        } catch (JSONException e) {
            KeyboardLog.logDebugTagged("IME_StatsReportHelper", e.getMessage());
        }
    }
}
