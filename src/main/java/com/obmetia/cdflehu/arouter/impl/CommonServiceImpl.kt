/*
 * A singleton that the routed service classes below delegate to for deep-link dispatch, in-app
 * navigation, key-value storage and fixed app metadata maps. goDeepLink wraps a non-empty link in
 * a DeepLinkNode and routes it through ARouter to either the splash path or the home path,
 * depending on LeHuApplication.isSplashOpen(). saveData and getData both pin the file name
 * "lehu_sharedpreferences_debug", so a value written by one is read back by the other.
 * appConfigInfo reads its client ID from a different file, "lehu_sharedpreferences_home".
 */
package com.obmetia.cdflehu.arouter.impl

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.obmetia.cdflehu.LeHuApplication
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.router.Navigation
import com.obmetia.cdflehu.base.util.BaseAppUtils
import com.obmetia.cdflehu.module.jump.bean.DeepLinkNode
import com.obmetia.cdflehu.network.NetworkConfig

object CommonServiceImpl {

    fun goDeepLink(mContext: Context, linkUrl: String?) {
        Log.e("CommonServiceImpl", "linkUrl======>$linkUrl")
        var deepLinkNode: DeepLinkNode? = null
        // A null link and an empty link are handled the same way: deepLinkNode stays null, and the
        // target route receives a null "deepLinkNode" extra.
        if (linkUrl != null && linkUrl.isNotEmpty()) {
            deepLinkNode = DeepLinkNode(linkUrl)
        }

        Log.e("CommonServiceImpl", "deepLinkNode======>$deepLinkNode")
        // When isSplashOpen() returns false, the node goes to "/app/splash"; otherwise it goes
        // straight to "/app/home". mContext is not used in either branch.
        if (!LeHuApplication.isSplashOpen()) {
            ARouter.getInstance().build("/app/splash").withParcelable("deepLinkNode", deepLinkNode).navigation()
        }else{
            ARouter.getInstance().build("/app/home").withParcelable("deepLinkNode", deepLinkNode).navigation()
        }
    }

    fun goNavigation(mContext: Context, linkUrl: String) {
        Navigation.to(mContext, linkUrl)
    }

    fun getApp(): Application {
        return BaseAppUtils.getApp()
    }

    fun <T> saveData(key: String, value: T) {
        KVUtils.saveData(key, value, "lehu_sharedpreferences_debug")
    }

    fun <T> getData(key: String, defaultValue: T): T {
        // A null result from KVUtils falls back to the caller's defaultValue, so the result is
        // non-null whenever defaultValue is non-null.
        return KVUtils.getData(key, defaultValue, "lehu_sharedpreferences_debug") ?: defaultValue
    }

    fun clearData() {
        // Unlike saveData and getData, this call passes no file name.
        KVUtils.clearData()
    }

    fun getAppName(): String {
        return "乐弧"
    }

    fun getProtocol(): String {
        return "https"
    }

    fun appConfigInfo(): HashMap<String, String> {
        // The client ID is stored under "app_server_uuid"; a missing or null value becomes "".
        val clientID = KVUtils.getData("app_server_uuid", "", "lehu_sharedpreferences_home") ?: ""
        // A new HashMap is built on every call, so changes a caller makes to it do not carry over
        // to later calls. A null UserManager.userId becomes "".
        return hashMapOf(
            "UserSystem" to "Android",
            "Env" to "Release",
            "PackageName" to "com.obmetia.cdflehu",
            "Protocol" to "https",
            "ApiHost" to NetworkConfig.getBaseApiHost(),
            "VersionCode" to "167",
            "VersionName" to "1.3.5",
            "ClientID" to clientID,
            "Device" to Build.MODEL,
            "OSVersion" to "Android ${Build.VERSION.RELEASE}",
            "Channel" to UserManager.appChannel,
            "UserID" to (UserManager.userId ?: ""),
            "clientToken" to Build.BRAND,
            "accessToken" to Build.DEVICE,
            "内部构建版本" to "1.3.5.3",
        )
    }

    fun getAppEnvAndConfig(): List<HashMap<String, String>> {
        // The Protocol entry takes its value from getProtocol(), whereas appConfigInfo writes
        // "https" directly. Changing getProtocol therefore changes only this list.
        return listOf(
            hashMapOf("key" to "Env", "value" to "Release"),
            hashMapOf("key" to "PackageName", "value" to "com.obmetia.cdflehu"),
            hashMapOf("key" to "Protocol协议", "value" to getProtocol()),
            hashMapOf("key" to "ApiHost", "value" to NetworkConfig.getBaseApiHost()),
            hashMapOf("key" to "VersionCode", "value" to "167"),
            hashMapOf("key" to "VersionName", "value" to "1.3.5"),
        )
    }
}
