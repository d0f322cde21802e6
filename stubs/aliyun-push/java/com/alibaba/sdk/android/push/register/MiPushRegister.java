// Stand-in for Aliyun mobile push's Xiaomi channel register, written for this project's callers
// (PushManager); not the library's code. There is no Xiaomi push service here: nothing is
// registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {

    public static void register(Context context, String xiaomiAppId, String xiaomiAppKey) {
    }
}
