/*
 * Fetches one group's flash-sale data: getFlashSaleList wraps gid in a FlashSaleReq, calls
 * homeApiService from ShopBaseRepository, and passes the reply through dataConvert2 with the
 * loadState LiveData given at construction.
 */
package com.obmetia.cdflehu.shopguide.module.flashsale.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.shopguide.common.repository.ShopBaseRepository
import com.obmetia.cdflehu.shopguide.module.flashsale.bean.FlashSaleReq
import com.obmetia.cdflehu.shopguide.module.flashsale.bean.FlashSaleResp

class FlashSaleRepository (private val loadState: MutableLiveData<State>) : ShopBaseRepository() {

    suspend fun getFlashSaleList(gid: Long): FlashSaleResp {
        return homeApiService.getFlashSaleList(FlashSaleReq(gid)).dataConvert2(loadState)
    }
}
