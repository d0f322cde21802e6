package com.tordevel.sitesdk.util;

import android.util.Log;

import com.tordevel.sitesdk.conf.HttpConfig;

/**
 * The SDK's log output under the "mzsdk" tag; prints only while HttpConfig debug is on (setLogEnabled).
 */
public class Logger {
    private static final String TAG = "mzsdk";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (HttpConfig.isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (HttpConfig.isDebug()) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void printThrowable(Throwable e) {
        if (HttpConfig.isDebug() && e != null) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }
}
