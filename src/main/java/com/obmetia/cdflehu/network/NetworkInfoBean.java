/*
 * Plain mutable record of one request and its response. Every field has a getter and a setter,
 * nothing is checked or derived, and each field stays null (or 0 for the two times) until its
 * setter is called. Headers are kept as OkHttp Headers objects, so whatever shows them has to
 * format them.
 */
package com.obmetia.cdflehu.network;

import okhttp3.Headers;

/**
 * One HTTP exchange as the request-log interceptors record it and the debug tool's request list shows it.
 */
public class NetworkInfoBean {

    /**
     * No duration is stored; the elapsed time comes from subtracting startTime from endTime, and
     * either time stays 0 when never set.
     */
    private long startTime;
    private long endTime;
    private String requestUrl;
    /**
     * Both header fields keep OkHttp's Headers type rather than text, unlike the body fields,
     * which are already strings.
     */
    private Headers requestHeaders;
    private String method;
    private String parameters;
    private Headers responseHeaders;
    private String responseBody;
    /**
     * Stored as text rather than an int, so comparing it with a numeric status needs parsing
     * first.
     */
    private String responseCode;
    private String desc;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public Headers getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(Headers requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /** The request body as text. */
    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public Headers getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Headers responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    /** The HTTP status as text, for example "200". */
    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    /** The HTTP status message. */
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
