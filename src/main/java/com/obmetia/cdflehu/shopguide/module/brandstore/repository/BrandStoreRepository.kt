/*
 * Turns homeApiService calls into suspend functions that return typed responses. The
 * MutableLiveData<State> given at construction is shared by these calls: each method except
 * getSearchActivity passes the raw result through dataConvert2 together with that loadState.
 * getSearchActivity returns the service result unchanged and never hands loadState over. No call
 * depends on another, so they may run in any order.
 */
package com.obmetia.cdflehu.shopguide.module.brandstore.repository

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.base.bean.CategoryListResp
import com.obmetia.cdflehu.base.bean.SearchGoodsListReq
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.base.CommonReqBody
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.shopguide.common.repository.ShopBaseRepository
import com.obmetia.cdflehu.shopguide.module.brandstore.bean.BrandCateReq
import com.obmetia.cdflehu.shopguide.module.brandstore.bean.BrandStoreResp
import com.obmetia.cdflehu.shopguide.module.search.bean.MerchantResp
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchActivityResp
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchResultResp

class BrandStoreRepository(private val loadState: MutableLiveData<State>) : ShopBaseRepository() {

    /**
     * Builds a fresh CommonReqBody itself, so callers pass no arguments.
     */
    suspend fun getBrandStore(): BrandStoreResp {
        return homeApiService.getBrandStore(CommonReqBody()).dataConvert2(loadState)
    }

    suspend fun getSearchGoodsList(searchListReq: SearchGoodsListReq): SearchResultResp =
        homeApiService.getSearchGoodsList(searchListReq).dataConvert2(loadState)

    /**
     * Takes the same BrandCateReq type as getBrandMerchant, so one brand id request object can
     * serve both calls.
     */
    suspend fun getBrandCategory(brandCateReq: BrandCateReq):CategoryListResp=
        homeApiService.getBrandCategory(brandCateReq).dataConvert2(loadState)

    /**
     * The only call here that gives dataConvert2 an extra string, which is this method's own name.
     */
    suspend fun getBrandMerchant(brandCateReq: BrandCateReq):MerchantResp=
        homeApiService.getBrandMerchant(brandCateReq).dataConvert2(loadState,"getBrandMerchant")

    suspend fun getSearchActivity(): SearchActivityResp {
        return homeApiService.getSearchActivity(CommonReqBody())
    }
}
