// Stand-in for Android_CN_OAID's DeviceID, written for this project's callers (UserManager); not
// the library's code. No vendor OAID service is present on this device, so every request is
// answered with onOAIDGetError.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {

    public static void getOAID(Context context, IGetter getter) {
        if (getter == null) {
            return;
        }
        getter.onOAIDGetError(new UnsupportedOperationException("OAID is not supported on this device"));
    }
}
