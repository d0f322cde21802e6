/*
 * Resolves the API host, app config values and access tokens through the INetworkService
 * registered under the network callback route, and falls back when none is registered. getToken
 * guards refreshTokenTime and refreshTokenSuccess with a class lock, and one refresh outcome
 * serves every call made within the next five seconds.
 */
package com.obmetia.cdflehu.network

import com.obmetia.cdflehu.network.arouter.INetworkService
import com.obmetia.cdflehu.network.utils.CommonUtils
import java.io.IOException

object NetworkConfig {
    // 记录 token 刷新时间点,防止重复调用token刷新
    var refreshTokenTime : Long = 0
    // 记录 是否 refresh token 刷新成功
    var refreshTokenSuccess = false

    // 获取 服务端rap主机地址
    fun getBaseApiHost(isJavaApi: Boolean = false): String {
        val service = CommonUtils.provide(NetworkConstant.AROUTER_NETWORK_FUNCTION_CALLBACK) as INetworkService?
        // The host the debug tool saves wins over the given one.
        val changedHost = service?.getData(
            if (isJavaApi) NetworkConstant.CHANGED_JAVA_HOST else NetworkConstant.CHANGED_HOST, "", NetworkConstant.SP_NAME_DEBUG
        )
        // A null or empty override, including when no service is registered, falls back to the
        // built-in host.
        return if (changedHost.isNullOrEmpty()) "https://api.retail.example/" else changedHost
    }

    // 获取 app config info
    fun getAppConfigInfo(): HashMap<String,String>? {
        return  (CommonUtils.provide(NetworkConstant.AROUTER_NETWORK_FUNCTION_CALLBACK) as INetworkService?)?.appConfigInfo()
    }

    // 返回 token, 5秒内重复调用token刷新, 返回之前失败的调用返回空串, 返回之前成功的调用新token
    @Throws(IOException::class)
    fun getToken(): String? {
        synchronized(NetworkConfig::class.java) {
            val currentTime = System.currentTimeMillis()
            // E.g. after a refresh at t=0, a call at t=3000 reuses its outcome and a call at
            // t=5000 refreshes again.
            if (currentTime - refreshTokenTime < 5 * 1000L) {
                // 距离上次刷新时间小于5秒
                return if (refreshTokenSuccess) {
                    getAppConfigInfo()?.get("accessToken")
                } else {
                    ""
                }
            } else {
                // 没有正在刷新的请求
                refreshTokenSuccess = false
                val newToken = (CommonUtils.provide(NetworkConstant.AROUTER_NETWORK_FUNCTION_CALLBACK) as INetworkService?)?.getNewToken()
                if (!newToken.isNullOrEmpty()) {
                    refreshTokenSuccess = true
                }
                // The time is stamped after a failed refresh too, so for the next 5 s callers get
                // an empty string.
                refreshTokenTime = currentTime
                return newToken
            }
        }
    }
}
