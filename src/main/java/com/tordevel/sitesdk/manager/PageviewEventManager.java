package com.tordevel.sitesdk.manager;

import com.tordevel.sitesdk.util.StringUtil;

import org.json.JSONObject;

/**
 * Checks and cleans the parameters of a page view event.
 */
public class PageviewEventManager {

    /**
     * Same cd/cm rule as a base event.
     */
    public static JSONObject filterCdAndCmParams(JSONObject params) {
        return NormalEventManager.filterCdAndCmParams(params);
    }

    /**
     * A page view needs its page title (dt).
     */
    public static boolean isPageParamsLegel(JSONObject params) {
        return params != null && StringUtil.isUseable(params.optString("dt"));
    }
}
