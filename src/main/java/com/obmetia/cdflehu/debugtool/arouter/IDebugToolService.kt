package com.obmetia.cdflehu.debugtool.arouter

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Looked up through ARouter as an IProvider, so the debug tool reaches the host app only through
 * these calls.
 */
interface IDebugToolService : IProvider {
    //获取app 名字
    fun appName():String?

    //获取app 当前配置
    fun appConfigInfo():HashMap<String,String>

    //获取app 环境信息 配置信息
    fun appEnvAndConfig():List<HashMap<String,String>>

    //清除缓存
    fun clearData()

    //清除数据库
    fun clearDB()

    fun app():Application

    //跳转到 路由
    fun goNavigation(mContext: Context, linkUrl:String)

    //设置token
    fun setToken(token:String)

    //获取域名
    fun getProtocol():String?

    // K-V ：put get 键值对运行期间临时放置
    fun <T> saveData(key: String, value: T)
    /**
     * The result is nullable even when a default is passed, so callers must handle null.
     */
    fun <T> getData(key: String, defaultValue: T): T?

}
