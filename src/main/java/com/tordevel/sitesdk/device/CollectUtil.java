package com.tordevel.sitesdk.device;

import android.content.Context;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;
import com.tordevel.sitesdk.util.Logger;

/**
 * Fetches the device OAID ahead of the first event; DeviceInfoUtil.getOaid reads the result.
 */
public class CollectUtil {
    static volatile String oaid = "";
    private static boolean requested = false;

    /**
     * Starts the OAID lookup once per process; the answer arrives asynchronously (the start event
     * waits a second for it). A failed lookup leaves the OAID empty.
     */
    public static synchronized void getOaid_pre(Context context) {
        if (requested) {
            return;
        }
        requested = true;
        DeviceID.getOAID(context, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                oaid = result == null ? "" : result;
            }

            @Override
            public void onOAIDGetError(Exception error) {
                Logger.d("oaid unavailable: " + error.getMessage());
            }
        });
    }
}
