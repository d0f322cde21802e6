package com.tordevel.sitesdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The client id (cid) of this install: a random UUID made on first use and kept in preferences.
 */
public class CidManager {
    private static final String SP_NAME = "com.tordevel.sitesdk.cid";
    private static final String KEY_CID = "cid";
    private static String cid;

    /**
     * The stored cid, creating and saving one on the first call.
     */
    public static synchronized String generateCid(Context context) {
        if (cid != null) {
            return cid;
        }
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String stored = sp.getString(KEY_CID, null);
        if (stored == null || stored.length() == 0) {
            stored = UUID.randomUUID().toString();
            sp.edit().putString(KEY_CID, stored).commit();
        }
        cid = stored;
        return cid;
    }
}
