// Stand-in for ChinaUMS UnifyPay's UnifyPayPlugin, written for this project's callers
// (PayManager); not the SDK's code. No payment app can be opened here: the request is logged and
// nothing is paid. The app registers no result listener, so there is no one to answer.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

public class UnifyPayPlugin {

    private static final String TAG = "UnifyPayPlugin";
    private static UnifyPayPlugin instance;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.i(TAG, "no payment app here, channel " + (request == null ? null : request.payChannel) + " not paid");
    }
}
