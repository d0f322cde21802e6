/*
 * Gives the host app one entry point to the SDK: the constructor warms device identifiers and
 * loads the SDK configuration into SDKUtil's static fields, and isAutoTrackpage and getBlackList
 * then read those fields. Custom key/value pairs are kept in one shared map that getCdAndCm hands
 * out directly. Every method catches any Throwable, logs it and falls back to a default, so no
 * call here throws to the caller.
 */
package com.tordevel.sitesdk.api;

import android.content.Context;

import com.tordevel.sitesdk.conf.HttpConfig;
import com.tordevel.sitesdk.conf.remote.SdkConfigUpdateUtil;
import com.tordevel.sitesdk.conf.remote.bean.Argument;
import com.tordevel.sitesdk.conf.remote.bean.SDKUtil;
import com.tordevel.sitesdk.device.CollectUtil;
import com.tordevel.sitesdk.device.DeviceInfoUtil;
import com.tordevel.sitesdk.manager.CidManager;
import com.tordevel.sitesdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParamsManager {
    private Context context;
    /**
     * Holds the pairs from both setCd and setCm, so a key set through one is overwritten by the
     * same key set through the other.
     */
    Map<String,String> map = new HashMap<>();

    public ParamsManager(Context context) {
        this.context = context;
        initPre();
    }

    public void setCd(String key,String value){
        try {
            map.put(key,value);
        }catch (Throwable e){
            Logger.printThrowable(e);
        }
    }

    public void setCm(String key,String value){
        try {
            map.put(key,value);
        }catch (Throwable e){
            Logger.printThrowable(e);
        }
    }

    public void deleteCd(String key){
        try {
            map.remove(key);
        }catch (Throwable e){
            Logger.printThrowable(e);
        }
    }

    public void deleteCm(String key){
        try {
            map.remove(key);
        }catch (Throwable e){
            Logger.printThrowable(e);
        }
    }

    /**
     * Returns the live map rather than a copy, so changes by the caller and by later set or delete
     * calls are visible both ways.
     */
    public Map getCdAndCm(){
        return map;
    }

    /**
     * False unless the loaded config supplied an autotrackpage argument whose isRequired is true.
     */
    public boolean isAutoTrackpage(){
        boolean isAutoTrackpage = false;
        try {
            Argument auto = SDKUtil.autotrackpage;
            if(auto != null) {
                isAutoTrackpage = auto.isRequired;
            }
        }catch (Throwable e){
            Logger.printThrowable(e);
        }
        return isAutoTrackpage;
    }

    public List<String> getBlackList(){
        List<String> blackList = new ArrayList<>();
        try {
            Argument mannual = SDKUtil.manualtrackpage;
            if(mannual != null && mannual.value != null) {
                // Splits on the ideographic comma, e.g. "A、B" gives [A, B]; an empty value gives a
                // list holding one empty string, not an empty list.
                String[] blackArray = mannual.value.split("、");
                for(int i = 0; i < blackArray.length; i++){
                    blackList.add(blackArray[i]);
                }
            }
        }catch (Throwable e){
            Logger.printThrowable(e);
        }
        return blackList;
    }

    public void setLogEnabled(boolean debug){
        try {
            HttpConfig.setDebug(debug);
        }catch (Throwable e){
            Logger.printThrowable(e);
        }
    }

    public String getOaid(){
        String oaid = "";
        try {
            oaid = DeviceInfoUtil.getOaid(context);
        }catch (Throwable e){
            Logger.printThrowable(e);
        }
        return oaid;
    }

    public String getCid(){
        String cid = "";
        try {
            cid = CidManager.generateCid(context);
        }catch (Throwable e){
            Logger.printThrowable(e);
        }
        return cid;
    }

    private void initPre(){
        try {
            CollectUtil.getOaid_pre(context.getApplicationContext());
            DeviceInfoUtil.getAdid(context);
            // Parsing must follow getSdk, since isAutoTrackpage and getBlackList only see what
            // parseSDK has stored.
            SDKUtil.parseSDK(SdkConfigUpdateUtil.getSdk(context.getApplicationContext()));
        }catch (Throwable e){
            Logger.printThrowable(e);
        }
    }

}
