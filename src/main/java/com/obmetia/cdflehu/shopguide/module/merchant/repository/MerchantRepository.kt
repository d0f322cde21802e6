/*
 * Wraps four merchant and goods-search API calls as suspend functions. Each one builds or forwards
 * a request, calls homeApiService inherited from ShopBaseRepository, and converts the response
 * with dataConvert2, passing the same caller-supplied loadState each time.
 */
package com.obmetia.cdflehu.shopguide.module.merchant.repository

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.base.bean.SearchGoodsListReq
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.shopguide.common.repository.ShopBaseRepository
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantDFSResp
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantDetailReq
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantDetailResp
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantListReq
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantListResp
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchResultResp

/**
 * loadState is owned by the caller and is not created here; every method hands this one instance
 * to dataConvert2.
 */
class MerchantRepository(private val loadState: MutableLiveData<State>) : ShopBaseRepository() {

    suspend fun getMerchantList(merchantType: String?): MerchantListResp {
        return homeApiService.getMerchantList(MerchantListReq(merchantType)).dataConvert2(loadState)
    }

    suspend fun getMerchantDetail(shopId: String?): MerchantDetailResp {
        return homeApiService.getMerchantDetail(MerchantDetailReq(shopId)).dataConvert2(loadState)
    }

    suspend fun getMerchantDFS(shopId: String?): MerchantDFSResp {
        // The DFS call reuses MerchantDetailReq, so it takes the same shopId-only request as
        // getMerchantDetail.
        return homeApiService.getMerchantDFS(MerchantDetailReq(shopId)).dataConvert2(loadState)
    }

    /**
     * The request is passed through as given, including null, rather than being built from
     * separate arguments.
     */
    suspend fun getSearchGoodsList(searchListReq: SearchGoodsListReq?): SearchResultResp {
        return homeApiService.getSearchGoodsList(searchListReq).dataConvert2(loadState)
    }
}
