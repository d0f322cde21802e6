/*
 * Gathers helpers that query the package manager, activity manager and time zone for app and
 * process facts, and that open system settings screens for this app. The version name is read once
 * and cached in a field. The first-open and first-install checks read stored values or install
 * timestamps. Many lookups catch errors and return empty strings, zero, false or "UTC", while
 * checkIsFirstInstall declares NameNotFoundException instead.
 */
package com.obmetia.cdflehu.base.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.obmetia.cdflehu.base.cache.KVUtils
import java.util.Date
import java.util.TimeZone

object AppInfoUtil {
    /**
     * Cached after the first successful lookup; an empty value means not read yet, so a failed
     * lookup is retried on the next call.
     */
    private var versionName = ""

    @Volatile
    private var IMEI: String = ""

    @Volatile
    private var androidId: String = ""

    /**
     * Returns the name of the current process by matching this pid in the running process list. It
     * is empty when the list is null or has no match.
     */
    fun getPackageInfo(context: Context): String {
        val pid = android.os.Process.myPid()
        val mActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        for (appProcess in mActivityManager!!.runningAppProcesses ?: return "") {
            if (appProcess.pid == pid) {
                return appProcess.processName
            }
        }
        return ""
    }

    /**
     * 返回versionName
     */
    fun getVersionName(context: Context): String {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName
        }
        try {
            val packInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionName = packInfo.versionName
            //去掉任何字母
            val pattern = Regex("[a-zA-Z]")
            // Removes every ASCII letter, e.g. "2.3.1beta" becomes "2.3.1". The cached
            // value is trimmed as well.
            versionName = pattern.replace(versionName, "").trim()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName.trim()
    }

    /**
     * 返回versionCode
     */
    fun getVersionCode(context: Context): Int {
        // Stays 0 when the package lookup fails.
        var versionCode = 0
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    //检查应用是否安装
    fun checkApkExist(packageName: String): Boolean {
        return if (TextUtils.isEmpty(packageName)) {
            false
        } else {
            try {
                // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept
                // their data. A found package returns true, and a missing one throws and gives
                // false.
                BaseAppUtils.getApp().packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }

    /**
     * 跳转到app系统详情设置中
     */
    fun go2AppDetailSettings(context: Context?) {
        context?.run {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // NEW_TASK lets this start from a non-Activity context such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }
    }

    /**
     * 跳转到app系统详情设置中
     *
     * @param mFragment，上下文为空取BaseAppUtils.getApp() 全局context
     */
    fun go2AppDetailSettings(mFragment: Fragment?) {
        mFragment?.run {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val packageName =
                mFragment.context?.packageName ?: BaseAppUtils.getApp().packageName
            intent.data = Uri.fromParts("package", packageName, null)
            mFragment.startActivity(intent)
        }
    }

    /**
     * 跳转到系统的通知页面
     */
    fun go2AppNotificationSettings(context: Context?) {
        context?.run {
            val intent = Intent()
            // Tries the notification settings screen first, passing the package under both the
            // android.provider extra keys and the plain app_package/app_uid keys. If starting it
            // throws, the same intent is pointed at the app details screen and still carries the
            // extras already added.
            try {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", context.applicationInfo.uid)
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", context.packageName, null)
                intent.putExtra("package", context.packageName)
                context.startActivity(intent)
            }
        }

    }

    /**
     * 检测是否第一次打开app 打开次数为1次且首次打开标记未清除算第一次打开
     */
    fun checkIsFirstOpen(): Boolean {
        // Both stored values default to the first-open state, so a fresh install with nothing
        // stored counts as a first open. Once OPEN_TIMES differs from 1 or the flag is false, it
        // no longer does.
        return KVUtils.getData(
            OPEN_TIMES, 1
        ) == 1 && KVUtils.getData(IS_FIRST_OPEN, true) == true
    }

    /**
     * 是否第一次安装
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun checkIsFirstInstall(context: Context = BaseAppUtils.getApp()): Boolean {
        val packInfo =
            context.packageManager.getPackageInfo(context.packageName, 16384)
        // Install and update times are equal until the app receives its first update; after that
        // they differ and this returns false.
        return packInfo.firstInstallTime == packInfo.lastUpdateTime
    }

    /**
     * app是否处于前台
     */
    fun isAppForeground(): Boolean {
        val activityManager =
            BaseAppUtils.getApp().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val appProcesses = activityManager.runningAppProcesses ?: return false
        // Only the first foreground process found decides the result: true if its name is this
        // app's package, false otherwise, even if a later entry would match.
        for (appProcess in appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return appProcess.processName == BaseAppUtils.getApp().packageName
            }
        }
        return false
    }

    /**
     * 获取时区id
     */
    fun getTimeZoneId(): String {
        return try {
            val timezone = TimeZone.getDefault().id
            // An empty id or any exception yields "UTC".
            if (!TextUtils.isEmpty(timezone)) {
                timezone
            } else {
                "UTC"
            }
        } catch (e: Exception) {
            "UTC"
        }
    }

    /**
     * 获得默认的时区名称
     */
    fun displayTimeZoneName(): String {
        return try {
            val timezone = TimeZone.getDefault()
            // The short name follows daylight time at the current moment. AssertionError is caught
            // separately because it is an Error, not an Exception.
            timezone.getDisplayName(timezone.inDaylightTime(Date()), TimeZone.SHORT) ?: ""
        } catch (e: Exception) {
            ""
        } catch (e: AssertionError) {
            ""
        }
    }

    fun resolveActivity(context: Context, intent: Intent): Boolean {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category.
        return context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
    }

    fun checkPushSwitchStatus(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Stored flag read by checkIsFirstOpen; it is treated as true when absent.
     */
    private const val IS_FIRST_OPEN = "is_first_open"

    /**
     * 记录app打开使用的总次数
     */
    const val OPEN_TIMES: String = "open_times"
}
