// Stand-in for the Aliyun NUI speech SDK's engine NativeNui, written for this project's callers
// (VoiceSearchDialog); not the SDK's code. The real engine is native code that is not in this
// build: initialize, setParams, startDialog and stopDialog answer with an error code, no audio is
// asked for and no recognition event is sent.
package com.alibaba.idst.nui;

import android.util.Log;

public class NativeNui {

    private static final String TAG = "NativeNui";
    /** Answer of every call that needs the speech engine. */
    private static final int ENGINE_NOT_AVAILABLE = -1;

    private INativeNuiCallback callback;

    public int initialize(INativeNuiCallback callback, String parameters, Constants.LogLevel level, boolean saveLog) {
        this.callback = callback;
        Log.w(TAG, "initialize: no speech engine in this build");
        return ENGINE_NOT_AVAILABLE;
    }

    public int setParams(String params) {
        return ENGINE_NOT_AVAILABLE;
    }

    public int startDialog(Constants.VadMode vadMode, String dialogParams) {
        Log.w(TAG, "startDialog: no speech engine in this build");
        return ENGINE_NOT_AVAILABLE;
    }

    public int stopDialog() {
        return ENGINE_NOT_AVAILABLE;
    }

    public int release() {
        callback = null;
        return 0;
    }
}
