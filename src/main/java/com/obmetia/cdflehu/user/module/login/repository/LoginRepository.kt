/*
 * Wraps the user API calls of the login flow in suspend functions. The code-sending and login
 * calls pass their result through dataConvert with the shared loadState and a tag naming the call,
 * and return the converted body or null. The update, free-login and account-info calls return the
 * raw response, so the caller does the unwrapping.
 */
package com.obmetia.cdflehu.user.module.login.repository

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.base.bean.AccountInfoReq
import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.network.dataConvert
import com.obmetia.cdflehu.network.base.BaseResponse
import com.obmetia.cdflehu.network.base.CommonBody
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.common.repository.UserBaseRepository
import com.obmetia.cdflehu.user.module.login.bean.DeviceLoginResp
import com.obmetia.cdflehu.user.module.login.bean.MobileCodeResp
import com.obmetia.cdflehu.user.module.login.bean.MobileFreeLoginReq
import com.obmetia.cdflehu.user.module.login.bean.MobileLoginResp
import com.obmetia.cdflehu.user.module.login.bean.UpDataUserReq

/**
 * loadState comes from the owner and is shared by every dataConvert call here, so all of those
 * requests report into the same LiveData.
 */
class LoginRepository(private val loadState: MutableLiveData<State>) : UserBaseRepository() {

    suspend fun getDeviceLogin(userReq: UserReq): DeviceLoginResp? {
        return userApiServiceRepository.getDeviceLogin(userReq).dataConvert(
            loadState,
            "getDeviceLogin"
        )
    }

    suspend fun sendMobileCode(mobileCodeReq: UserReq): MobileCodeResp? {
        return userApiServiceRepository.sendMobileCode(mobileCodeReq).dataConvert(
            loadState,
            "sendMobileCode"
        )
    }

    suspend fun mobileLogin(mobileLoginReq: UserReq, type: Int): MobileLoginResp? {
        // Only type 1 selects the mobile code endpoint; any other value, such as 0 or 2, goes to
        // password login with the same request.
        return if (type == 1) {
            userApiServiceRepository.mobileLogin(mobileLoginReq).dataConvert(
                loadState,
                "mobileLogin"
            )
        } else {
            userApiServiceRepository.userPasswordLogin(mobileLoginReq).dataConvert(
                loadState,
                "userPasswordLogin"
            )
        }
    }

    suspend fun upDataUser(req: UpDataUserReq): CommonBody =
        userApiServiceRepository.updateUser(req)

    suspend fun mobileFreeLogin(userReq: MobileFreeLoginReq): BaseResponse<UserEntity> =
        userApiServiceRepository.mobileFreeLogin(userReq)


    /**
     * The device id is read from UserManager on each call, so the request carries whatever value
     * is set at that moment.
     */
    suspend fun getAccountInfo(): BaseResponse<UserEntity> =
        userApiServiceRepository.getAccountInfo(AccountInfoReq(UserManager.aliPushDeviceId))


}
