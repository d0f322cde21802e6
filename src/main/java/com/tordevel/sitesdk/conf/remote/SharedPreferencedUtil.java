/*
 * Names the preferences file and key that hold saved SDK config, and reads a string from them,
 * returning "" when the key is absent.
 */
package com.tordevel.sitesdk.conf.remote;

import android.content.Context;

public class SharedPreferencedUtil {

    /**
     * 存放sdk配置信息的SharedPreferenced的name
     */
    public static final String SP_NAME_CONFIG = "cn.com.mma.mobile.tracking.sdkconfig";

    /**
     * 存放SDK配置文件的SharedPreferenced键值
     */
    public static final String SP_CONFIG_KEY_FILE = "site_trackingConfig";

    public static synchronized String getString(Context context, String SP_NAME, String KEY) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY, "");
    }
}
