/*
 * Wraps each bind-related network call of the inherited userApiServiceRepository in a suspend
 * method and passes its response to dataConvert. Every method hands the same loadState LiveData,
 * given at construction, to dataConvert, so all calls made through one instance share that state
 * object. Callers must run these methods from a coroutine, and each returns a nullable result
 * type.
 */
package com.obmetia.cdflehu.user.module.bind.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.AccountInfoReq
import com.obmetia.cdflehu.base.bean.TokenInfoEntity
import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.network.dataConvert
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.user.common.bean.TokenRefreshReq
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.common.repository.UserBaseRepository
import com.obmetia.cdflehu.user.module.bind.bean.MobileBindReq
import com.obmetia.cdflehu.user.module.bind.bean.MobileChangeReq
import com.obmetia.cdflehu.user.module.login.bean.MobileCodeResp
import com.obmetia.cdflehu.user.module.member.bean.MemberBindReq
import com.obmetia.cdflehu.user.module.password.bean.ForgetPasswordResp
import com.obmetia.cdflehu.user.module.password.bean.VerifyMobileCodeReq

/**
 * The caller supplies and owns loadState; this class only passes it on and never reads it.
 */
class MobileBindRepository(private val loadState: MutableLiveData<State>): UserBaseRepository() {

    suspend fun sendMobileCode(req: UserReq): MobileCodeResp? {
        return userApiServiceRepository.sendMobileCode(req).dataConvert(loadState)
    }

    /**
     * The response type comes from the password bean package, not from this module.
     */
    suspend fun verifyMobileCode(req: VerifyMobileCodeReq): ForgetPasswordResp? {
        return userApiServiceRepository.verifyMobileCode(req).dataConvert(loadState)
    }

    /**
     * The result is typed Any?, so callers get no typed payload after changing to the new mobile.
     */
    suspend fun changeMobileBindNewMobile(req: MobileChangeReq): Any? {
        return userApiServiceRepository.changeMobileBindNewMobile(req).dataConvert(loadState)
    }


    suspend fun mobileBind(req: MobileBindReq): Any? {
        return userApiServiceRepository.mobileBind(req).dataConvert(loadState)
    }

    /**
     * Uses MobileBindReq as its body like mobileBind, but returns a String? instead of Any?.
     */
    suspend fun prepaidCardMemberBind(req: MobileBindReq): String? {
        return userApiServiceRepository.prepaidCardMemberBind(req).dataConvert(loadState)
    }

    /**
     * 用户绑定
     */
    suspend fun memberBind(req: MemberBindReq): TokenInfoEntity? {
        return userApiServiceRepository.memberBind(req).dataConvert(loadState)
    }

    /**
     * 获取token
     */
    suspend fun tokenRefresh(req: TokenRefreshReq): TokenInfoEntity? {
        // Calls the tokenRefresh2 endpoint, not one named tokenRefresh.
        return userApiServiceRepository.tokenRefresh2(req).dataConvert(loadState)
    }

    /**
     * 查询账户信息
     */
    suspend fun getAccountInfo(req: AccountInfoReq): UserEntity? {
        return userApiServiceRepository.getAccountInfo(req).dataConvert(loadState)
    }
}
