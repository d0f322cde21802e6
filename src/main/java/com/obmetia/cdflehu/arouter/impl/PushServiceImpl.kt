/*
 * Registers an IPushService with ARouter under the push callback path. Every method except
 * setAliPushDeviceId forwards to CommonServiceImpl, so the push module uses the same
 * splash-or-home deep-link routing, config maps and "lehu_sharedpreferences_debug" storage as
 * DebugServiceImpl. init has an empty body.
 */
package com.obmetia.cdflehu.arouter.impl

import com.alibaba.android.arouter.facade.annotation.Route
import com.obmetia.cdflehu.push.PushConstant
import android.app.Application
import android.content.Context
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.push.arouter.IPushService

@Route(path = PushConstant.Path.AROUTER_PUSH_FUNCTION_CALLBACK)
class PushServiceImpl : IPushService {

    override fun init(context: Context?) {

    }

    override fun appConfigInfo(): HashMap<String, String> {
        return CommonServiceImpl.appConfigInfo()
    }

    override fun appEnvAndConfig(): List<HashMap<String, String>> {
        return CommonServiceImpl.getAppEnvAndConfig()
    }

    override fun goNavigation(mContext: Context, linkUrl: String) {
        CommonServiceImpl.goNavigation(mContext, linkUrl)
    }

    override fun goDeepLink(mContext: Context, linkUrl: String?) {
        // A null or empty linkUrl still triggers navigation, with a null DeepLinkNode extra.
        CommonServiceImpl.goDeepLink(mContext, linkUrl)
    }

    override fun app(): Application {
        return CommonServiceImpl.getApp()
    }

    override fun <T> saveData(key: String, value: T) {
        CommonServiceImpl.saveData(key, value)
    }

    override fun <T> getData(key: String, defaultValue: T): T {
        return CommonServiceImpl.getData(key, defaultValue)
    }

    override fun setAliPushDeviceId(deviceId: String?) {
        // A null deviceId is passed through to UserManager unchanged.
        UserManager.putAliPushDeviceId(deviceId)
    }

    override fun getProtocol(): String {
        return CommonServiceImpl.getProtocol()
    }
}
