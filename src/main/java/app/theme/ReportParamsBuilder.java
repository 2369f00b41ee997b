/*
 * Builds flat string maps of form fields for two kinds of signed report, through one shared
 * instance returned by getInstance. The builder holds no state, so the instance can be shared
 * across threads. Each call fills a new HashMap, so callers may change the result, and a null
 * argument is stored as a null value rather than skipped.
 */
package app.theme;

import java.util.HashMap;
import java.util.Map;

/**
 * Form fields of the one-key login SDK's reports, named as in the signed maps.
 */
public class ReportParamsBuilder {

    private static final ReportParamsBuilder INSTANCE = new ReportParamsBuilder();

    public static ReportParamsBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the thirteen arguments under keys equal to their parameter names. The sign is taken
     * as given; nothing here computes or checks it.
     */
    public Map<String, String> buildLogParams(String appId, String randoms, String timestamp, String sequenceNum,
                                              String device, String osVersion, String tradeType, String telecom,
                                              String mobile, String code, String msg, String errorTime, String sign) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("randoms", randoms);
        params.put("timestamp", timestamp);
        params.put("sequenceNum", sequenceNum);
        params.put("device", device);
        params.put("osVersion", osVersion);
        params.put("tradeType", tradeType);
        params.put("telecom", telecom);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("msg", msg);
        params.put("errorTime", errorTime);
        params.put("sign", sign);
        return params;
    }

    /**
     * Differs from buildLogParams by the fixed action field, which names the report kind, plus the
     * version and wsAppId fields.
     */
    public Map<String, String> buildFlashReport(String version, String wsAppId, String randoms, String timestamp,
                                                String content, String sign) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "flash_fullData_report");
        params.put("version", version);
        params.put("wsAppId", wsAppId);
        params.put("randoms", randoms);
        params.put("timestamp", timestamp);
        params.put("content", content);
        params.put("sign", sign);
        return params;
    }
}
