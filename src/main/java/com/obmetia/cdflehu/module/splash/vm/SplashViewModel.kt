/*
 * Runs the splash screen's startup calls. getOpenAd starts MZAnalytics when the config's
 * needleSecSwitch app flag is "1", saves the config, then publishes the opening ad through
 * openAdLiveData. getLoginKey separately starts YJDLManager with a fetched key and secret.
 */
package com.obmetia.cdflehu.module.splash.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.obmetia.cdflehu.base.common.MZAnalytics
import com.obmetia.cdflehu.base.common.YJDLManager
import com.obmetia.cdflehu.base.util.ApolloConfigUtils
import com.obmetia.cdflehu.base.util.BaseAppUtils
import com.obmetia.cdflehu.module.splash.bean.OpenAdResp
import com.obmetia.cdflehu.module.splash.repository.SplashRepository
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashViewModel : BaseViewModel<SplashRepository>() {
    //广告参数
    val openAdLiveData = MutableLiveData<OpenAdResp>()
    fun getOpenAd() {
        initiateRequest({
            try {
                val resp = mRepository?.getConfigList()
                if (resp?.needleSecSwitch?.app == "1") {
                    MZAnalytics.init(BaseAppUtils.getApp())
                }
                // Saving runs on the IO dispatcher and is not awaited, so the ad request below
                // does not wait for it.
                viewModelScope.launch(Dispatchers.IO) {
                    ApolloConfigUtils.saveApolloConfig(resp)
                }
            } catch (e: Throwable) {
                // Fall back to the cached config when the remote one can't be loaded
                if (ApolloConfigUtils.cacheConfig?.needleSecSwitch?.app == "1") {
                    MZAnalytics.init(BaseAppUtils.getApp())
                }
            }
            // This runs whether or not the config step failed; if it throws, initiateRequest
            // catches the error and reports it through loadState.
            openAdLiveData.value = mRepository.getOpenAd()
        }, loadState)
    }

    fun getLoginKey() {
        viewModelScope.launch {
            try {
                val resp = mRepository.getLoginKey()
                if (resp.responseHead?.isSuccess == true) {
                    //登录
                    YJDLManager.init(BaseAppUtils.getApp(), resp.appKey, resp.appSecret)
                }
            } catch (e: Throwable) {
                // Login key failures are only printed; unlike getOpenAd, nothing is posted to
                // loadState.
                e.printStackTrace()
            }
        }
    }
}
