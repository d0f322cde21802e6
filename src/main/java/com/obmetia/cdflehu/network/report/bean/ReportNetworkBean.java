/*
 * Write-only holder: each of its nine fields has a setter and none has a getter, so the values
 * leave the object only through serialization that reads fields directly, as Gson does. Field
 * names become the JSON keys, so renaming a field renames that key in the report.
 */
package com.obmetia.cdflehu.network.report.bean;

/**
 * A failed request as RetrofitFactory reports it in the "trace_service_error" trace log (sent as Gson JSON of these fields).
 */
public class ReportNetworkBean {

    private String path;
    private String traceId;
    private int code;
    private String method;
    private String requestBody;
    /**
     * Duration is set on its own, beside startTime and endTime; nothing here keeps the three
     * consistent.
     */
    private long duration;
    private long startTime;
    private long endTime;
    private String desc;

    public void setPath(String path) {
        this.path = path;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
