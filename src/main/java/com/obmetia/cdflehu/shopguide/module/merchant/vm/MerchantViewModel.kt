/*
 * Keeps LiveData for hot and full merchant lists, merchant detail, store info and a shop's goods
 * search results, each filled by repository calls run through initiateRequest with loadState. Type
 * "1" goes to the hot list; any other type goes to the full list, which parseData turns into
 * section entities. When a load is not a refresh, a cached list stored in MMKV under
 * cache_merchant_<type> is shown before the network result replaces it. Goods paging relies on a
 * shared counter that reload resets, and getMerchantStore loads store info and then restarts goods
 * from page one.
 */
package com.obmetia.cdflehu.shopguide.module.merchant.vm

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.SearchFilter
import com.obmetia.cdflehu.base.bean.SearchGoodsListReq
import com.obmetia.cdflehu.base.util.SpUtils
import com.obmetia.cdflehu.base.util.gson.GsonBuildUtils
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantDFSResp
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantDetailResp
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantListResp
import com.obmetia.cdflehu.shopguide.module.merchant.bean.MerchantSectionEntity
import com.obmetia.cdflehu.shopguide.module.merchant.repository.MerchantRepository
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchResultResp

class MerchantViewModel : BaseViewModel<MerchantRepository>() {
    /**
     * 热门数据
     */
    val mHotList = MutableLiveData<MerchantListResp>()

    /**
     * 所有店铺数据
     */
    val mAllList = MutableLiveData<MerchantListResp>()

    var mAllMerchantSectionEntity = MutableLiveData<List<MerchantSectionEntity>>()

    /**
     * 店铺详情
     */
    val mMerchantDetail = MutableLiveData<MerchantDetailResp>()

    /**
     * 店铺dfs
     */
    val mMerchantDFS = MutableLiveData<MerchantDFSResp>()

    /**
     * 搜索结果
     */
    var searchResult = MutableLiveData<SearchResultResp>()

    /**
     * The network result is assigned even when it is null, so it replaces any cached value that
     * cacheProcess showed first.
     */
    fun getTaxFreeData(merchantType: String, isRefresh: Boolean) {
        initiateRequest({
            if (!isRefresh) {
                cacheProcess(merchantType)
            }
            val resp = mRepository?.getMerchantList(merchantType)
            if (merchantType == "1") {
                mHotList.value = resp
            } else {
                mAllList.value = resp
                parseData()
            }
            // Only a non-empty list is written back, so an empty response never overwrites an
            // earlier good cache.
            if ((resp?.merchantList?.size ?: 0) > 0) {
                SpUtils.getDefaultMMKV()
                    ?.putString("cache_merchant_$merchantType", JsonParseUtils.toJSON(resp))
            }
        }, loadState)
    }

    private fun cacheProcess(merchantType: String) {
        val spResult = SpUtils.getDefaultMMKV()?.getString("cache_merchant_$merchantType", "")
        if (!spResult.isNullOrEmpty()) {
            // Malformed cached JSON becomes null, and the LiveData is then left unchanged.
            val resultResp = try {
                GsonBuildUtils.buildGson().fromJson(spResult, MerchantListResp::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if ((resultResp?.merchantList?.size ?: 0) > 0) {
                if (merchantType == "1") {
                    mHotList.value = resultResp
                } else {
                    mAllList.value = resultResp
                    parseData()
                }
            }
        }
    }

    /**
     * Wraps each merchant of mAllList in one MerchantSectionEntity. If mAllList or its list is
     * null, the section LiveData keeps its previous value.
     */
    fun parseData() {
        val temp = mAllList.value?.merchantList?.map {
            MerchantSectionEntity(it)
        }
        temp?.let { mAllMerchantSectionEntity.value = it }
    }

    fun getMerchantDetail(shopId: String) {
        initiateRequest({
            mMerchantDetail.value = mRepository.getMerchantDetail(shopId)
        }, loadState)
    }

    fun getMerchantStore(shopId: String) {
        initiateRequest({
            mMerchantDFS.value = mRepository.getMerchantDFS(shopId)
            // This starts a separate request that reloads goods from page one once the store info
            // has been set.
            getMerchantGoods(shopId, true)
        }, loadState)
    }

    private var goodsPageNumber = 1


    /**
     * For example, a reload sets the page to 1. The fetch then asks for page 1 and advances the
     * counter to 2, so the next call without reload asks for page 2. If the repository call
     * throws, the counter is not advanced.
     */
    fun getMerchantGoods(shopId: String, isReload: Boolean = false) {
        if (isReload) {
            goodsPageNumber = 1
        }
        initiateRequest({
            val req = reqSearchGoodsList(pageNumber = goodsPageNumber)
            val response = mRepository.getSearchGoodsList(req)
            goodsPageNumber++
            searchResult.value = response
        }, loadState)
    }

    private fun reqSearchGoodsList(
        order: String? = null,
        categorys: List<String>? = null,
        pageNumber: Int = 1
    ): SearchGoodsListReq {
        var sortType = 0
        try {
            // Because the parse error is swallowed, an order of "2" gives 2, while "abc", null or
            // empty give 0.
            sortType = if (order.isNullOrEmpty()) {
                0
            } else {
                Integer.parseInt(order)
            }
        } catch (e: Exception) {
        }
        var searchFilter = SearchFilter()
        if (categorys != null) {
            searchFilter.categoryList = categorys.toMutableList()
        }
        return SearchGoodsListReq(
            pageNumber,
            sortType,
            20,
            mapOf(),
            searchFilter,
            0,
            null,
            null,
            sortingMap = "0"
        )
    }
}
