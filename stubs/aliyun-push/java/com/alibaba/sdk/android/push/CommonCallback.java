// Stand-in for Aliyun mobile push's CommonCallback, written for this project's callers
// (PushManager, UserManager); not the library's code.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
