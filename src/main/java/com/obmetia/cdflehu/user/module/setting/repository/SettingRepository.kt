/*
 * Wraps the settings-related user API calls as suspend functions. Each call's response goes
 * through a network converter that is given the loadState LiveData supplied by the owner, so
 * progress and errors from every request land in that single shared holder.
 */
package com.obmetia.cdflehu.user.module.setting.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.PushSettingReq
import com.obmetia.cdflehu.network.dataConvert
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.user.common.repository.UserBaseRepository
import com.obmetia.cdflehu.user.module.setting.bean.AccountRemoveReq
import com.obmetia.cdflehu.user.module.setting.bean.VersionReq

/**
 * loadState is injected rather than created here, so the view model and this repository observe
 * the same instance.
 */
class SettingRepository(private val loadState: MutableLiveData<State>) : UserBaseRepository() {

    suspend fun accountRemove(
        req: AccountRemoveReq
    ) = userApiServiceRepository.accountRemove(req).dataConvert(loadState)

    suspend fun accountLogout(
        req: String
    ) = userApiServiceRepository.accountLogout(req).dataConvert(loadState)

    /**
     * version and pushSetting use dataConvert2, while account removal and logout use dataConvert;
     * the two converters give these calls their different return shapes.
     */
    suspend fun version(req: VersionReq) = userApiServiceRepository.version(req).dataConvert2(loadState)

    suspend fun pushSetting(
        req: PushSettingReq
    ) = userApiServiceRepository.pushSetting(req).dataConvert2(loadState)

}
