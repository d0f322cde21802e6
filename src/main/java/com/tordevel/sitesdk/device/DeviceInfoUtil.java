/*
 * Reads device, app and runtime facts as plain static values, each method standing alone. Most
 * methods catch any Throwable, log it through Logger.printThrowable and return a fallback such as
 * "", 0, -1 or true instead of throwing. Only the Android ID is cached here; the OAID is the field
 * CollectUtil fills asynchronously. The two version methods share getPackageInfo.
 */
package com.tordevel.sitesdk.device;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tordevel.sitesdk.util.Logger;

import java.util.List;
import java.util.Locale;

/**
 * Device, app and state facts sent with events: ids, screen, locale, model, versions, network,
 * storage, memory and battery.
 */
public class DeviceInfoUtil {
    /**
     * Null means not yet read; once set, even to "", the secure settings are not queried again.
     */
    private static String adid;

    /**
     * The Android ID of this device and app signer, read once and cached; "" when unreadable.
     */
    public static synchronized String getAdid(Context context) {
        if (adid == null) {
            try {
                String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // A null id is cached as "", so a device without one is not asked again.
                adid = id == null ? "" : id;
            } catch (Throwable e) {
                // A failed read is not cached, so the next call tries again.
                Logger.printThrowable(e);
                return "";
            }
        }
        return adid;
    }

    /**
     * The OAID fetched by CollectUtil.getOaid_pre; "" until (or unless) it arrives.
     */
    public static String getOaid(Context context) {
        // Reads the volatile field set by CollectUtil's callback; a call before that callback gets
        // "".
        return CollectUtil.oaid;
    }

    /**
     * The IMEI, only where the system still gives it (before Android 10, with READ_PHONE_STATE);
     * "" otherwise.
     */
    public static String getImei(Context context) {
        try {
            // From Android 10 the IMEI is not requested at all; on older systems, calling
            // getDeviceId without READ_PHONE_STATE throws, so the grant is checked first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        return "";
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            // With no process list the app is reported as in the background.
            if (processes == null) {
                return true;
            }
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only IMPORTANCE_FOREGROUND counts, so a process that is merely visible still
                // leaves the app reported as in the background.
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.pkgList != null) {
                    for (String pkg : info.pkgList) {
                        // Matches by package name in pkgList, so any foreground process that hosts
                        // this package counts.
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        return true;
    }

    /**
     * Free bytes of internal storage (the data partition).
     */
    public static long getRomAvailableSize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // getAvailableBytes counts the space usable by apps, which can be less than all free
            // space.
            return stat.getAvailableBytes();
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        // A failure returns 0, which looks the same as a full partition.
        return 0L;
    }

    /**
     * Free bytes of external storage, 0 when it is not mounted.
     */
    public static long getSdAvaliableSize() {
        try {
            // Any state other than MEDIA_MOUNTED, including read-only, returns 0.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                return stat.getAvailableBytes();
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        return 0L;
    }

    /**
     * The device's supported ABIs, comma-separated, most preferred first.
     */
    public static String getCPUABI() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null || abis.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String abi : abis) {
            // A comma goes before every entry but the first, e.g. ["arm64-v8a", "armeabi-v7a"]
            // gives "arm64-v8a,armeabi-v7a".
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(abi);
        }
        return builder.toString();
    }

    /**
     * Available memory in bytes.
     */
    public static long getMemoryAvail(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                // availMem is the free memory of the whole system, not this app's share.
                return info.availMem;
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        return 0L;
    }

    /**
     * Battery level in percent (0–100), -1 when unknown.
     */
    public static int getBatteryLevel(Context context) {
        try {
            // A null receiver reads the sticky ACTION_BATTERY_CHANGED intent without registering
            // anything.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Both extras must be present and scale positive, which keeps the division safe
                // from zero; e.g. level 45 and scale 50 give 45 * 100 / 50 = 90, and integer
                // division rounds down.
                if (level >= 0 && scale > 0) {
                    return level * 100 / scale;
                }
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        return -1;
    }

    /**
     * The app's version code, 0 when unreadable.
     */
    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return 0L;
        }
        // getLongVersionCode exists from API 28; older systems use the int versionCode, widened to
        // long.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    /**
     * The app's version name, "" when unreadable.
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Screen size in pixels as "widthxheight".
     */
    public static String getScreenPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // E.g. 1080 pixels wide and 2340 high gives "1080x2340".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The default locale as a language tag, e.g. "zh-CN".
     */
    public static String getLocale() {
        // Language tags use a hyphen, so this is "zh-CN" where Locale.toString would give "zh_CN".
        return Locale.getDefault().toLanguageTag();
    }

    public static String getFactoryBrandName() {
        return Build.BRAND;
    }

    public static String getDevice() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "wifi", "mobile", "ethernet" or "other" for the active network, "" with none.
     */
    public static String getCurrentNetType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, network and caps are both null and "" is returned, the same
            // as on an error.
            Network network = cm == null ? null : cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            if (caps == null) {
                return "";
            }
            // Transports are tested in this order, so a network that has several reports the first
            // match, wifi before mobile before ethernet.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "mobile";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ethernet";
            }
            return "other";
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        return "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no optional sections; versionCode and versionName do not need any.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        // Null lets both version methods fall back to 0 or "".
        return null;
    }
}
