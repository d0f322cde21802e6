/*
 * Registers an INetworkService with ARouter under the network callback path. It gives the network
 * module storage access, the Application, a blocking token refresh and a map of app, device and
 * user values. getNewToken sends UserManager's refresh token to UserApiService.tokenRefresh,
 * stores the returned tokens through UserManager.upToken and returns the new access token, or ""
 * whenever no token was obtained. Unlike the CommonServiceImpl helpers, saveData here calls
 * KVUtils with no file name, and getData uses the file name the caller passes in.
 */
package com.obmetia.cdflehu.arouter.impl

import com.alibaba.android.arouter.facade.annotation.Route
import com.obmetia.cdflehu.network.NetworkConstant
import android.app.Application
import android.content.Context
import android.os.Build
import com.obmetia.cdflehu.base.bean.TokenInfoEntity
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.BaseAppUtils
import com.obmetia.cdflehu.network.NetworkConfig
import com.obmetia.cdflehu.network.RetrofitFactory
import com.obmetia.cdflehu.network.arouter.INetworkService
import com.obmetia.cdflehu.network.base.BaseResponse
import com.obmetia.cdflehu.user.common.api.UserApiService
import com.obmetia.cdflehu.user.common.bean.TokenRefreshReq
import java.io.IOException

@Route(path = NetworkConstant.AROUTER_NETWORK_FUNCTION_CALLBACK)
class NetworkServiceImpl : INetworkService {

    override fun <T> saveData(key: String, value: T) {
        KVUtils.saveData(key, value)
    }

    override fun getData(key: String, value: String, fileName: String): String {
        // When KVUtils returns null, the caller's value parameter is returned as the default.
        return KVUtils.getData(key, value, fileName) ?: value
    }

    override fun init(context: Context?) {

    }

    override fun app(): Application {
        return BaseAppUtils.getApp()
    }

    @Throws(IOException::class)
    override fun getNewToken(): String {
        val apiService = RetrofitFactory.instance.create(UserApiService::class.java)
        val refreshToken = UserManager.refreshToken
        var resultToken: String = ""
        // With a null or empty refresh token, no request is sent and "" is returned.
        if (!refreshToken.isNullOrEmpty()) {
            val response: retrofit2.Response<BaseResponse<TokenInfoEntity>> =
                apiService.tokenRefresh(
                    TokenRefreshReq(refreshToken)
                ).execute()
            // Retrofit's body() is null for non-2xx responses, which also yields "".
            if (null != response.body()) {
                val baseResponse: BaseResponse<TokenInfoEntity> = response.body()!!
                // When success is false, the stored tokens are left untouched and "" is returned.
                if (baseResponse.success) {
                    UserManager.upToken(baseResponse.data)
                    // A null data field, or a null accessToken inside it, also produces "".
                    resultToken = baseResponse.data?.accessToken ?: ""
                }
            }
        }
        return resultToken
    }

    override fun appConfigInfo(): HashMap<String, String> {
        // This is the same lookup as CommonServiceImpl.appConfigInfo: key "app_server_uuid" in
        // file "lehu_sharedpreferences_home", with "" when the value is missing.
        val clientID = KVUtils.getData("app_server_uuid", "", "lehu_sharedpreferences_home") ?: ""
        // This map takes clientToken and accessToken from UserManager and adds mobile and
        // DeviceId, unlike CommonServiceImpl.appConfigInfo. Each nullable UserManager value
        // becomes "".
        return hashMapOf(
            "UserSystem" to "Android",
            "Env" to "Release",
            "PackageName" to "com.obmetia.cdflehu",
            "Protocol" to "https",
            "ApiHost" to NetworkConfig.getBaseApiHost(),
            "VersionCode" to "167",
            "VersionName" to "1.3.5",
            "ClientID" to clientID,
            "Device" to Build.MODEL,
            "OSVersion" to "Android ${Build.VERSION.RELEASE}",
            "Channel" to UserManager.appChannel,
            "UserID" to (UserManager.userId ?: ""),
            "clientToken" to (UserManager.clientToken ?: ""),
            "accessToken" to (UserManager.accessToken ?: ""),
            "mobile" to (UserManager.mobile ?: ""),
            "DeviceId" to (UserManager.serialNo ?: "")
        )
    }
}
