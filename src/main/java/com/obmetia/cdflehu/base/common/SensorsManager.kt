/*
 * Wraps the Sensors Data analytics SDK. In order, init builds the collector URL, configures
 * auto-tracking, starts the SDK, registers dynamic super properties, records the install event and
 * applies the Activity and Fragment lists from a SensorsConfigurator. The other calls go to
 * SensorsDataAPI.sharedInstance(), so they rely on init having started the SDK. The wake-up source
 * and share id live in this object and are read whenever the SDK gathers dynamic properties.
 */
package com.obmetia.cdflehu.base.common

import android.content.Context
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.network.NetworkConstant
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

object SensorsManager {

    private const val SA_SERVER_URL = "https://analytics.example:8106/sa?project=default"   //测试
    private const val SA_SERVER_RELEASE_URL =
        "https://analytics.example:8106/sa?project=production"  //生产

    fun init(context: Context, isDebug: Boolean, configurator: SensorsConfigurator) {
        try {
            // The host the debug tool saves wins over the given one: the collector is its /sa path.
            val changedHost = KVUtils.getData(NetworkConstant.CHANGED_HOST, "", NetworkConstant.SP_NAME_DEBUG)
            // isDebug chooses between the test and the production project.
            val serverUrl = if (isDebug) SA_SERVER_URL else SA_SERVER_RELEASE_URL
            // With a saved host, only the query of the chosen URL is kept, e.g. a host ending in a
            // slash plus a debug build gives that host followed by sa?project=default.
            val saConfigOptions = SAConfigOptions(
                if (changedHost.isNullOrEmpty()) serverUrl else changedHost + "sa?" + serverUrl.substringAfter('?')
            )
            saConfigOptions
                .setAutoTrackEventType(15)
                .enableLog(isDebug)
                // SDK 6.2.0 (the monolithic build served here) tracks page leave with one switch and
                // has no per-page filter, so configurator.ignorePageLeave is not applied.
                .enableTrackPageLeave(true)
                .enableTrackAppCrash()
                .enableJavaScriptBridge(true)
            SensorsDataAPI.startWithConfigOptions(context, saConfigOptions)
            // Registered after start and before trackInstallation, so the install event is tracked
            // with these properties.
            addRegisterDynamicSuperProperties()
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall") //记录安装事件
            configurator(configurator)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * Fragment & Activity 配置
     */
    private fun configurator(configurator: SensorsConfigurator) {
        // Both lists come straight from the configurator and are passed to the SDK unchanged.
        SensorsDataAPI.sharedInstance()
            .enableAutoTrackFragments(configurator.enableAutoTrackFragments)
        SensorsDataAPI
            .sharedInstance()
            .trackFragmentAppViewScreen()
        SensorsDataAPI.sharedInstance().ignoreAutoTrackActivities(configurator.ignoreAutoTrackActivities)
    }

    /**
     * 用户id绑定
     */
    fun login(uid: String?) {
        // uid becomes the login id for later events until logout clears it.
        SensorsDataAPI.sharedInstance().login(uid)
    }

    /**
     * 清除用户
     */
    fun logout() {
        SensorsDataAPI.sharedInstance().logout()
    }

    /**
     * 发送事件埋点
     */
    fun track(eventName: String) {
        SensorsDataAPI.sharedInstance().track(eventName)
    }

    /**
     * 发送事件埋点
     */
    fun track(eventName: String?, properties: JSONObject?) {
        SensorsDataAPI.sharedInstance().track(eventName, properties)
    }

    /**
     * 设置用户属性
     */
    fun profileSet(properties: JSONObject) {
        SensorsDataAPI.sharedInstance().profileSet(properties)
    }

    /**
     * 添加公共属性
     */
    fun addSuperProperty(properties: JSONObject) {
        // A failure is swallowed and the properties are simply not registered.
        try {
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Held in memory only, so both reset when the process restarts.
     */
    private var wakeUpSourceFrom: String? = null
    private var wakeUpShareId: String? = null

    /**
     * 动态公共属性
     */
    private fun addRegisterDynamicSuperProperties() {  //数据采集埋点
        try {
            // The lambda is evaluated for each tracked event, so values changed through the
            // setters show up in later events.
            SensorsDataAPI.sharedInstance().registerDynamicSuperProperties {
                val properties = JSONObject()
                // last_source_from and last_shareid are added only when non-null, and the share id
                // goes through emptyToNA first.
                getWakeUpSourceFrom()?.let { it ->
                    properties.put("last_source_from", it)
                }
                getWakeUpShareId()?.let { shareId ->
                    properties.put("last_shareid", shareId.emptyToNA())
                }
                properties.put("platform_type", "Android")
                properties.put("user_id_zm", UserManager.sensorsUserId.emptyToNA())
                properties
            }
        } catch (ignored: Exception) {
        }
    }

    fun getWakeUpSourceFrom(): String? {
        return wakeUpSourceFrom
    }

    fun setWakeUpSourceFrom(sourceFrom: String?) {
        wakeUpSourceFrom = sourceFrom
    }

    fun getWakeUpShareId(): String? {
        return wakeUpShareId
    }

    fun setWakeUpShareId(shareId: String?) {
        wakeUpShareId = shareId
    }

    /**
     * Passed to init; configurator reads ignoreAutoTrackActivities and enableAutoTrackFragments
     * from it.
     */
    interface SensorsConfigurator {
        /**
         * 如果需要过滤的Activity pageEndLeave事件统计
         */
        val ignorePageLeave: List<Class<*>?>?

        /**
         * 批量过滤Activity事件统计
         */
        val ignoreAutoTrackActivities: List<Class<*>?>?

        /**
         * 可以添加需要埋点的 Fragment
         */
        val enableAutoTrackFragments: List<Class<*>>?
    }
}
