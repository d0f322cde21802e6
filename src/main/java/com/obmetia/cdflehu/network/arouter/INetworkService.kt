/*
 * Declares the ARouter provider through which the network module reaches the host app's
 * Application, config map, key-value storage and token refresh.
 */
package com.obmetia.cdflehu.network.arouter

import android.app.Application
import com.alibaba.android.arouter.facade.template.IProvider
import java.io.IOException

/**
 * 描述:网络框架向外提供的接口，包括application,config信息
 */
interface INetworkService: IProvider {

    fun <T> saveData(key:String,value:T)

    fun getData(key:String,value:String,fileName:String):String

    fun app():Application

    fun appConfigInfo():HashMap<String,String>?

    @Throws(IOException::class)
    fun getNewToken():String

}
