/*
 * Turns SDK tracking calls into event records. Each track method builds a JSONObject of
 * parameters, merges the caller's cd/cm map through FilterUtil and passes it to doBaseTrack, which
 * puts the type string t, a numeric event-type code and an encrypted label into a Bundle for the
 * shared MzSiteCore. That core is a static field assigned only by localInit, so events tracked
 * before a successful localInit are logged and dropped. Error reports also pause the calling
 * thread after queuing, and reportException places a reporting handler in front of the existing
 * default uncaught-exception handler. Public methods catch Throwable and log instead of
 * propagating.
 */
package com.tordevel.sitesdk.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tordevel.sitesdk.analysis.MzSiteCore;
import com.tordevel.sitesdk.conf.HttpConfig;
import com.tordevel.sitesdk.conf.remote.bean.SDKUtil;
import com.tordevel.sitesdk.device.DeviceInfoUtil;
import com.tordevel.sitesdk.manager.CustomEventManager;
import com.tordevel.sitesdk.manager.DeepLinkManager;
import com.tordevel.sitesdk.manager.ErrorEventManager;
import com.tordevel.sitesdk.manager.NormalEventManager;
import com.tordevel.sitesdk.manager.PageviewEventManager;
import com.tordevel.sitesdk.util.EncryptionUtil;
import com.tordevel.sitesdk.util.FilterUtil;
import com.tordevel.sitesdk.util.Logger;
import com.tordevel.sitesdk.util.ManagerUtils;
import com.tordevel.sitesdk.util.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EventSendManger {
    // 异常上报后等待的默认毫秒数
    private static final long DEFAULT_ERROR_DELAY = 200L;

    private boolean haInit = false;
    /**
     * Static, so it is shared by every instance; each successful localInit replaces it.
     */
    public static MzSiteCore mMzControl;
    private boolean enableReportError = false;
    /**
     * Holds the most recent deeplink result returned by sendDeeplinkEvent.
     */
    public static JSONObject jsonObject = new JSONObject();
    public static boolean hasInit = false;

    public EventSendManger() {

    }

    /**
     * 自定义事件方法
     *
     * @param ec
     *            事件的分类
     * @param ea
     *            事件的操作
     * @param el
     *            事件的标签
     * @param ev
     *            事件的数值
     * @param custom
     *            自定义属性
     * @param cdMap
     *            cd/cm 参数
     */
    public synchronized void trackEvent(String ec, String ea, String el, String ev, JSONObject custom, Map<String, String> cdMap) {
        try {
            // A null custom is replaced; a non-null one is modified in place, so the caller's
            // object gains the ec/ea/el/ev keys.
            if(null == custom){
                custom = new JSONObject();
            }
            // Only values StringUtil.isUseable accepts are added; the rest are left out of the
            // event.
            if(StringUtil.isUseable(ec)){
                custom.put("ec", ec);
            }
            if(StringUtil.isUseable(ea)){
                custom.put("ea", ea);
            }
            if(StringUtil.isUseable(el)){
                custom.put("el", el);
            }
            if(StringUtil.isUseable(ev)){
                custom.put("ev", ev);
            }
            JSONObject customParam = NormalEventManager.filterCdAndCmParams(custom);
            // Parameters that fail this check are dropped without reaching doBaseTrack.
            if (NormalEventManager.isBaseParamsLegel(customParam)) {
                // The parameters pass through EncryptionUtil.encryValue here and again in
                // doBaseTrack; sent as event code 4.
                JSONObject encryptedParams = FilterUtil.filterCdAndCm(cdMap, EncryptionUtil.encryValue(customParam));
                doBaseTrack("event", encryptedParams, "4");
                return;
            }
        } catch (Throwable e) {
            Logger.d("基础事件异常：" + e.toString());
        }
    }

    public synchronized void trackException(Context context, Throwable ex, Map<String, String> cdMap, int level) {
        try {
            // Each frame becomes its toString(); the list's toString later joins them as "[frame1,
            // frame2]".
            StackTraceElement[] error = ex.getStackTrace();
            List<String> errormsg = new ArrayList<>();
            for (int i = 0; i < error.length; i++) {
                errormsg.add(error[i].toString());
            }
            JSONObject errParam = new JSONObject();
            errParam.put("errortype", "java");
            errParam.put("customerror", level);
            errParam.put("errorname", ex.getClass());
            errParam.put("reason", ex.getMessage());
            errParam.put("processmsg", android.os.Process.myPid());
            errParam.put("threadmsg", Thread.currentThread().getId());
            errParam.put("errormsg", errormsg.toString());
            // Timestamp in whole seconds, e.g. 5999 ms becomes 5.
            errParam.put("ets", System.currentTimeMillis() / 1000);
            errParam.put("escene", DeviceInfoUtil.isAppIsInBackground(context));
            errParam.put("avlrom", DeviceInfoUtil.getRomAvailableSize());
            errParam.put("cpu", DeviceInfoUtil.getCPUABI());
            errParam.put("avldisk", DeviceInfoUtil.getSdAvaliableSize());
            errParam.put("avlram", DeviceInfoUtil.getMemoryAvail(context));
            errParam.put("battery", DeviceInfoUtil.getBatteryLevel(context));
            errParam.put("build", DeviceInfoUtil.getVersionCode(context));
            errParam.put("bundleid", "" + DeviceInfoUtil.getPackageName(context));

            // cd/cm values are merged in, then ErrorEventManager.removeCm filters the result
            // before it is sent as error code 6.
            JSONObject jsonObject = ErrorEventManager.removeCm(FilterUtil.filterCdAndCm(cdMap, errParam));
            doBaseTrack("error", jsonObject, "6");
            // After queuing, the calling thread sleeps while still holding this object's lock, so
            // other tracking calls wait. On the crash path from reportException this delay comes
            // before the previous handler runs. Example: a crashDelayTime value of "500" sleeps
            // 500 ms; "abc" fails to parse and falls back to 200.
            try {
                // Starts at the 200 ms default, kept when SDKUtil.crashDelayTime or its value is
                // null.
                long sleepTime = DEFAULT_ERROR_DELAY;
                if (SDKUtil.crashDelayTime != null && SDKUtil.crashDelayTime.value != null) {
                    try {
                        sleepTime = Long.parseLong(SDKUtil.crashDelayTime.value);
                    } catch (Throwable t) {
                        sleepTime = DEFAULT_ERROR_DELAY;
                    }
                }
                TimeUnit.MILLISECONDS.sleep(sleepTime);
            } catch (Throwable e) {
                Logger.printThrowable(e);
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    /**
     * Same record as trackException, but the type level, name, reason and stack come from a map
     * with keys customerror, name, reason and stack.
     */
    public synchronized void trackExceptionByFluttter(Context context, Map error, Map<String, String> cdMap) {
        try {

            JSONObject errParam = new JSONObject();
            errParam.put("errortype", "flutter");
            // A missing map key yields null, and putting null into an Android org.json JSONObject
            // removes that field instead of storing it.
            errParam.put("customerror", error.get("customerror"));
            errParam.put("errorname", error.get("name"));
            errParam.put("reason", error.get("reason"));
            errParam.put("processmsg", android.os.Process.myPid());
            errParam.put("threadmsg", Thread.currentThread().getId());
            errParam.put("errormsg", error.get("stack"));
            errParam.put("ets", System.currentTimeMillis() / 1000);
            errParam.put("escene", DeviceInfoUtil.isAppIsInBackground(context));
            errParam.put("avlrom", DeviceInfoUtil.getRomAvailableSize());
            errParam.put("cpu", DeviceInfoUtil.getCPUABI());
            errParam.put("avldisk", DeviceInfoUtil.getSdAvaliableSize());
            errParam.put("avlram", DeviceInfoUtil.getMemoryAvail(context));
            errParam.put("battery", DeviceInfoUtil.getBatteryLevel(context));
            errParam.put("build", DeviceInfoUtil.getVersionCode(context));
            errParam.put("bundleid", "" + DeviceInfoUtil.getPackageName(context));

            JSONObject jsonObject = ErrorEventManager.removeCm(FilterUtil.filterCdAndCm(cdMap, errParam));
            doBaseTrack("error", jsonObject, "6");
            try {
                long sleepTime = DEFAULT_ERROR_DELAY;
                if (SDKUtil.crashDelayTime != null && SDKUtil.crashDelayTime.value != null) {
                    try {
                        sleepTime = Long.parseLong(SDKUtil.crashDelayTime.value);
                    } catch (Throwable t) {
                        sleepTime = DEFAULT_ERROR_DELAY;
                    }
                }
                TimeUnit.MILLISECONDS.sleep(sleepTime);
            } catch (Throwable e) {
                Logger.printThrowable(e);
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    /**
     * 自定义事件
     *
     * @param siteCustom
     *            siteCustom
     * @param customMap
     *            custom
     * @param cdMap
     *            cdMap
     */
    public synchronized void trackSiteCustomEvent(JSONObject siteCustom, JSONObject customMap, Map<String, String> cdMap) {
        JSONObject customParams;
        try {
            // A null or rejected siteCustom ends the call without sending anything.
            if (siteCustom == null) {
                Logger.d("mzsdk", "高级事件 custom为空");
                return;
            } else if (!CustomEventManager.isSensoirParamsLegel(siteCustom)) {
                return;
            } else {
                // customMap, when given, is combined into the parameters before the cd/cm and
                // cal/cav filters run.
                customParams = customMap != null ? CustomEventManager.combineJsonobject(siteCustom, customMap) : siteCustom;
                customParams = CustomEventManager.filterCdAndCmParams(customParams);
                customParams = CustomEventManager.filterCalAndCavParams(customParams);
            }
            // cd/cm are merged before encryption here, then doBaseTrack encrypts the label again;
            // sent as event code 5.
            JSONObject encryptedParams = EncryptionUtil.encryValue(FilterUtil.filterCdAndCm(cdMap, customParams));
            doBaseTrack("event", encryptedParams, "5");
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    /**
     * 基础track
     *
     * @param t
     *            t
     * @param jsonObject
     *            jsonObject
     * @param eventType
     *            eventType
     */
    private void doBaseTrack(String t, JSONObject jsonObject, String eventType) {
        try {
            if (null != mMzControl) {
                // An empty type string ends the call; a null jsonObject, as trackPulse passes, is
                // still allowed.
                if (TextUtils.isEmpty(t)) {
                    return;
                }

                Bundle b = new Bundle();
                b.putString("t", t);
                b.putString("eventtype", eventType);
                JSONObject encryptedLabel = EncryptionUtil.encryValue(jsonObject);
                // When encryValue gives null, an empty label is sent so the key is always present.
                if (encryptedLabel != null) {
                    b.putString("eventlabel", encryptedLabel.toString());
                } else {
                    b.putString("eventlabel", "");
                }
                mMzControl.addTackEvent(b);
            } else {
                Logger.e("请先调用init()方法来初始化SDK");
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public synchronized void reportException(final Context context, boolean enable, final Map<String, String> cdMap) {
        try {
            this.enableReportError = enable;
            // Each call with true adds another wrapper around the handler current at that moment;
            // calling with false only logs and leaves an installed wrapper in place.
            if (enable) {
                // Read before replacement so the wrapper can hand the crash on to whatever handler
                // was installed earlier.
                final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {

                        // Level 1 marks uncaught crashes; manual reports from MzSiteSDK use 0. The
                        // cdMap is the one passed when this handler was installed.
                        trackException(context, ex, cdMap, 1);
                        if (uncaughtExceptionHandler != null) {
                            uncaughtExceptionHandler.uncaughtException(thread, ex);
                        }
                    }
                });

            } else {
                Logger.e("不上报异常信息");
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public synchronized void trackPulse() {
        try {
            // Heartbeat with no payload, event code 2.
            doBaseTrack("pulse", null, "2");
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public synchronized void trackPageView(String dt, JSONObject customMap, Map<String, String> cdMap) {
        try {
            JSONObject jsonObject;
            if (customMap == null) {
                // Like trackEvent, a non-null customMap is modified: dt is written into the
                // caller's object.
                customMap = new JSONObject();
            }
            customMap.put("dt", dt);
            jsonObject = FilterUtil.filterCdAndCm(cdMap, PageviewEventManager.filterCdAndCmParams(customMap));
            // Checked after cd/cm are merged; rejected page views are dropped, accepted ones go
            // out as code 3.
            if (PageviewEventManager.isPageParamsLegel(jsonObject)) {
                doBaseTrack("pageview", jsonObject, "3");
            } else {
                return;
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public synchronized JSONObject sendDeeplinkEvent(Context context, String paramUrl) {
        try {
            // If dealData throws, the field keeps the last successful result, which starts as an
            // empty object.
            jsonObject = DeepLinkManager.getInstance().dealData(context, paramUrl);
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        return jsonObject;
    }

    public void localInit(Context context, String appKey, String channelID) {
        try {
            // Trimmed and URL-encoded as UTF-8, so " my key " becomes "my+key". A null appKey
            // throws here, is logged, and leaves mMzControl unchanged.
            appKey = URLEncoder.encode(appKey.trim(), "UTF-8");

            // Either permission check passing is enough; without INTERNET no core is created.
            if (!(ManagerUtils.checkPermission(context, "android.permission.INTERNET") || ManagerUtils
                    .checkPermissionX(context, "android.permission.INTERNET"))) {
                Logger.d("没有 INTERNET权限，请前往 Manifest.xml 中配置");
                return;
            }
            // HttpConfig only gets a non-empty channel id, while MzSiteCore receives it as given,
            // even if null or empty.
            if (!TextUtils.isEmpty(channelID)) {
                HttpConfig.setChannelId(channelID);
            }
            // Each call builds a new core and starts it; an earlier core is replaced in the field
            // without being stopped here.
            mMzControl = new MzSiteCore(context, appKey, channelID);
            mMzControl.startUpdates();
        } catch (Throwable e) {
            Logger.e("初始化失败： " + e.getMessage());
        }
    }

}
