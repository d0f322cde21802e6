package com.tordevel.sitesdk.manager;

import android.content.Context;
import android.net.Uri;

import com.tordevel.sitesdk.util.Logger;
import com.tordevel.sitesdk.util.StringUtil;

import org.json.JSONObject;

/**
 * Reads the campaign parameters (mzc, mzs, sc) of a deep link; the start event sends them with the
 * link itself (dpl).
 */
public class DeepLinkManager {
    private static final String[] CAMPAIGN_KEYS = {"mzc", "mzs", "sc"};
    private static DeepLinkManager instance;

    private DeepLinkManager() {
    }

    public static synchronized DeepLinkManager getInstance() {
        if (instance == null) {
            instance = new DeepLinkManager();
        }
        return instance;
    }

    /**
     * The campaign parameters found in the link's query, plus "dpl" (the link) when at least one
     * is found; an empty object for a link without them or a null link.
     */
    public JSONObject dealData(Context context, String url) throws Exception {
        JSONObject result = new JSONObject();
        if (!StringUtil.isUseable(url)) {
            return result;
        }
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            return result;
        }
        for (String key : CAMPAIGN_KEYS) {
            String value = uri.getQueryParameter(key);
            if (value != null) {
                result.put(key, value);
            }
        }
        if (result.length() > 0) {
            result.put("dpl", url);
        }
        Logger.d("deeplink params: " + result);
        return result;
    }
}
