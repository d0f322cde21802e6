package com.tordevel.sitesdk.manager;

import com.tordevel.sitesdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Checks and cleans the parameters of a base event (trackEvent: ec, ea, el, ev plus custom keys).
 */
public class NormalEventManager {
    private static final Pattern CD_CM_PREFIX = Pattern.compile("c[dm][0-9]*");
    private static final Pattern CD_CM_KEY = Pattern.compile("c[dm]([1-9]|1[0-9]|2[0-5])");

    /**
     * Removes cd/cm keys other than cd1–cd25 / cm1–cm25 and cm values that are not numbers; a null
     * object gives an empty one. The other event managers use the same rule.
     */
    public static JSONObject filterCdAndCmParams(JSONObject params) {
        if (params == null) {
            return new JSONObject();
        }
        List<String> remove = new ArrayList<>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!CD_CM_PREFIX.matcher(key).matches()) {
                continue;
            }
            if (!CD_CM_KEY.matcher(key).matches()
                    || (key.startsWith("cm") && !isNumber(params.optString(key)))) {
                remove.add(key);
            }
        }
        for (String key : remove) {
            params.remove(key);
        }
        return params;
    }

    /**
     * A base event needs a category (ec) and an action (ea); ev, when given, must be a number.
     */
    public static boolean isBaseParamsLegel(JSONObject params) {
        if (params == null) {
            return false;
        }
        if (!StringUtil.isUseable(params.optString("ec")) || !StringUtil.isUseable(params.optString("ea"))) {
            return false;
        }
        String ev = params.optString("ev");
        return !StringUtil.isUseable(ev) || isNumber(ev);
    }

    private static boolean isNumber(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
