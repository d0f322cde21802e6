package com.tordevel.sitesdk.util;

import java.net.URLEncoder;
import java.util.Calendar;

/**
 * String helpers for building event data: usability checks, UTF-8 URL encoding and the expiry string.
 */
public class StringUtil {

    /**
     * True for a string with visible content; null, blank and the text "null" are not usable.
     */
    public static boolean isUseable(String str) {
        return str != null && str.trim().length() > 0 && !"null".equalsIgnoreCase(str.trim());
    }

    /**
     * URL-encodes the value as UTF-8 for the form body; null gives "".
     */
    public static String encodingUTF8(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Throwable e) {
            Logger.printThrowable(e);
            return "";
        }
    }

    /**
     * Null-safe equality of two keys.
     */
    public static boolean isTheSame(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The expiry string "mgz#zs#count" of a new event: mgz is the time given, zs the end of that
     * day (23:59:59) and count 0 failed tries.
     */
    public static String encodeEventExpire(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return time + "#" + calendar.getTimeInMillis() + "#0";
    }
}
