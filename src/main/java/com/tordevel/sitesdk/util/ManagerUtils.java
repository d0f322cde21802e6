package com.tordevel.sitesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Package and connectivity helpers: manifest meta-data, permission checks and the Wi-Fi test.
 */
public class ManagerUtils {

    /**
     * The application meta-data value under key as a string, or null when absent.
     */
    public static String getMetaDataValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(key)) {
                Object value = info.metaData.get(key);
                return value == null ? null : String.valueOf(value);
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        return null;
    }

    /**
     * True when the permission is granted to this process.
     */
    public static boolean checkPermission(Context context, String permission) {
        try {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        return false;
    }

    /**
     * True when the app's manifest requests the permission (for install-time permissions such as
     * INTERNET that is the same as granted).
     */
    public static boolean checkPermissionX(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (permission.equals(requested)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        return false;
    }

    /**
     * True when the active network is Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        NetworkCapabilities caps = activeNetworkCapabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * The capabilities of the active network, or null when there is none (or it can't be read).
     */
    static NetworkCapabilities activeNetworkCapabilities(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return null;
            }
            Network network = cm.getActiveNetwork();
            return network == null ? null : cm.getNetworkCapabilities(network);
        } catch (Throwable e) {
            Logger.printThrowable(e);
        }
        return null;
    }
}
