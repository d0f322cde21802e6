/*
 * Shared string keys and timing limits used across the SDK: manifest metadata names, short request
 * parameter names and queue intervals.
 */
package com.tordevel.sitesdk.conf;

public class Constant {

    public static final String equalizer = "=";
    public static final String separator = "&";

    public static final String SDK_VERSION = "2.3.0";

    /**------------------------------------metaData-----------------------------------------**/

    public static final String META_APPKEY = "com.tordevel.mzsdk.appKey";

    public static final String META_CHANNELID = "com.tordevel.mzsdk.channelId";

    public static final String INSTALL = "inst";

    /**
     * 15 000 ms, the same period as NORMAL_QUEUE_PERIOD_INTERVIAL.
     */
    public static final long FAILED_QUEUE_PERIOD_INTERVIAL = 1000 * 15;

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604 800 000 ms.
     */
    public static final long MAX_EXPIRE_INTERVIAL = 7L * 24L * 60L * 60L * 1000L;//最大过期时间间隔 7d  *1000L 转变为毫秒级

    public static final long NORMAL_QUEUE_PERIOD_INTERVIAL = 1000 * 15;

    public static final int QUEUE_MAX_SEND_COUNT = 30;//一次最多发送的数据量

    //参数常量
    public final static String COMMON_TIME = "z";
    /**
     * Each constant's value is a short key string that differs from its name, e.g. COMMON_APPID is
     * "tid" and COMMON_CH is "pkid".
     */
    public final static String COMMON_NI = "ni";
    public final static String COMMON_EVENTLABEL = "eventlabel";
    public final static String COMMON_DEFAULTLABEL = "defaultlabel";
    public final static String COMMON_EVENTTYPE = "eventtype";
    public final static String COMMON_ERRORMSG = "errormsg";
    public final static String COMMON_SDKV = "sdkv";
    public final static String COMMON_APPID = "tid";
    public final static String COMMON_EVENTNAME = "t";
    public final static String COMMON_CH = "pkid";

    /**
     * Counted in days, unlike the millisecond intervals above.
     */
    public final static long MAX_EXPIRE_RETURY_DAY = 10L;

    /**
     * Both end with a colon, ready for a detail to be appended.
     */
    public final static String ERRORMSG_EVENT_LEGALFORMAT = "judgeEventHasExpired event legal format:";
    public final static String ERRORMSG_EXPIRE_LEGALFORMAT = "judgeEventHasExpired expire legal format:";

    //ADID获取方式
    public static final String ADID_URL = "https://adid.tracker.example/x/k=adid";
}
