/*
 * Runs three login flows and publishes each result to its own LiveData for a UI to observe: guest
 * login by device, sending a phone code, and phone-number login. Each call goes through
 * initiateRequest with the shared loadState. Phone login also saves the returned user in
 * UserManager and runs two follow-up requests in parallel before it publishes the response.
 */
package com.obmetia.cdflehu.user.module.login.vm

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.module.login.bean.DeviceLoginResp
import com.obmetia.cdflehu.user.module.login.bean.MobileCodeResp
import com.obmetia.cdflehu.user.module.login.bean.MobileLoginResp
import com.obmetia.cdflehu.user.module.login.bean.UpDataUserReq
import com.obmetia.cdflehu.user.module.login.repository.LoginRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class LoginViewModel : BaseViewModel<LoginRepository>() {

    var deviceLoginResp = MutableLiveData<DeviceLoginResp?>()
    var mobileCodeResp = MutableLiveData<MobileCodeResp?>()
    var mobileLoginResp = MutableLiveData<MobileLoginResp?>()

    /*游客登录*/
    fun getDeviceLogin() {
        initiateRequest({
            deviceLoginResp.value =
                mRepository.getDeviceLogin(UserReq(userAgent = UserManager.getUserAgentEntity()))
        }, loadState)
    }

    /**
     * The argument is sent as mobileNo, with the code type fixed to mobileLogin.
     */
    fun sendMobileCode(mobileCode: String) {
        initiateRequest({
            mobileCodeResp.value =
                mRepository.sendMobileCode(UserReq(mobileCodeType = "mobileLogin", mobileNo = mobileCode))
        }, loadState)
    }

    /*手机号码登录*/
    fun mobileLogin(mobileLoginReq: UserReq, type: Int) {
        initiateRequest({
            mobileLoginResp.value =
                withContext(Dispatchers.IO) {
                    // A null login response skips saving and the follow-ups, and null is posted to
                    // mobileLoginResp.
                    val resp = mRepository.mobileLogin(mobileLoginReq, type) ?: return@withContext null
                    // The user is saved before the follow-ups run, so it stays saved even if they
                    // fail.
                    UserManager.upData(resp as UserEntity)
                    UserManager.putUserAgentEntity(resp.userAgent)
                    try {
                        // coroutineScope makes a failure in either async cancel the other and
                        // rethrow here, where the catch swallows it so the login result is still
                        // posted.
                        coroutineScope {
                        listOf(
                            async {
                                // Sends the new access token as newUID and UserManager.clientToken
                                // as oldUID.
                                mRepository.upDataUser(UpDataUserReq(newUID = resp.tokenInfo?.accessToken, oldUID = UserManager.clientToken))
                            },
                            async {
                                val accountResp = mRepository.getAccountInfo()
                                if (accountResp.success) {
                                    // Account data replaces the user saved above only when success
                                    // is true.
                                    UserManager.upData(accountResp.data)
                                }
                            }
                        ).map {
                            it.await()
                        }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    // The LiveData gets the original login response, not the account info.
                    resp
                }
        }, loadState)
    }

}
