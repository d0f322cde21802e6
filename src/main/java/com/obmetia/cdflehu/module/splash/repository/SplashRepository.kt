/*
 * Loads splash data through the inherited apiService, sending an empty CommonReqBody each time.
 * getOpenAd and getConfigList pass the response through dataConvert2 with the shared loadState.
 * getLoginKey returns its response unconverted.
 */
package com.obmetia.cdflehu.module.splash.repository

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.base.bean.ConfigBeanResp
import com.obmetia.cdflehu.common.repository.MainBaseRepository
import com.obmetia.cdflehu.module.main.bean.MobileLoginKeyResp
import com.obmetia.cdflehu.module.splash.bean.OpenAdResp
import com.obmetia.cdflehu.network.base.CommonReqBody
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.viewstate.State

open class SplashRepository(private val loadState: MutableLiveData<State>) : MainBaseRepository() {

    suspend fun getOpenAd(): OpenAdResp? {
        return apiService.getOpenAd(CommonReqBody()).dataConvert2(loadState)
    }


    /**
     * This result skips dataConvert2, so loadState is not handed to this call.
     */
    suspend fun getLoginKey(): MobileLoginKeyResp {
        return apiService.getLoginKey(CommonReqBody())
    }


    suspend fun getConfigList(): ConfigBeanResp? {
        return apiService.getSplashConfigList(CommonReqBody()).dataConvert2(loadState)
    }

}
