package com.tordevel.sitesdk.util;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Merges the SDK-wide cd/cm values (setCd/setCm) into an event's parameters.
 */
public class FilterUtil {
    /**
     * cd1–cd25 and cm1–cm25, the only global keys an event takes.
     */
    private static final Pattern CD_CM_KEY = Pattern.compile("c[dm]([1-9]|1[0-9]|2[0-5])");

    /**
     * Returns params (a new object when null) with every legal cd/cm entry of cdMap added. A key
     * the event already sets keeps the event's value; empty values and other keys are skipped.
     */
    public static JSONObject filterCdAndCm(Map<String, String> cdMap, JSONObject params) throws Exception {
        if (params == null) {
            params = new JSONObject();
        }
        if (cdMap == null) {
            return params;
        }
        for (Map.Entry<String, String> entry : cdMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key == null || !CD_CM_KEY.matcher(key).matches() || !StringUtil.isUseable(value)) {
                continue;
            }
            if (!params.has(key)) {
                params.put(key, value);
            }
        }
        return params;
    }
}
