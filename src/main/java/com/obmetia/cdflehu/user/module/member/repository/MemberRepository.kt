/*
 * Wraps the user API's member calls for a caller that holds a shared loadState LiveData, each
 * function suspending until the remote call returns. Most results pass through dataConvert with
 * that same loadState, so every converted call reports into the one object its owner observes.
 * memberCdfBind is the exception and hands back the service response unconverted. The repository
 * keeps no state of its own beyond the injected loadState and the service from UserBaseRepository.
 */
package com.obmetia.cdflehu.user.module.member.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.ExternalCredentialsReq
import com.obmetia.cdflehu.network.dataConvert
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.user.common.bean.TokenRefreshReq
import com.obmetia.cdflehu.user.common.bean.UserReq
import com.obmetia.cdflehu.user.common.repository.UserBaseRepository
import com.obmetia.cdflehu.user.module.member.bean.MemberBindReq
import com.obmetia.cdflehu.user.module.member.bean.MemberSyncReq

class MemberRepository(private val loadState: MutableLiveData<State>) : UserBaseRepository() {

    suspend fun memberList() = userApiServiceRepository.memberList().dataConvert(
        loadState
    )

    suspend fun sendMobileCode(mobileCodeReq: UserReq) =
        userApiServiceRepository.sendMobileCode(mobileCodeReq).dataConvert(
            loadState
        )

    /**
     * This calls the same endpoint as memberCdfBind, but it converts the result through loadState.
     */
    suspend fun memberBind(req: MemberBindReq) =
        userApiServiceRepository.memberBind(req).dataConvert(
            loadState
        )

    /**
     * This calls tokenRefresh2 on the service, not a method named tokenRefresh.
     */
    suspend fun tokenRefresh(req: TokenRefreshReq) =
        userApiServiceRepository.tokenRefresh2(req).dataConvert(
            loadState
        )

    // Returns the raw response without converting it through the load state
    suspend fun memberCdfBind(req: MemberBindReq) =
        userApiServiceRepository.memberBind(req)

    suspend fun memberSync(req: MemberSyncReq) =
        userApiServiceRepository.memberSync(req).dataConvert(
            loadState
        )

    suspend fun getExternalCredentials(req: ExternalCredentialsReq) =
        userApiServiceRepository.getExternalCredentials(req).dataConvert(loadState)
}
