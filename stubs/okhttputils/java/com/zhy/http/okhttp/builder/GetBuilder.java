// Stand-in for okhttputils' GetBuilder, written for this project's callers (MainActivity,
// UpDataDialog); not the library's code. Collects the url of a GET request; build() makes the
// RequestCall that runs it.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public class GetBuilder {

    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** Throws IllegalArgumentException when no url, or one OkHttp can't parse, was given. */
    public RequestCall build() {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        return new RequestCall(new Request.Builder().url(url).get().build());
    }
}
