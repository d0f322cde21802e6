/*
 * Implements the user manager service that ARouter hands out, covering client-token retrieval and
 * the yjdl mobile login. Each request runs on the IO dispatcher, and results reach the callback on
 * the main dispatcher. Every token and user record is read from and written to UserManager, so a
 * device login must store the client token and user agent before later requests read them. yjdl
 * chains a device login when needed, then mobile-free login, then user update and account info
 * fetches running concurrently.
 */
package com.obmetia.cdflehu.arouter.impl

import com.alibaba.android.arouter.facade.annotation.Route
import com.obmetia.cdflehu.network.NetworkConstant
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.obmetia.antifraud.AntiFraudManager
import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.router.IUserManagerService
import com.obmetia.cdflehu.base.router.UserMangerCallBack
import com.obmetia.cdflehu.base.router.YJDLCallBack
import com.obmetia.cdflehu.network.base.BaseResponse
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.module.login.bean.MobileFreeLoginReq
import com.obmetia.cdflehu.user.module.login.bean.UpDataUserReq
import com.obmetia.cdflehu.user.module.login.repository.LoginRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ARouter resolves this class by this path when IUserManagerService is requested.
 */
@Route(path = NetworkConstant.AROUTER_BASE_USER_CALLBACK)
class BaseUserServiceImpl : IUserManagerService {

    /**
     * Nothing to prepare, because all state is kept in UserManager.
     */
    override fun init(context: Context?) {

    }

    override fun getJenkinsBuildCode(): String {
        val sheet = ""
        if (sheet.isEmpty()) {
            return "1.3.5.3"
        } else {
            return sheet
        }
    }

    override fun getClientToken(userMangerCallBack: UserMangerCallBack?) {
        // A new main-dispatcher scope per call, so the callback runs on the main thread while
        // withContext moves the request to IO.
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                val loginResp = withContext(Dispatchers.IO) {
                    // run yields the apply result, which is the device login response itself, or
                    // null.
                    LoginRepository(loadState = MutableLiveData()).run {
                        val reqData = UserReq(userAgent = UserManager.getUserAgentEntity())
                        val resp = getDeviceLogin(reqData)
                        resp?.apply {
                            // A null accessToken is stored as "", while userAgent and userId are
                            // stored as returned.
                            UserManager.putClientToken(accessToken = accessToken ?:"" , userAgent =  userAgent, serverId = userId)
                        }

                    }
                }
                userMangerCallBack?.run {
                    // A null response or null token reaches the callback as "", the same value
                    // used on failure.
                    getClientToken((loginResp?.accessToken ?:""))
                }
            }.onFailure {
                userMangerCallBack?.getClientToken("")
            }
        }
    }

    override fun yjdl(opToken: String, zwToken: String, operator: String, rid: String?, callBack: YJDLCallBack) {
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                val loginResult = withContext(Dispatchers.IO) {
                    val repository = LoginRepository(loadState = MutableLiveData())
                    val clientToken = UserManager.clientToken
                    // Device login runs if either value is missing, e.g. a stored token with a
                    // null serverId still triggers it.
                    if (clientToken.isNullOrEmpty() || UserManager.getUserAgentEntity().serverId.isNullOrEmpty()) {
                        val reqData = UserReq(userAgent = UserManager.getUserAgentEntity())
                        // 设备登录 刷新 clientToken
                        val deviceLoginResp = repository.getDeviceLogin(reqData)
                        // A null device login response stores nothing, and the mobile login
                        // proceeds with the existing user agent.
                        deviceLoginResp?.let {
                            UserManager.putClientToken(
                                accessToken = it.accessToken ?: "",
                                userAgent = it.userAgent,
                                serverId = it.userId
                            )
                        }
                    }
                    // The user agent is read again here so a serverId refreshed above is included.
                    val mobileFreeLogin = repository.mobileFreeLogin(
                        MobileFreeLoginReq(
                            userAgent = UserManager.getUserAgentEntity(),
                            opToken = opToken,
                            operator = operator,
                            zwToken = zwToken,
                            deviceId = AntiFraudManager.getDeviceId(),
                            rid = rid,
                        )
                    )

                    val entity = mobileFreeLogin.data
                    // Success with null data takes the else branch, which changes nothing unless
                    // the code is -1001.
                    if (mobileFreeLogin.success && entity != null) {
                        UserManager.upData(entity)
                        //UserManager刷新userEntity之后，就可以获取最新的
                        UserManager.putUserAgentEntity(entity.userAgent)
                        // Both requests start concurrently; if one throws, coroutineScope cancels
                        // the other, and the error is only printed, so the successful login result
                        // is still returned.
                        runCatching { coroutineScope {
                            val updateUserJob = async {
                                // Sends the new access token together with the current client
                                // token.
                                repository.upDataUser(
                                    UpDataUserReq(
                                        mobileFreeLogin.data?.tokenInfo?.accessToken,
                                        UserManager.clientToken
                                    )
                                )
                            }

                            val accountInfoJob = async {
                                val accountResp = repository.getAccountInfo()
                                if (accountResp.success) {
                                    // A cast failure here is caught by the surrounding
                                    // runCatching.
                                    UserManager.upData(accountResp.data as UserEntity)
                                }
                            }
                            updateUserJob.await()
                            accountInfoJob.await()
                        } }.onFailure {
                            it.printStackTrace()
                        }
                    } else {
                        // 错误码-1001 时清除用户信息
                        if (mobileFreeLogin.code == -1001) {
                            // Only -1001 clears stored user data; other failure codes leave
                            // UserManager unchanged.
                            UserManager.clear()
                        }
                    }
                    // The raw login response, successful or not, becomes loginResult.
                    mobileFreeLogin
                }
                callBack.data(loginResult)
            }.onFailure {
                // Exceptions from device login or mobile login become a failed response with code
                // 0, null data and a network error message.
                callBack.data(
                    BaseResponse<UserEntity>(
                        code = 0,
                        data = null,
                        message = "网络异常,请稍后重试",
                        originalMessage = "网络异常,请稍后重试",
                        success = false
                    )
                )
            }
        }
    }
}
