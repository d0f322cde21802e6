package com.tordevel.sitesdk.manager;

import com.tordevel.sitesdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Checks, merges and cleans the parameters of an advanced (site custom) event.
 */
public class CustomEventManager {
    private static final Pattern CAL_CAV_PREFIX = Pattern.compile("ca[lv][0-9]*");
    private static final Pattern CAL_CAV_KEY = Pattern.compile("ca[lv]([1-9]|1[0-9]|20)");

    /**
     * An advanced event needs its action id (caid).
     */
    public static boolean isSensoirParamsLegel(JSONObject siteCustom) {
        return siteCustom != null && StringUtil.isUseable(siteCustom.optString("caid"));
    }

    /**
     * siteCustom with every key of customMap added; a key siteCustom already has keeps its value.
     */
    public static JSONObject combineJsonobject(JSONObject siteCustom, JSONObject customMap) throws Exception {
        JSONObject result = new JSONObject(siteCustom.toString());
        Iterator<String> keys = customMap.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!result.has(key)) {
                result.put(key, customMap.opt(key));
            }
        }
        return result;
    }

    /**
     * Same cd/cm rule as a base event.
     */
    public static JSONObject filterCdAndCmParams(JSONObject params) {
        return NormalEventManager.filterCdAndCmParams(params);
    }

    /**
     * Removes cal/cav keys other than cal1–cal20 / cav1–cav20, and any half of a pair whose label
     * (calN) or value (cavN) is missing, so only complete pairs are sent.
     */
    public static JSONObject filterCalAndCavParams(JSONObject params) {
        if (params == null) {
            return new JSONObject();
        }
        List<String> remove = new ArrayList<>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!CAL_CAV_PREFIX.matcher(key).matches()) {
                continue;
            }
            String other = (key.startsWith("cal") ? "cav" : "cal") + key.substring(3);
            if (!CAL_CAV_KEY.matcher(key).matches() || params.optString(other).length() == 0) {
                remove.add(key);
            }
        }
        for (String key : remove) {
            params.remove(key);
        }
        return params;
    }
}
