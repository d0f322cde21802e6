/*
 * Fetches one page of the prize list through the user API service inherited from
 * UserBaseRepository and converts the raw result with dataConvert2.
 */
package com.obmetia.cdflehu.user.module.prize.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.user.common.repository.UserBaseRepository
import com.obmetia.cdflehu.user.module.prize.bean.PrizePublicReq
import com.obmetia.cdflehu.user.module.prize.bean.PrizePublicResp

class PrizePublicRepository(private val loadState: MutableLiveData<State>) : UserBaseRepository() {

    /**
     * The loadState given to the constructor is handed to dataConvert2 on every call.
     */
    suspend fun orderLotteryList(
        req: PrizePublicReq,
    ): PrizePublicResp = userApiServiceRepository.orderLotteryList(req).dataConvert2(loadState)


}
