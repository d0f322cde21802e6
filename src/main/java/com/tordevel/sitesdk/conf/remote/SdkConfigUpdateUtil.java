/*
 * Loads the SDK's XML configuration, preferring a copy saved in SharedPreferences and falling back
 * to the file bundled in assets, parses it with XmlUtil and caches the result in a static field.
 */
package com.tordevel.sitesdk.conf.remote;

import android.content.Context;

import com.tordevel.sitesdk.conf.remote.bean.SDK;
import com.tordevel.sitesdk.conf.remote.util.XmlUtil;
import com.tordevel.sitesdk.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class SdkConfigUpdateUtil {
    private static SDK sdk;

    public static SDK getSDKFromPreferences(Context context) {
        SDK sdk = null;
        try {
            String xmlString = SharedPreferencedUtil.getString(context, SharedPreferencedUtil.SP_NAME_CONFIG, SharedPreferencedUtil.SP_CONFIG_KEY_FILE);
            InputStream xmlinputstream = null;
            try {
                // An empty stored string, the default when nothing was saved, selects the bundled
                // asset instead.
                if (xmlString != null && xmlString.length() > 0) {
                    xmlinputstream = new ByteArrayInputStream(xmlString.getBytes());
                } else {
                    xmlinputstream = context.getAssets().open(XmlUtil.XMLFILE);
                }
            } catch (Throwable e) {
                // no config available; leave the stream null
            }
            if (xmlinputstream != null) {
                sdk = XmlUtil.doParser(xmlinputstream);
            }
        }catch (Throwable e){
            Logger.printThrowable(e);
        }
        return sdk;
    }

    public static SDK getSdk(Context context) {
        // Re-reads whenever nothing is cached or the cached config has no arguments, so a null
        // result is retried on every call.
        if(sdk == null || sdk.arguments.size() == 0){
            sdk = getSDKFromPreferences(context);
        }
        return sdk;
    }
}
