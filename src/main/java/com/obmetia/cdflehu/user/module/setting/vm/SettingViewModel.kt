/*
 * Exposes account removal, logout, version lookup and push-setting updates to the UI. Each method
 * hands a block to initiateRequest along with the shared loadState. The block awaits the matching
 * SettingRepository call and stores the converted result in a LiveData field that the screen
 * observes.
 */
package com.obmetia.cdflehu.user.module.setting.vm

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.PushSettingReq
import com.obmetia.cdflehu.base.bean.SwitchDetail
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.base.CommonBody
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.user.module.setting.bean.AccountRemoveReq
import com.obmetia.cdflehu.user.module.setting.bean.VersionReq
import com.obmetia.cdflehu.user.module.setting.bean.VersionResp
import com.obmetia.cdflehu.user.module.setting.repository.SettingRepository

class SettingViewModel : BaseViewModel<SettingRepository>() {

    /**
     * These are declared var, so observers must attach to whatever instance the field holds when
     * they subscribe.
     */
    var accountRemoveLiveData = MutableLiveData<String>()
    var accountLogoutLiveData = MutableLiveData<String>()

    val versionLiveData = MutableLiveData<VersionResp>()
    val pushLiveData = MutableLiveData<CommonBody>()

    fun accountRemove(req: AccountRemoveReq) {
        initiateRequest({ accountRemoveLiveData.value = mRepository.accountRemove(req) }, loadState)
    }

    fun accountLogout(token: String) {
        // The token is sent unchanged as the repository's string request body.
        initiateRequest({ accountLogoutLiveData.value = mRepository.accountLogout(token) }, loadState)
    }

    fun version(version: String) {
        // The raw version string is wrapped in VersionReq before the call.
        initiateRequest({ versionLiveData.value = mRepository.version(VersionReq(version)) }, loadState)
    }

    fun pushSetting(switchDetails: List<SwitchDetail>?, type: String) {
        initiateRequest({
            // The device id is read inside the block at request time, not when pushSetting is
            // called.
            val aliPushDeviceId = UserManager.aliPushDeviceId
            // switchDetails may be null and is forwarded as is.
            pushLiveData.value = mRepository.pushSetting(PushSettingReq(aliPushDeviceId, switchDetails))
        }, loadState, type)
    }
}
