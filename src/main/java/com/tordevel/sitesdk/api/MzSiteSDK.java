/*
 * Public entry point of the SDK: one process-wide instance owns a ParamsManager holding cd/cm
 * values and settings, and an EventSendManger that builds and queues events. init resolves the app
 * key, validates it with HttpConfig.initID and only then calls localInit, which must run before
 * events can be sent. Each track method reads the cd/cm map from ParamsManager at call time and
 * forwards it with the event. Every method catches Throwable and logs, returning an empty or false
 * default where a result is required.
 */
package com.tordevel.sitesdk.api;

import android.content.Context;
import android.content.Intent;

import com.tordevel.sitesdk.conf.HttpConfig;
import com.tordevel.sitesdk.util.Logger;
import com.tordevel.sitesdk.util.ManagerUtils;
import com.tordevel.sitesdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MzSiteSDK {
    /**
     * Created once; the Context given to the first getInstance call is kept for all later work.
     */
    private static MzSiteSDK mzSiteSDKNew;
    private Context context;
    private EventSendManger eventManger;
    private String appkey;
    private ParamsManager paramsManager;

    /**
     * If ParamsManager's constructor throws, both managers stay null and later calls fail into
     * their own catch blocks.
     */
    private MzSiteSDK(Context context) {
        try {
            this.context = context;
            paramsManager = new ParamsManager(context);
            eventManger = new EventSendManger();
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }

    }

    public static MzSiteSDK getInstance(Context context) {
        synchronized (MzSiteSDK.class) {
            if (mzSiteSDKNew == null) {
                mzSiteSDKNew = new MzSiteSDK(context);
            }
        }
        return mzSiteSDKNew;
    }

    /**
     * An explicit key is kept in the field, and init() only reads the manifest key when the field
     * is unusable, so it wins over meta-data and lasts for later init() calls.
     */
    public synchronized void init(String appKey) {
        try {
            this.appkey = appKey;
            init();
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }

    }

    public synchronized void init() {
        try {
            // Both values come from manifest meta-data under these names.
            String channelId = ManagerUtils.getMetaDataValue(context, "com.tordevel.mzsdk.channelId");
            String appKey = ManagerUtils.getMetaDataValue(context, "com.tordevel.mzsdk.appKey");
            if (!StringUtil.isUseable(this.appkey)) {
                this.appkey = appKey;
            }
            // Only a key accepted by HttpConfig.initID reaches localInit; otherwise the SDK stays
            // uninitialised.
            if (HttpConfig.initID(this.appkey)) {
                eventManger.localInit(context, this.appkey, channelId);
            } else {
                Logger.d("初始化失败，APPid请传入1-100位英文、数字、半角短横杠组合的字符串");
                return;
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public synchronized void trackDeeplink(Intent intent) {
        try {
            // A null intent, or a null result from sendDeeplinkEvent, throws and is caught, so no
            // re-init happens.
            String deepLinkUrl = intent.getDataString();
            JSONObject orUtm = eventManger.sendDeeplinkEvent(context, deepLinkUrl);
            // Re-runs init when EventSendManger.hasInit is set and the deeplink yielded at least
            // one field.
            if (EventSendManger.hasInit && orUtm.length() > 0) {
                init();
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public synchronized void trackPulse() {
        try {
            eventManger.trackPulse();
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public synchronized void trackSiteCustomEvent(JSONObject custom, JSONObject customMap) {
        try {
            Map<String, String> cdAndCm = paramsManager.getCdAndCm();
            eventManger.trackSiteCustomEvent(custom, customMap, cdAndCm);
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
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
     */
    public synchronized void trackEvent(String ec, String ea, String el, String ev, JSONObject custom) {
        try {
            Map<String, String> cdAndCm = paramsManager.getCdAndCm();
            eventManger.trackEvent(ec, ea, el, ev, custom, cdAndCm);
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public synchronized void enableExceptionService(boolean enable) {
        try {

            // The cd/cm map taken now is the one the crash handler attaches to every later crash
            // report.
            Map<String, String> cdAndCm = paramsManager.getCdAndCm();
            eventManger.reportException(context, enable, cdAndCm);

        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public synchronized void trackException(Throwable ex) {
        try {
            Map<String, String> cdAndCm = paramsManager.getCdAndCm();
            // Level 0 marks a manually reported exception; the crash handler uses 1.
            eventManger.trackException(context, ex, cdAndCm, 0);
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public synchronized void trackFlutterException(Map values) {
        try {
            Map<String, String> cdAndCm = paramsManager.getCdAndCm();
            // values must use the keys customerror, name, reason and stack that
            // trackExceptionByFluttter reads.
            eventManger.trackExceptionByFluttter(context, values, cdAndCm);
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }

    }

    /**
     * 页面浏览事件方法
     */
    public synchronized void trackPageView(String dt, JSONObject params) {
        try {
            Map<String, String> cdAndCm = paramsManager.getCdAndCm();
            eventManger.trackPageView(dt, params, cdAndCm);
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    /**
     * setCd is synchronized on this object, but setCm, deleteCd, deleteCm and the getters below
     * are not.
     */
    public synchronized void setCd(String key, String value) {
        try {
            paramsManager.setCd(key, value);
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public void setCm(String key, String value) {
        try {
            paramsManager.setCm(key, value);
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public void deleteCd(String key) {
        try {
            paramsManager.deleteCd(key);
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public void deleteCm(String key) {
        try {
            paramsManager.deleteCm(key);
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    public Map getCdAndCm() {
        try {
            return paramsManager.getCdAndCm();
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        // Reached only when getCdAndCm throws.
        return new HashMap();

    }

    /**
     * 获取是否自动埋点
     *
     * @return true if AutoTrackpage is open
     */
    public boolean isAutoTrackpage() {
        try {
            return paramsManager.isAutoTrackpage();
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        // false when the setting cannot be read.
        return false;
    }

    /**
     * 获取黑名单
     *
     * @return blacklist
     */
    public List<String> getBlackList() {

        // A new list is returned so changes by the caller do not reach ParamsManager's list; if
        // getBlackList fails or returns null the list comes back empty.
        List<String> blacklistCopy = new ArrayList<>();

        try {
            List<String> blackList = paramsManager.getBlackList();
            blacklistCopy.clear();
            blacklistCopy.addAll(blackList);
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        return blacklistCopy;
    }

    /**
     * log print
     *
     * @param enable
     *            是否打印日志
     */
    public void setLogEnabled(boolean enable) {
        try {
            paramsManager.setLogEnabled(enable);
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
    }

    /**
     *获取oaid
     * @return oaid
     */
    public String getOaid() {
        try {
            return paramsManager.getOaid();
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        // Empty string when the oaid cannot be read.
        return "";
    }

    /**
     * 获取cid
     * @return cid
     */
    public String getCid() {
        try {
            return paramsManager.getCid();
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        // Empty string when the cid cannot be read.
        return "";
    }

}
