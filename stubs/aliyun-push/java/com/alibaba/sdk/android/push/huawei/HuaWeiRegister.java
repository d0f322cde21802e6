// Stand-in for Aliyun mobile push's Huawei channel register, written for this project's callers
// (PushManager); not the library's code. There is no Huawei push service here: nothing is
// registered.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
