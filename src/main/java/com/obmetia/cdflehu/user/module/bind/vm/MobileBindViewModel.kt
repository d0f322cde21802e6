/*
 * Drives the mobile-number screens: sending and verifying SMS codes, binding or changing a mobile,
 * binding a member and loading account info. Each public method passes a suspend block to
 * initiateRequest along with the shared loadState. That block writes the repository's result into
 * one LiveData that the screen observes. None of the methods calls another, so they can be invoked
 * in any order.
 */
package com.obmetia.cdflehu.user.module.bind.vm

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.base.bean.AccountInfoReq
import com.obmetia.cdflehu.base.bean.TokenInfoEntity
import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.user.common.bean.TokenRefreshReq
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.module.bind.bean.MobileBindReq
import com.obmetia.cdflehu.user.module.bind.bean.MobileChangeReq
import com.obmetia.cdflehu.user.module.bind.repository.MobileBindRepository
import com.obmetia.cdflehu.user.module.login.bean.MobileCodeResp
import com.obmetia.cdflehu.user.module.member.bean.MemberBindReq
import com.obmetia.cdflehu.user.module.password.bean.ForgetPasswordResp
import com.obmetia.cdflehu.user.module.password.bean.VerifyMobileCodeReq

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MobileBindViewModel : BaseViewModel<MobileBindRepository>() {

    val mobileCodeLiveData = MutableLiveData<MobileCodeResp>()
    val verifyMobileCodeLiveData = MutableLiveData<ForgetPasswordResp?>()
    val verifyGiftCartMobileLiveData = MutableLiveData<String?>()
    /**
     * Shared by mobileBind and changeMobile, so an observer cannot tell which of the two calls
     * produced a value.
     */
    val bindLiveData = MutableLiveData<Any?>()
    var memberBindRespLiveData = MutableLiveData<TokenInfoEntity?>()
    val accountInfoLiveData = MutableLiveData<UserEntity?>()

    fun sendMobileCode(req: UserReq) {
        initiateRequest({ mobileCodeLiveData.value = mRepository.sendMobileCode(req) }, loadState)
    }

    fun verifyMobileCode(req: VerifyMobileCodeReq) {
        initiateRequest(
            { verifyMobileCodeLiveData.value = mRepository.verifyMobileCode(req) }, loadState
        )
    }

    /**
     * Posts the result of the repository's prepaid card member bind call, not a separate
     * verification call, into the gift cart LiveData.
     */
    fun verifyGiftCartMobile(req: MobileBindReq) {
        initiateRequest({
            verifyGiftCartMobileLiveData.value = mRepository.prepaidCardMemberBind(req)
        }, loadState)
    }

    fun changeMobile(req: MobileChangeReq) {
        initiateRequest({
            bindLiveData.value = mRepository.changeMobileBindNewMobile(req)
        }, loadState)
    }

    fun mobileBind(req: MobileBindReq) {
        initiateRequest({ bindLiveData.value = mRepository.mobileBind(req) }, loadState)
    }

    fun memberBind(req: MemberBindReq) {
        initiateRequest({
            // After a successful bind the token is refreshed; a failed bind posts null
            memberBindRespLiveData.value = withContext(Dispatchers.IO) {
                mRepository.memberBind(req) ?: return@withContext null
                mRepository.tokenRefresh(TokenRefreshReq(refreshToken = UserManager.refreshToken!!))
            }
        }, loadState)
    }

    /**
     * A null deviceId is passed through unchanged inside the AccountInfoReq.
     */
    fun getAccountInfo(deviceId: String?) {
        initiateRequest({
            accountInfoLiveData.value = mRepository.getAccountInfo(AccountInfoReq(deviceId))
        }, loadState)
    }
}
