/*
 * Registers an IDebugToolService with ARouter under the debug-tool callback path. Nearly every
 * method forwards to CommonServiceImpl, so the debug tool reads the same config maps, uses the
 * same navigation and sees the same preference file as PushServiceImpl. setToken is the only
 * method that writes user state, and it does so through UserManager. init and clearDB have empty
 * bodies.
 */
package com.obmetia.cdflehu.arouter.impl

import com.alibaba.android.arouter.facade.annotation.Route
import com.obmetia.cdflehu.debugtool.DebugToolConstant
import android.app.Application
import android.content.Context
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.debugtool.arouter.IDebugToolService

@Route(path = DebugToolConstant.Path.AROUTER_DEBUG_TOOL_FUNCTION_CALLBACK)
class DebugServiceImpl : IDebugToolService {
    override fun init(context: Context?) {

    }

    override fun clearDB() {
    }

    override fun setToken(token: String) {
        // The token is passed to UserManager.setAccessToken unchanged, with no empty check.
        UserManager.setAccessToken(token)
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

    override fun app(): Application {
        return CommonServiceImpl.getApp()
    }

    override fun <T> saveData(key: String, value: T) {
        // The value goes to CommonServiceImpl's fixed "lehu_sharedpreferences_debug" file, which
        // PushServiceImpl's saveData and getData also use.
        CommonServiceImpl.saveData(key, value)
    }

    override fun <T> getData(key: String, defaultValue: T): T {
        return CommonServiceImpl.getData(key, defaultValue)
    }

    override fun clearData() {
        CommonServiceImpl.clearData()
    }

    override fun getProtocol(): String {
        return CommonServiceImpl.getProtocol()
    }

    override fun appName(): String {
        return CommonServiceImpl.getAppName()
    }
}
