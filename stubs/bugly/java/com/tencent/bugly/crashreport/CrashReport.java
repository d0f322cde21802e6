// Stand-in for Bugly's CrashReport, written for this project's callers (LoginAccountActivity,
// NetExceptionHandle); not the SDK's code. The served Bugly AAR loads Arm-only native code that
// can't run on the JVM; here the user id and caught exceptions go to the log.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    public static void setUserId(String userId) {
        Log.i(TAG, "user id: " + userId);
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w(TAG, "caught exception", throwable);
    }
}
