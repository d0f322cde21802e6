/*
 * Helpers used by push handling: a typed lookup of ARouter providers by route path, a flat
 * JSON-to-string-map conversion, and checks and relaunching of the app in the foreground. The app
 * helpers each fetch the IPushService at AROUTER_PUSH_FUNCTION_CALLBACK and use its app() as the
 * Context. With no provider, they start nothing and isAppForeground reports false.
 */
package com.obmetia.cdflehu.push

import android.app.ActivityManager
import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.push.arouter.IPushService

import org.json.JSONObject

object PushUtils {

    /**
     * A null path yields null without touching ARouter, and any exception from building or
     * navigating the route is printed and turned into null.
     */
    fun <T : IProvider> provide(path: String?): T? {
        if (path == null) return null
        return try {
            ARouter.getInstance().build(path).navigation() as T
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 将json 转map
     */
    fun json2Map(jsonString: String): HashMap<String, String> {
        // Each top-level key maps to optString of its value, so {"a":1,"b":"x"} becomes a to "1"
        // and b to "x". Unparsable text makes the JSONObject constructor throw, which returns an
        // empty map.
        val jsonMap = HashMap<String, String>()
        try {
            val jsonObject = JSONObject(jsonString)
            val it = jsonObject.keys()
            while (it.hasNext()) {
                val key = it.next()
                val value = jsonObject.optString(key) ?: ""
                jsonMap[key] = value
            }
        } catch (e: Exception) {
            // 解析失败时返回已解析的部分
        }
        return jsonMap
    }

    /**
     * APP状态 前台 ~ true 后台 ~ false
     */
    fun isAppForeground(): Boolean {
        // Returns false when the provider, its app or the ActivityManager is missing, or when the
        // process list is empty. Otherwise the first process with IMPORTANCE_FOREGROUND decides,
        // and the result is true only if its name equals the app's package name.
        val cloudPushService = PushUtils.provide<IPushService>(PushConstant.Path.AROUTER_PUSH_FUNCTION_CALLBACK)

        val activityManager = cloudPushService?.app()?.getSystemService(Context.ACTIVITY_SERVICE)
        if (activityManager is ActivityManager) {
            val runningAppProcessInfos = activityManager.runningAppProcesses;
            if (runningAppProcessInfos?.isNotEmpty() == true) {
                // 枚举进程，以第一个前台进程为准
                for (appProcessInfo in runningAppProcessInfos) {
                    if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return appProcessInfo.processName == cloudPushService?.app()?.packageName
                    }
                }
            }
        }
        return false;
    }

    /**
     * 设置APP 到前台显示
     *
     * Brings the application to the foreground.
     */
    fun bringToForegroundByLaunchIntent() {
        // Tries the package's launch intent first. A null intent or any exception falls back to
        // bringToForeground, whose result is ignored here.
        try {
            val cloudPushService = PushUtils.provide<IPushService>(PushConstant.Path.AROUTER_PUSH_FUNCTION_CALLBACK)

            val intent =
                cloudPushService?.app()?.packageManager?.getLaunchIntentForPackage(cloudPushService?.app()?.packageName)
            if (intent != null) {
                cloudPushService?.app()?.startActivity(intent)
            } else {
                bringToForeground()
            }
        } catch (e: java.lang.Exception) {
            bringToForeground()
        }
    }

    /**
     * 设置APP 到前台显示
     *
     * Brings the application to the foreground.   true 成功 false 失败
     */
    fun bringToForeground(): Boolean {
        return try {
            val cloudPushService = PushUtils.provide<IPushService>(PushConstant.Path.AROUTER_PUSH_FUNCTION_CALLBACK)
            val application = cloudPushService?.app()
            application?.startActivity(
                application.packageManager.getLaunchIntentForPackage(
                    application.packageName
                )
            )
            // true only means that nothing threw: a missing provider skips startActivity and still
            // reaches this line.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
