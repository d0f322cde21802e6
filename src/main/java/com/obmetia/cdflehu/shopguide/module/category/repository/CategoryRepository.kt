/*
 * Loads categories, brands and merchants from the home API, either in full or narrowed by a search
 * request. Each suspend method calls homeApiService, then passes the response through dataConvert2
 * with the shared loadState LiveData and returns the result, which may be null.
 */
package com.obmetia.cdflehu.shopguide.module.category.repository

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.BrandListResp
import com.obmetia.cdflehu.base.bean.CategoryListResp
import com.obmetia.cdflehu.base.bean.CategoryReq
import com.obmetia.cdflehu.base.bean.SearchGoodsListReq
import com.obmetia.cdflehu.network.base.CommonReqBody
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.shopguide.common.repository.ShopBaseRepository
import com.obmetia.cdflehu.shopguide.module.search.bean.MerchantResp

/**
 * The caller supplies loadState, and every request in this repository reports through that same
 * LiveData.
 */
class  CategoryRepository(private val loadState : MutableLiveData<State>): ShopBaseRepository() {

    /**
     * 获取分类列表
     */
    suspend fun getCategory(): CategoryListResp? {
        val category = homeApiService.getCategory(CategoryReq(0))
        return category.dataConvert2(loadState)
    }

    /**
     * 获取品牌列表
     */
    suspend fun getBrand(): BrandListResp? {
        val brand = homeApiService.getBrand(CommonReqBody())
        return brand.dataConvert2(loadState)
    }

    /**
     * 获取商家列表接口
     */
    suspend fun getMerchant(): MerchantResp? {
        val merchantListEntity = homeApiService.getMerchant(CommonReqBody())
        return merchantListEntity.dataConvert2(loadState)
    }

    /**
     * 根据条件获取筛选的分类选项
     */
    suspend fun getFilterCategory(req:SearchGoodsListReq): CategoryListResp? {
        // The filtered variants send the caller's search request unchanged, so the returned
        // categories and brands can be limited to the current search.
        val category = homeApiService.getFilterCategory(req)
        return category.dataConvert2(loadState)
    }

    /**
     * 根据条件获取筛选的品牌选项
     */
    suspend fun getFilterBrand(req:SearchGoodsListReq): BrandListResp? {
        val brand = homeApiService.getFilterBrand(req)
        return brand.dataConvert2(loadState)
    }

}
