/*
 * Saves customs clearance details. saveClearance runs the repository call through initiateRequest,
 * which also receives loadState, and puts the returned CustomsInfo into saveClearanceLiveData for
 * observers.
 */
package com.obmetia.cdflehu.user.module.customs.vm

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.base.bean.CustomsInfo
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.user.module.customs.repository.CustomsRepository

class CustomsViewModel : BaseViewModel<CustomsRepository>() {

    var saveClearanceLiveData: MutableLiveData<CustomsInfo> = MutableLiveData()
    fun saveClearance(req: CustomsInfo) {
        initiateRequest({
            saveClearanceLiveData.value = mRepository.saveClearance(req)
        }, loadState)
    }
}
