package com.tordevel.sitesdk.util;

import android.util.Base64;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Encodes the user-supplied custom values (cd, cm, cal, cav) of an event before it is queued.
 */
public class EncryptionUtil {
    /**
     * Marks a value that is already encoded, so a second pass leaves it as it is.
     */
    private static final String PREFIX = "enc:";
    private static final Pattern CUSTOM_KEY = Pattern.compile("(cd|cm|cal|cav)[0-9]+");

    /**
     * A copy of params whose custom values are replaced by PREFIX + Base64(UTF-8); other keys are
     * copied unchanged. Null gives null.
     */
    public static JSONObject encryValue(JSONObject params) throws Exception {
        if (params == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = params.opt(key);
            if (CUSTOM_KEY.matcher(key).matches() && value != null && value != JSONObject.NULL) {
                String text = String.valueOf(value);
                if (!text.startsWith(PREFIX)) {
                    text = PREFIX + Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);
                }
                result.put(key, text);
            } else {
                result.put(key, value);
            }
        }
        return result;
    }
}
