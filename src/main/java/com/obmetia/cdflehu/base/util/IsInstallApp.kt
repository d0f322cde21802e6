/*
 * Reports whether particular apps are installed. It either asks the PackageManager whether any
 * activity handles a custom URI scheme, or scans the installed-package list for a fixed package
 * name. No state is kept, so each call queries the PackageManager afresh.
 */
package com.obmetia.cdflehu.base.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri

object IsInstallApp {
    /**
     * 查询手机是否安装支付宝
     */
    fun checkAliPayInstalled(context: Context): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        return try {
            val packageManager = context.packageManager
            // resolveActivity returns the component that would handle the intent, or null when
            // none does, so true means some installed app claims the scheme; the intent itself is
            // never started.
            val componentName = packageManager?.let { intent.resolveActivity(it) }
            componentName != null
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /**
     * 检测手机是否安装微信
     */
    fun isWeixinAvailable(context: Context): Boolean {
        val packageManager = context.packageManager// 获取packagemanager
        // getInstalledPackages(0) lists every package visible to this app without extra details,
        // and the loop returns on the first exact package-name match.
        val pinfo = packageManager?.getInstalledPackages(0) as List<PackageInfo>// 获取所有已安装程序的包信息
        for (i in pinfo.indices) {
            val pn = pinfo[i].packageName
            if (pn == "com.tencent.mm") {
                return true
            }
        }
        return false
    }

    /**
     * 检测手机是否安装银联支付客户端
     */
    fun isUnionPayInstall(context: Context): Boolean {
        val packageManager = context.packageManager
        // Performs the same scan as isWeixinAvailable with a different name; the match must be
        // exact, so package names that only start with it don't count.
        val pinfo = packageManager?.getInstalledPackages(0) as List<PackageInfo>
        for (i in pinfo.indices) {
            val pn = pinfo[i].packageName
            if (pn == "com.unionpay") {
                return true
            }
        }
        return false
    }
}
