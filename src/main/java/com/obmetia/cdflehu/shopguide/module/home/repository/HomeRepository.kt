/*
 * Gives the home screen suspend calls for its goods list, config and search hint. Each call
 * fetches through homeApiService and passes the result to dataConvert2 together with the shared
 * loadState.
 */
package com.obmetia.cdflehu.shopguide.module.home.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.base.CommonReqBody
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.shopguide.common.repository.ShopBaseRepository
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeConfigResp
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeGoodsListReq
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeGoodsListResp
import com.obmetia.cdflehu.shopguide.module.home.bean.SearchHintResp

/**
 * The caller supplies loadState, and all three requests pass this same LiveData to dataConvert2.
 */
class HomeRepository(private val loadState: MutableLiveData<State>) : ShopBaseRepository() {

    suspend fun getHomeGoodsList(goodsListReq: HomeGoodsListReq): HomeGoodsListResp {
        return this.homeApiService.getHomeGoodsList(goodsListReq)
            .dataConvert2(loadState)
    }

    suspend fun getHomeConfig(): HomeConfigResp {
        // The config and search hint requests send a fresh CommonReqBody. Only the goods list
        // sends a request built by the caller.
        return this.homeApiService.getConfig(CommonReqBody()).dataConvert2(loadState)
    }

    suspend fun getSearchHint(): SearchHintResp {
        return this.homeApiService.getSearchHint(CommonReqBody()).dataConvert2(loadState)
    }

}
