/*
 * Wraps the inherited userApiServiceRepository calls for password binding, changing and resetting,
 * mobile code sending and checking, public key fetches and device login. Each suspend method
 * forwards its request, and most pass the reply through dataConvert with the shared loadState. The
 * two getPublicKey overloads skip that step and return the raw BaseResponse.
 */
package com.obmetia.cdflehu.user.module.password.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.network.dataConvert
import com.obmetia.cdflehu.network.base.BaseResponse
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.common.repository.UserBaseRepository
import com.obmetia.cdflehu.user.module.login.bean.DeviceLoginResp
import com.obmetia.cdflehu.user.module.password.bean.BindUserPasswordReq
import com.obmetia.cdflehu.user.module.password.bean.ChangePasswordReq
import com.obmetia.cdflehu.user.module.password.bean.ForgetPasswordResp
import com.obmetia.cdflehu.user.module.password.bean.PublicKeyResp
import com.obmetia.cdflehu.user.module.password.bean.ResetPasswordReq
import com.obmetia.cdflehu.user.module.password.bean.VerifyMobileCodeReq

/**
 * loadState comes from the owner and is shared by every method here, so state from each converted
 * call goes to the same LiveData.
 */
class PasswordRepository(private val loadState: MutableLiveData<State>) : UserBaseRepository() {

    /**
     * Typed Any?, so callers get dataConvert's result with no specific payload type;
     * changePassword has the same shape.
     */
    suspend fun bindUserPassword(bindUserPasswordReq: BindUserPasswordReq): Any? {
        val response = userApiServiceRepository.bindUserPassword(
                bindUserPasswordReq
        )
        return response.dataConvert(loadState)
    }

    /**
     * Sends a default UserReq and returns the response unconverted, so the caller must check it,
     * and loadState is not given to this call.
     */
    suspend fun getPublicKey(): BaseResponse<PublicKeyResp> = userApiServiceRepository.getPublicKey(UserReq())

    suspend fun changePassword(req: ChangePasswordReq): Any? {
        val response = userApiServiceRepository.changePassword(
                req
        )
        return response.dataConvert(loadState)
    }

    suspend fun forgetPassword(req: UserReq): ForgetPasswordResp? {
        val response = userApiServiceRepository.forgetPassword(
                req
        )
        return response.dataConvert(loadState)
    }

    /**
     * Unlike verifyMobileCode and resetPassword, this method requires a non-null token.
     */
    suspend fun sendMobileCode(req: UserReq, accessToken: String): ForgetPasswordResp? {
        val response = userApiServiceRepository.sendMobileCode(
                req,
                accessToken
        )
        // The extra label argument is passed only here and in getDeviceLogin.
        return response.dataConvert(loadState, "sendMobileCode")
    }

    suspend fun verifyMobileCode(req: VerifyMobileCodeReq,accessToken: String?): ForgetPasswordResp? {
        val response = userApiServiceRepository.verifyMobileCode(
                req,
                accessToken
        )
        return response.dataConvert(loadState)
    }

    /**
     * Token-carrying overload of getPublicKey; like the other, it bypasses dataConvert.
     */
    suspend fun getPublicKey(accessToken: String): BaseResponse<PublicKeyResp> = userApiServiceRepository.getPublicKey(UserReq(),accessToken)

    suspend fun resetPassword(req: ResetPasswordReq, accessToken: String?): ForgetPasswordResp? {
        val response = userApiServiceRepository.resetPassword(
                req,
                accessToken
        )
        return response.dataConvert(loadState)
    }

    suspend fun getDeviceLogin(userReq: UserReq): DeviceLoginResp? {
        val response = userApiServiceRepository.getDeviceLogin(userReq
        )
        return response.dataConvert(loadState, "getDeviceLogin")
    }

}
