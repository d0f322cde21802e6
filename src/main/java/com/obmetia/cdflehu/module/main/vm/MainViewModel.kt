/*
 * Backs the main screen by calling the inherited repository and putting the results into LiveData,
 * key-value storage or config utilities. Most calls go through initiateRequest with the shared
 * loadState. getAccountInfo and getTimeConfigList instead launch on viewModelScope themselves and
 * only print failures. duration starts at 60 and is replaced by the fetched service time when
 * there is one.
 */
package com.obmetia.cdflehu.module.main.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obmetia.cdflehu.base.bean.PushSettingReq
import com.obmetia.cdflehu.base.bean.SwitchDetail
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.common.UserManager
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.TimeConfigUtils
import com.obmetia.cdflehu.module.main.repository.MainRepository
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.api.ShareActionReq
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.user.module.setting.bean.VersionReq
import com.obmetia.cdflehu.user.module.setting.bean.VersionResp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel : BaseViewModel<MainRepository>() {
    val version = MutableLiveData<VersionResp?>()
    /**
     * Keeps its default of 60 unless getTimeConfigList finds a non-null serviceTime.
     */
    var duration = 60L

    // 获取版本信息
    fun version() = initiateRequest({
        val req = VersionReq("1.3.5")
        // Stores the repository result, which may be null, for observers of version.
        version.value = mRepository.version(req)
    }, loadState)


    // 获取个人信息
    fun getAccountInfo(): MutableLiveData<Boolean> {
        // A new LiveData is made for each call. It is set to true once the request returns, even
        // when success is false, and stays unset if the call throws.
        val liveData = MutableLiveData<Boolean>()
        viewModelScope.launch {
            runCatching {
                val response = mRepository.getAccountInfo()
                if (response.success) {
                    UserManager.upData(response.data)
                }
                liveData.value = true
            }.onFailure {
                it.printStackTrace()
            }
        }
        return liveData
    }

    fun getServerUUID() = initiateRequest({
        val response = mRepository?.getServerUUID()
        if (response != null) {
            // Saves the uuid asynchronously under app_server_uuid in the named store. A null
            // response saves nothing.
            KVUtils.asyncSaveData("app_server_uuid", response.uuid, "lehu_sharedpreferences_home")
        }
    }, loadState)

    fun pushSetting(switchDetails: List<SwitchDetail>) = initiateRequest({
        val req = PushSettingReq(
            UserManager.aliPushDeviceId,
            switchDetails
        )
        mRepository.pushSetting(req)
    }, loadState)

    fun shareAction() = initiateRequest({
        // Reports a share action of type "login" for the current member code.
        val req = ShareActionReq("login",UserManager.memberCode)
        mRepository.shareAction(req)
    }, loadState)

    /**
     * 获取Apollo的配置数据
     */
    fun getApolloConfigList() = initiateRequest({
        // 保存配置信息
        val data = mRepository?.getConfigList()
        // Saving runs in a separate IO coroutine, so the request block finishes without waiting
        // for it.
        viewModelScope.launch(Dispatchers.IO) {
            ApolloConfigUtils.saveApolloConfig(data)
        }
    }, loadState)

    /**
     * 获取时间配置
     */
    fun getTimeConfigList() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 保存配置信息
                val data = mRepository?.getTimeConfigList()
                TimeConfigUtils.saveTimeConfig(data)
                // Reads the config back after saving it. If timeConfig or serviceTime is null,
                // duration keeps its previous value.
                duration = TimeConfigUtils.timeConfig?.serviceTime ?: duration
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
