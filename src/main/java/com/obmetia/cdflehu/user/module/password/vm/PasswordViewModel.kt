/*
 * Runs the app's password flows: setting a password, changing it, recovering a forgotten one by
 * SMS code and resetting it, plus a device login request. Each public method runs its work through
 * initiateRequest with the shared loadState, calls the PasswordRepository held in mRepository, and
 * stores the result in its own LiveData for the UI to observe. Methods that send a password first
 * fetch a public key on the IO dispatcher and RSA-encrypt the password before building the
 * request. If the key response has null data, the LiveData is set to null and no password request
 * is sent.
 */
package com.obmetia.cdflehu.user.module.password.vm

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.RSAUtils
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.module.login.bean.DeviceLoginResp
import com.obmetia.cdflehu.user.module.password.bean.BindUserPasswordReq
import com.obmetia.cdflehu.user.module.password.bean.ChangePasswordReq
import com.obmetia.cdflehu.user.module.password.bean.ForgetPasswordResp
import com.obmetia.cdflehu.user.module.password.bean.ResetPasswordReq
import com.obmetia.cdflehu.user.module.password.bean.VerifyMobileCodeReq
import com.obmetia.cdflehu.user.module.password.repository.PasswordRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PasswordViewModel : BaseViewModel<PasswordRepository>() {

    //设置密码
    var bindUserPassword = MutableLiveData<Any>()

    //修改密码
    var changePassword = MutableLiveData<Any>()

    //忘记密码
    var forgetPasswordLiveData = MutableLiveData<ForgetPasswordResp>()
    /**
     * Each forgot-password step posts a ForgetPasswordResp into its own LiveData, so observers can
     * tell which step a response came from.
     */
    var mobileCodeLiveData = MutableLiveData<ForgetPasswordResp>()
    var verifyMobileCodeLiveData = MutableLiveData<ForgetPasswordResp>()
    var resetLiveData = MutableLiveData<ForgetPasswordResp>()
    var deviceLoginResp = MutableLiveData<DeviceLoginResp>()


    fun bindUserPassword(password: String, userName: String) {
        initiateRequest({
            // The assignment runs after withContext returns, so the LiveData value is set on the
            // coroutine's calling context rather than on the IO thread.
            bindUserPassword.value = withContext(Dispatchers.IO) {
                var r = mRepository.getPublicKey()
                // A null data field ends the withContext block early with null, so
                // bindUserPassword receives null and the bind request is skipped.
                var publicKey = if (r.data != null) {
                    r.data?.publicKey
                } else {
                    return@withContext null
                }

                val request = BindUserPasswordReq(
                    password = RSAUtils.FromPEM(publicKey).encryption(password),
                    userName = userName)
                return@withContext mRepository.bindUserPassword(request)
            }
        }, loadState)
    }

    fun changePassword(oldPassword: String, newPassword: String) {
        initiateRequest({
            changePassword.value = withContext(Dispatchers.IO) {
                var r = mRepository.getPublicKey()
                var publicKey = if (r.data != null) {
                    r.data?.publicKey
                } else {
                    return@withContext null
                }

                // One RSAUtils instance encrypts both passwords with the same fetched key.
                val rsaUtils = RSAUtils.FromPEM(publicKey)
                val encryptedOldPassword: String = rsaUtils.encryption(oldPassword)
                val encryptedNewPassword: String = rsaUtils.encryption(newPassword)
                val request = ChangePasswordReq(newPassword = encryptedNewPassword,
                    originalPassword = encryptedOldPassword)
                return@withContext mRepository.changePassword(request)
            }
        }, loadState)
    }

    fun forgetPassword(mobile: String) {
        initiateRequest({
            // Unlike the password-sending methods, this call is made directly inside the request
            // block without switching to Dispatchers.IO.
            forgetPasswordLiveData.value = mRepository.forgetPassword(
                UserReq(
                    mobileNo = mobile,
                    userAgent = UserManager.getUserAgentEntity()
                )
            )
        }, loadState)
    }

    /**
     * Uses the fixed "forgetPassword" code type, and the accessToken is passed with the request.
     */
    fun sendMobileCode(mobile: String, accessToken: String) {
        initiateRequest({
            // This mobileCodeType must match the one in verifyMobileCode.
            mobileCodeLiveData.value = mRepository.sendMobileCode(
                UserReq(
                    mobileCodeType = "forgetPassword",
                    mobileNo = mobile
                ),
                accessToken
            )
        }, loadState)
    }

    /**
     * The code is checked against the same mobile number and code type used when it was sent.
     */
    fun verifyMobileCode(mobile: String, code: String, accessToken: String) {
        initiateRequest({
            // The mobile number and mobileCodeType must match those used in sendMobileCode.
            verifyMobileCodeLiveData.value = mRepository.verifyMobileCode(
                VerifyMobileCodeReq(mobileCodeType = "forgetPassword", mobileNo = mobile, verificationCode = code),
                accessToken
            )
        }, loadState)
    }

    fun resetPassword(mobileNo: String, password: String, bindKey: String, accessToken: String) {
        initiateRequest({
            resetLiveData.value = withContext(Dispatchers.IO) {
                // This key request passes the accessToken, while bindUserPassword and
                // changePassword fetch the key without one.
                var r = mRepository.getPublicKey(accessToken)
                var publicKey = if (r.data != null) {
                    r.data?.publicKey
                } else {
                    return@withContext null
                }

                val encryptedPassword: String = RSAUtils.FromPEM(publicKey).encryption(password)
                // Only the new password is encrypted.
                val request = ResetPasswordReq(bindKey = bindKey,
                    mobileNo = mobileNo,
                    newPassword = encryptedPassword)
                
                // The same accessToken goes to both the key fetch and the reset call.
                return@withContext mRepository.resetPassword(request, accessToken)
            }
        }, loadState)
    }

    fun getDeviceLogin() {
        initiateRequest({
            // The request carries only the user agent entity, with no mobile number or password.
            deviceLoginResp.value = mRepository.getDeviceLogin(
                UserReq(
                    userAgent = UserManager.getUserAgentEntity()
                )
            )
        }, loadState)
    }

}
