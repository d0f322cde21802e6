// Stand-in for Aliyun mobile push's CloudPushService, written for this project's callers
// (PushManager, UserManager); not the library's code. The implementation is
// noonesdk.PushServiceFactory's local service.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void setLogLevel(int logLevel);

    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void setPushIntentService(Class<? extends AliyunMessageIntentService> serviceClass);

    void addAlias(String alias, CommonCallback callback);

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);
}
