/*
 * Keeps SDK settings, namely app key, activation state and channel id, in one private
 * SharedPreferences file under short fixed keys. The single instance opens that file once in its
 * constructor, and each accessor reuses it under the instance lock. Writers commit synchronously
 * and log failures instead of throwing; readers fall back to a default when a key is absent.
 */
package com.tordevel.sitesdk.analysis;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordevel.sitesdk.util.Logger;

import java.util.Objects;

public class StoreManager {
    private static final String SHAREDPREFERENCES_STORE_JICE = "com.tordevel.sitesdk.store";
    private static final String SHAREDPREFERENCES_KEY_APPKEY = "02";
    private static final String SHAREDPREFERENCES_KEY_ACTIVESTATE = "03";
    private static final String SHAREDPREFERENCES_KEY_CHANNELID = "05";

    /**
     * Stored as its int value(); valueOf(int) maps back, sending any unknown number to UNACTIVE.
     * Example: 2 reads back as ACTIVED, while the -1 default for a missing key reads as UNACTIVE.
     */
    public enum ActiveState {
        UNACTIVE(0), ACTIVING(1), ACTIVED(2);

        private int valueLocal = 0;

        private ActiveState(int value) {
            valueLocal = value;
        }

        public int value() {
            return valueLocal;
        }

        public static ActiveState valueOf(int value) {
            switch (value) {
            case 1:
                return ACTIVING;
            case 2:
                return ACTIVED;
            default:
                return UNACTIVE;
            }
        }
    }

    private final Context mContext;
    private SharedPreferences mSharedPreferences = null;
    /**
     * Written only inside the class lock in getInstance; the first Context passed is kept.
     */
    private static volatile StoreManager mInstance = null;

    private StoreManager(Context context) {
        Objects.requireNonNull(context, "StoreManager context can`t be null!");
        mContext = context;
        // Opened once here; every later read and write goes through this same object.
        mSharedPreferences = mContext.getSharedPreferences(SHAREDPREFERENCES_STORE_JICE,
                Context.MODE_PRIVATE);
    }

    public static StoreManager getInstance(Context context) {
        synchronized (StoreManager.class) {
            if (mInstance == null) {
                mInstance = new StoreManager(context);
            }
        }
        return mInstance;
    }

    synchronized protected void setAppKey(String appKey) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(SHAREDPREFERENCES_KEY_APPKEY, appKey);
            editor.commit();
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }

    }

    synchronized protected ActiveState getActiveState() {
        ActiveState activeState = ActiveState.valueOf(mSharedPreferences.getInt(
                SHAREDPREFERENCES_KEY_ACTIVESTATE, -1));
        return activeState;
    }

    /**
     * A null activeState throws at value(), which is caught and logged, so nothing is written.
     */
    public synchronized void setActiveState(ActiveState activeState) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(SHAREDPREFERENCES_KEY_ACTIVESTATE, activeState.value());
            editor.commit();
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public synchronized void setChannelId(String channelId) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(SHAREDPREFERENCES_KEY_CHANNELID, channelId);
            editor.commit();
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    synchronized protected String getChannelId() {
        // Empty string when no channel id was ever stored.
        return mSharedPreferences.getString(SHAREDPREFERENCES_KEY_CHANNELID, "");
    }
}
