/*
 * Fetches the list of brand stores from BrandStoreRepository through initiateRequest, reporting
 * progress on loadState, and publishes that list in brandStoreList for observers.
 */
package com.obmetia.cdflehu.shopguide.module.brandstore.vm

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.shopguide.module.brandstore.bean.BrandStore
import com.obmetia.cdflehu.shopguide.module.brandstore.repository.BrandStoreRepository

class BrandStoreViewModel : BaseViewModel<BrandStoreRepository>() {
    var brandStoreList = MutableLiveData<List<BrandStore>>()

    fun getBrandStore() {
        initiateRequest({
            brandStoreList.value = mRepository.getBrandStore().brandStoreList
        }, loadState)
    }
}
