/*
 * Stateless helpers for the debug tool: regex replacement, clipboard copy, foreground and
 * intent-resolution checks, and lookup of an ARouter provider at a fixed route. getAppName and
 * getApp both go through provide, so they return null whenever the route yields no service or
 * navigation throws.
 */
package com.obmetia.cdflehu.debugtool.helper

import android.app.ActivityManager
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.debugtool.arouter.IDebugToolService
import java.util.regex.Pattern

object DebugToolUtil {

    fun replaceAll(value: String, regex:String,replacement:String): String {
        Pattern.compile(regex).matcher(value).let {
            return it.replaceAll(replacement)
        }
    }

    /**
     * Navigates ARouter to the path and casts the result to T; a null path gives null, and any
     * exception thrown during navigation is printed and also gives null.
     */
    fun <T : IProvider> provide(path: String?): T? {
        if (path == null) {
            return null
        }
        var result: Any?
        try {
            result = ARouter.getInstance().build(path).navigation() as T
        } catch (e: Exception) {
            e.printStackTrace()
            result = null
        }
        return result as T?
    }

    fun copyTextToBoard(str: CharSequence?, app: Application?): Boolean {
        var isSuccess = true
        // A null text becomes a recursive copy of an empty string whose result is ignored, so null
        // input reports true even when no application is given.
        if (null == str) {
            copyTextToBoard("", app)
            return true
        }
        try {
            val cm: ClipboardManager
            // A null application or a missing clipboard service ends the call with false before
            // anything is copied; an exception from setPrimaryClip yields false through the catch.
            cm = app?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                ?: return false
            val clipData: ClipData = ClipData.newPlainText("text", str) ?: return false
            cm.setPrimaryClip(clipData)
        } catch (e: Exception) {
            isSuccess = false
        }
        return isSuccess
    }

    fun isAppForeground(app: Application?): Boolean {
        if (app != null) {
            val am = app.getSystemService(Context.ACTIVITY_SERVICE)
            if (am is ActivityManager) {
                val runningApps = am.runningAppProcesses
                if (runningApps.isNullOrEmpty()) {
                    return false
                }
                // Only the first process with foreground importance is examined: the result is
                // true only if its process name equals the package name, and false otherwise even
                // if later entries would match.
                for (proInfo in runningApps) {
                    if (proInfo.importance == ActivityManager.RunningAppProcessInfo
                            .IMPORTANCE_FOREGROUND
                    ) {
                        return proInfo.processName == app.packageName
                    }
                }
            }
        }
        return false
    }

    fun resolveActivity(context: Context, intent: Intent): Boolean {
        // True when at least one activity matching the default category can handle the intent.
        return context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
    }

    fun getAppName(): String? {
        val service = DebugToolUtil.provide<IDebugToolService>("/debugTool/functionCallBack")
        return service?.appName()
    }

    fun getApp(): Application? {
        val service = DebugToolUtil.provide<IDebugToolService>("/debugTool/functionCallBack")
        return service?.app()
    }
}
