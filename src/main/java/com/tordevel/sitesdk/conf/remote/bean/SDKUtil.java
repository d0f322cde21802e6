/*
 * Publishes parsed configuration as static fields that other SDK code reads directly. parseSDK
 * walks the argument list and stores each recognised entry by its key; unrecognised keys and null
 * entries are skipped. Fields are never cleared here, so a key missing from a newer config keeps
 * its earlier value, and when a key repeats, the last occurrence wins.
 */
package com.tordevel.sitesdk.conf.remote.bean;

import com.tordevel.sitesdk.util.Logger;

import java.util.List;

public class SDKUtil {
    public static Argument idfa_argument;
    public static Argument imei_argument;
    public static Argument oaid_argument;
    public static Argument adid_argument;
    public static Argument maxday_argument;
    public static Argument anonymization;

    public static Argument collectHref;
    public static Argument autotrackpage;
    public static Argument manualtrackpage;
    public static Argument crashDelayTime;

    /**
     * Does nothing for a null SDK or an empty list; a Throwable part-way through leaves the fields
     * already assigned in place.
     */
    public static void parseSDK(SDK sdk){
        try {
            if (sdk != null && sdk.arguments != null && sdk.arguments.size() > 0) {
                List<Argument> arg = sdk.arguments;
                for (Argument argument : arg) {
                    if (argument == null || argument.argumentKey == null) {
                        continue;
                    }
                    // Keys match case-sensitively, so "AutoTrackPage" would not set autotrackpage.
                    switch (argument.argumentKey) {
                        case "idfa":
                            idfa_argument = argument;
                            break;
                        case "imei":
                            imei_argument = argument;
                            break;
                        case "oaid":
                            oaid_argument = argument;
                            break;
                        case "adid":
                            adid_argument = argument;
                            break;
                        case "maxday":
                            maxday_argument = argument;
                            break;
                        case "autotrackpage":
                            autotrackpage = argument;
                            break;
                        case "manualtrackpage":
                            manualtrackpage = argument;
                            break;
                        case "crashDelayTime":
                            crashDelayTime = argument;
                            break;
                    }
                }
            }
        }catch (Throwable e){
            Logger.printThrowable(e);
        }
    }
}
