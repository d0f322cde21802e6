// Stand-in for okhttputils' RequestCall, written for this project's callers (MainActivity,
// UpDataDialog: execute(callback), cancel()); not the library's code.
//
// execute() enqueues the request on the shared OkHttpClient. The Callback's parseNetworkResponse runs
// on OkHttp's thread; onResponse (with its result) or onError (the failure, a non-2xx code, a parse
// exception, or a cancel) is then delivered on the main thread. cancel() stops the call, also one
// not yet executed. The request id handed to the callbacks is always 0.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private static final int ID = 0;

    private final Request request;
    private Call call;
    private boolean canceled;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final Call current;
        synchronized (this) {
            call = OkHttpUtils.getOkHttpClient().newCall(request);
            current = call;
            if (canceled) {
                current.cancel();
            }
        }
        current.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(callback, c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        deliverError(callback, c, new IOException("Canceled!"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        deliverError(callback, c, new IOException("request failed , response's code is : "
                                + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, ID);
                    if (c.isCanceled()) {
                        deliverError(callback, c, new IOException("Canceled!"));
                        return;
                    }
                    OkHttpUtils.runOnMain(() -> callback.onResponse(result, ID));
                } catch (Exception e) {
                    deliverError(callback, c, e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    public synchronized void cancel() {
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }

    private static <T> void deliverError(final Callback<T> callback, final Call call, final Exception e) {
        OkHttpUtils.runOnMain(() -> callback.onError(call, e, ID));
    }
}
