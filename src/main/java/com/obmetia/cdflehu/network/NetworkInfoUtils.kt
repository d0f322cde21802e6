package com.obmetia.cdflehu.network

import java.util.concurrent.CopyOnWriteArrayList

// 请求网络接口时,网络请求和返回内容
object NetworkInfoUtils {
    const val maxSize = 88
    var networkInfoList: MutableList<NetworkInfoBean> = CopyOnWriteArrayList()

    /**
     * Returns the live list itself, so later add and clear calls show through it.
     */
    open fun getList(): List<NetworkInfoBean> {
        return networkInfoList
    }

    @Synchronized
    open fun add(infoBean: NetworkInfoBean) {
        try {
            if (networkInfoList == null) {
                networkInfoList = CopyOnWriteArrayList()
            }
            // At 89 entries the oldest entry is removed before appending, so the list never exceeds
            // 89 and always ends with the latest call.
            if (networkInfoList.size > maxSize) {
                networkInfoList.removeAt(0)
            }
            networkInfoList.add(infoBean)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @Synchronized
    open fun clear() {
        networkInfoList.clear()
    }

}
