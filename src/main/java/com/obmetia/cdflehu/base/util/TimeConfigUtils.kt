/*
 * Holds the last successful time-config response, its switch flag and a key derived from it.
 * saveTimeConfig stores all three and writes the bean as JSON under "time_json" in the default
 * MMKV. When timeKey is read while blank, it reloads that JSON to rebuild the same state.
 */
package com.obmetia.cdflehu.base.util

import com.obmetia.cdflehu.base.bean.TimeConfigBeanResp
import com.obmetia.cdflehu.base.eventbus.EventBusUtils
import com.obmetia.cdflehu.base.eventbus.EventType
import com.obmetia.cdflehu.base.ui.webview.utils.MD5Utils
import com.obmetia.cdflehu.base.util.gson.GsonBuildUtils
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.xlog.CLog

/**
 * 时间配置工具类
 */
object TimeConfigUtils {

    var timeConfig: TimeConfigBeanResp? = null
    var timeSwitch = false

    fun saveTimeConfig(bean: TimeConfigBeanResp?) {
        // Null or failed responses are ignored, and the earlier values stay.
        if (null != bean && bean.responseHead?.isSuccess == true) {
            timeConfig = bean
            timeSwitch = (bean.serviceTimeSwitch == "1")
            // Runs after timeConfig is assigned, because getServiceTimeStringV2 reads timeConfig.
            timeKey = getServiceTimeStringV2()


            val value = JsonParseUtils.toJSON(bean)
            // If MMKV is unavailable, the config is kept only in memory.
            SpUtils.getDefaultMMKV()?.putString("time_json", value)
        }
    }

    var timeKey: String = ""
        get() {
            // Each read while blank retries the load and posts MAIN_TIME_UPDATE, even when nothing
            // was stored or parsed.
            if (field.isBlank()) {
                try {
                    val json = SpUtils.getDefaultMMKV()?.getString("time_json", "")
                    if (json != null) {
                        val bean: TimeConfigBeanResp? = try {
                            GsonBuildUtils.buildGson().fromJson(json, TimeConfigBeanResp::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        bean?.let {
                            timeConfig = it
                            timeSwitch = (it.serviceTimeSwitch == "1")
                            // May stay blank if no key can be derived, so the next read repeats
                            // the load.
                            field = getServiceTimeStringV2()
                        }
                    }
                    EventBusUtils.notifyEvent(EventType.MAIN_TIME_UPDATE, "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return field
        }

    private fun getServiceTimeStringV2(): String {
        var result = ""
        // The key is the MD5 of the text before the first ';' of the decoded string. A decoded
        // "a;b" gives MD5("a"), while a string with no ';' gives "".
        if (timeConfig?.serviceTimeStringV2 != null && !timeConfig?.serviceTimeStringV2.isNullOrBlank()) {
            val serviceString: String? = String(
                Base64Util.decode(
                    timeConfig!!.serviceTimeStringV2,
                    2
                )
            )
            val split: List<String> = serviceString!!.split(";")
            if (split.size > 1) {
                result = MD5Utils.getMD5(split[0])
            }
        }
        // Logs only whether a key exists, never the key itself.
        CLog.e("加密签名密钥", if (result.isEmpty()) "" else "***")
        return result
    }

}
