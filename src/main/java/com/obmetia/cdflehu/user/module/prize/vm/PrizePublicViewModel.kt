/*
 * Gives a screen the prize list through LiveData: the method runs the repository call inside
 * initiateRequest together with loadState and stores the response.
 */
package com.obmetia.cdflehu.user.module.prize.vm

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.user.module.prize.bean.PrizePublicReq
import com.obmetia.cdflehu.user.module.prize.bean.PrizePublicResp
import com.obmetia.cdflehu.user.module.prize.repository.PrizePublicRepository

class PrizePublicViewModel : BaseViewModel<PrizePublicRepository>() {


    /**
     * Shares its name with the method below; Kotlin tells them apart by whether it is called.
     */
    var orderLotteryList = MutableLiveData<PrizePublicResp>()

    fun orderLotteryList(req: PrizePublicReq) {
        initiateRequest({
            orderLotteryList.value = mRepository.orderLotteryList(req)
        }, loadState)
    }


}
