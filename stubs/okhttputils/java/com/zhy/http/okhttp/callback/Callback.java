// Stand-in for okhttputils' Callback, written for this project's callers (FileCallBack and the
// app's subclasses: ApplicationDownloadCallback, MemoryCallBack); not the library's code.
// RequestCall runs parseNetworkResponse on OkHttp's thread and delivers onResponse / onError on the
// main thread; inProgress reports download progress (0..1 of total bytes).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Turns a successful response into the result handed to onResponse; runs off the main thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    public void inProgress(float progress, long total, int id) {
    }
}
