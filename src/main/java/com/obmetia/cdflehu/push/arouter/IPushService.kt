package com.obmetia.cdflehu.push.arouter

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import java.util.HashMap

/**
 * 定义推送业务SDK输出的接口。
 */
interface IPushService : IProvider {

    /**
     * 获取application
     */
    fun app(): Application

    /**
     * 存储数据
     */
    fun <T> saveData(key : String, value: T)

    /**
     * 获取数据
     */
    fun <T> getData(key : String, defaultValue: T): T

    /**
     * 跳转activityName  (公开的,比如深链过来的)
     */
    fun goDeepLink(mContext: Context, linkUrl: String?)

    /**
     * 页面导航跳转
     */
    fun goNavigation(mContext: Context, linkUrl: String)

    /**
     * 协议
     */
    fun getProtocol(): String

    /**
     * 设置阿里推送设备ID
     */
    fun setAliPushDeviceId(deviceId : String?)

    /**
     * 应用环境及配置信息
     */
    fun appEnvAndConfig(): List<HashMap<String, String>>

    /**
     * app配置信息
     */
    fun appConfigInfo(): HashMap<String, String>


}
