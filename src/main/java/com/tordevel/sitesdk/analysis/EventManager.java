/*
 * Persists string events as key/value pairs in one of two private SharedPreferences files, a
 * normal store and a failed store, chosen by EventState. A single shared instance is created by
 * the first getInstance call and keeps that Context. Saving, reading all and deleting each pick
 * the store from the state, run under the instance lock, commit synchronously and log any
 * Throwable instead of throwing it.
 */
package com.tordevel.sitesdk.analysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tordevel.sitesdk.util.Logger;

import java.util.Map;
import java.util.Objects;

public class EventManager {
    private static final String SHAREDPREFERENCES_STORE_FAILED = "com.tordevel.sitesdk.event.failed";
    private static final String SHAREDPREFERENCES_STORE_NORMAL = "com.tordevel.sitesdk.event.normal";

    public enum EventState {
        NORMAL, FAILED,
    }

    private final Context mContext;
    /**
     * Set once; the Context given to the first getInstance call is the one used from then on.
     */
    private static EventManager mInstance = null;

    private EventManager(Context context) {
        Objects.requireNonNull(context, "StoreManager context can`t be null!");
        mContext = context;
    }

    /**
     * Later calls ignore their context argument. A null context on the first call makes the
     * constructor throw NullPointerException, which this method does not catch.
     */
    public static EventManager getInstance(Context context) {
        synchronized (EventManager.class) {
            if (mInstance == null) {
                mInstance = new EventManager(context);
            }
        }
        return mInstance;
    }

    public synchronized SharedPreferences getNormalStore() {
        return mContext.getSharedPreferences(SHAREDPREFERENCES_STORE_NORMAL,
                Context.MODE_PRIVATE);
    }

    private synchronized SharedPreferences getFailedStore() {
        return mContext.getSharedPreferences(SHAREDPREFERENCES_STORE_FAILED, Context.MODE_PRIVATE);
    }

    /**
     * A null state matches neither branch, so nothing is written. commit() writes to disk before
     * returning and reports success as a boolean.
     */
    public synchronized void saveEvent2Store(EventState state, String key, String value) {
        try {
            SharedPreferences pref = null;
            if (state == EventState.NORMAL) {
                pref = getNormalStore();
            } else if (state == EventState.FAILED) {
                pref = getFailedStore();
            }

            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(key, value);
                boolean result = editor.commit();
                if (result && !TextUtils.isEmpty(key)) {
                    TextUtils.isEmpty(value);
                }
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    /**
     * Returns null when state is null or reading fails, otherwise every entry of the chosen file.
     * The cast is unchecked: values are Strings only while the file holds nothing but putString
     * entries such as saveEvent2Store writes.
     */
    public  synchronized Map<String, String> getAllEvents(EventState state) {
        Map<String, String> data = null;
        try {
            SharedPreferences pref = null;
            if (state == EventState.NORMAL) {
                pref = getNormalStore();

            } else if (state == EventState.FAILED) {
                pref = getFailedStore();
            }

            if (pref != null) {
                data = (Map<String, String>) pref.getAll();
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }

        return data;
    }

    protected  synchronized void deleteEvent(EventState state, String key) {
        try {
            SharedPreferences pref = null;
            if (state == EventState.NORMAL) {
                pref = getNormalStore();
            } else if (state == EventState.FAILED) {
                pref = getFailedStore();
            }

            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                editor.remove(key);
                boolean result = editor.commit();
                // Logs on a failed commit or an empty key; a key that is absent is simply not
                // removed.
                if (!result || TextUtils.isEmpty(key)) {
                    Logger.d("delete event failed");
                }
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }
}
