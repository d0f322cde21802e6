package com.tordevel.sitesdk.manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Prepares the parameters of an error event.
 */
public class ErrorEventManager {

    /**
     * Removes the custom metrics (cm keys) from an error event, which carries dimensions only.
     */
    public static JSONObject removeCm(JSONObject params) {
        if (params == null) {
            return new JSONObject();
        }
        List<String> remove = new ArrayList<>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.matches("cm[0-9]+")) {
                remove.add(key);
            }
        }
        for (String key : remove) {
            params.remove(key);
        }
        return params;
    }
}
