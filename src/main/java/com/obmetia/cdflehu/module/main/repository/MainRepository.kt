/*
 * Wraps the apiService calls used by the main module as suspend functions. Each call except
 * getAccountInfo passes its result through dataConvert2 together with the loadState LiveData given
 * to the constructor, so every such call shares that one state holder; getAccountInfo alone
 * returns the raw BaseResponse.
 */
package com.obmetia.cdflehu.module.main.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.AccountInfoReq
import com.obmetia.cdflehu.base.bean.PushSettingReq
import com.obmetia.cdflehu.base.bean.UserEntity
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.common.repository.MainBaseRepository
import com.obmetia.cdflehu.network.base.BaseResponse
import com.obmetia.cdflehu.network.base.CommonReqBody
import com.obmetia.cdflehu.network.api.ShareActionReq
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.user.module.setting.bean.VersionReq

class MainRepository(private val loadState: MutableLiveData<State>) : MainBaseRepository() {
    suspend fun version(req: VersionReq) =
        apiService.version(req).dataConvert2(loadState)

    /**
     * Sends UserManager's stored aliPushDeviceId in the request and skips dataConvert2, so this
     * call leaves loadState alone and the caller must inspect the BaseResponse itself.
     */
    suspend fun getAccountInfo():
            BaseResponse<UserEntity?> = apiService.getAccountInfo(AccountInfoReq(UserManager.aliPushDeviceId))

    suspend fun getServerUUID() = apiService.getServerUUID(CommonReqBody()).dataConvert2(loadState)
    suspend fun pushSetting(req: PushSettingReq) =
        apiService.pushSetting(req).dataConvert2(loadState)

    suspend fun shareAction(req: ShareActionReq) =
        apiService.shareAction(req).dataConvert2(loadState)

    suspend fun getConfigList() =
        apiService.getConfigList(CommonReqBody()).dataConvert2(loadState)

    suspend fun getTimeConfigList() =
        apiService.getTimeConfigList(CommonReqBody()).dataConvert2(loadState)

}
