/*
 * Keeps one configuration object in memory, backed by the default MMKV store under the
 * "apollo_json" key and, as a last resort, by config.json in assets. saveApolloConfig fills both
 * the memory field and the store, but only for successful responses. getApolloConfig reads memory,
 * then the store, then assets, and writes assets results back through saveApolloConfig so later
 * reads come from the store.
 */
package com.obmetia.cdflehu.base.util

import android.content.Context
import com.obmetia.cdflehu.base.bean.ConfigBeanResp
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.network.report.ClientReportManger

object ApolloConfigUtils {
    var cacheConfig: ConfigBeanResp? = null
    /**
     * 保存配置到本地
     */
    fun saveApolloConfig(bean: ConfigBeanResp?) {
        // The trace switch is set before the success check, so even a failed response updates it,
        // and a null one turns it off.
        ClientReportManger.isSwitch = bean?.traceLog == 1
        if (bean?.responseHead?.isSuccess != true) {
            return
        }
        cacheConfig = bean
        val jsonStr = JsonParseUtils.toJSON(bean)
        SpUtils.getDefaultMMKV()?.putString("apollo_json", jsonStr)
    }

    /**
     * 获取配置，当本地没有保存值的使使用assets，如果都没值返回空配置
     */
    fun getApolloConfig(context: Context?): ConfigBeanResp? {
        //内存缓存
        if (cacheConfig == null) {
            //本地sp缓存
            val jsonStr = SpUtils.getDefaultMMKV()?.getString("apollo_json", "")
            if (!jsonStr.isNullOrBlank()) {
                cacheConfig = JsonParseUtils.parseObject(jsonStr, ConfigBeanResp::class.java)
            } else {
                //assets缓存
                val assetsStr = AssetsUtils.readStringFromAssets(context, "config.json")
                if (assetsStr.isNotBlank()) {
                    val beanTemp = JsonParseUtils.parseObject(assetsStr, ConfigBeanResp::class.java)
                    cacheConfig = beanTemp
                    // The assets copy is persisted only if its own responseHead reports success;
                    // otherwise it stays in memory for this process only.
                    saveApolloConfig(beanTemp)
                }
            }
        }
        // Covers a store or assets string that parses to null and a missing or blank assets file,
        // so callers receive an empty default object instead of null.
        if (cacheConfig == null) {
            cacheConfig = ConfigBeanResp()
        }
        return cacheConfig
    }

}
