/*
 * Loads a brand's goods for a brand shop screen through BrandStoreRepository and publishes the
 * results in LiveData. brandID must be set first, because the goods and category requests return
 * early without it. Two separate paged lists, the general search and the category list, each keep
 * their own page counter, which resets to 1 on reload and advances on each call.
 * fetchBrandCategory loads the brand's categories and starts a category reload for the first one.
 * Both goods requests are built by reqSearchGoodsList and run through initiateRequest with
 * loadState.
 */
package com.obmetia.cdflehu.shopguide.module.brandstore.vm

import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.CategoryListResp
import com.obmetia.cdflehu.base.bean.SearchFilter
import com.obmetia.cdflehu.base.bean.SearchGoodsListReq
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.shopguide.module.brandstore.bean.BrandCateReq
import com.obmetia.cdflehu.shopguide.module.brandstore.repository.BrandStoreRepository
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchActivityResp
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchResultResp

class BrandShopViewModel : BaseViewModel<BrandStoreRepository>() {
    var searchResult = MutableLiveData<SearchResultResp>()

    var categoryResult = MutableLiveData<SearchResultResp>()

    var brandCategory = MutableLiveData<CategoryListResp>()

    var brandID = MutableLiveData<String>()

    var orderLiveData = MutableLiveData<String>()

    //搜索结果数据是否是刷新的
    var searchGoodsResultReload = MutableLiveData<Boolean>()

    //搜索结果数据是否是刷新的
    var categoryGoodsResultReload = MutableLiveData<Boolean>()

    /**
     * The next page the general search will ask for; only getSearchGoodsList reads or changes it.
     */
    private var searchGoodsPageNumber = 1

    /**
     * The next page the category list will ask for, kept apart from searchGoodsPageNumber so the
     * two lists page independently.
     */
    private var categoryPageNumber = 1

    var filter: SearchFilter? = null
    var searchGoodsListReq: SearchGoodsListReq? = null

    fun getSearchGoodsList(
        isReload: Boolean = false,
        startTime: Long,
        isNew:Boolean,activityId:String=""
    ) {
        searchGoodsResultReload.value = isReload
        if (isReload)
            searchGoodsPageNumber = 1
        initiateRequest({
            // Without a brand id the block ends before any request is sent or the page counter
            // moves.
            val brandId = brandID.value ?: return@initiateRequest
            // The current filter's merchants, brands, categories and price range are copied into a
            // new SearchFilter, so the request is sent with a copy rather than with filter itself.
            val newFilter = SearchFilter()
            filter?.let {
                newFilter.merchantList.addAll(it.merchantList)
                newFilter.brandList.addAll(it.brandList)
                newFilter.categoryList.addAll(it.categoryList)
                newFilter.startPrice = it.startPrice
                newFilter.endPrice = it.endPrice
            }
            searchGoodsListReq =
                reqSearchGoodsList(pageNumber = searchGoodsPageNumber,isNew= isNew,activityId = activityId)
            searchGoodsListReq?.filter = newFilter
            // The counter advances before the response arrives, so each call asks for the next
            // page until a reload resets it to 1. A failed call gives its page back.
            val page = searchGoodsPageNumber
            searchGoodsPageNumber++
            val resp = try {
                mRepository.getSearchGoodsList(searchGoodsListReq!!)
            } catch (e: Throwable) {
                // The page is handed back only if no other call has moved the counter since. For
                // example, a call for page 3 sets the counter to 4; if it fails while the counter
                // is still 4, the counter goes back to 3, but if it has reached 5 it is left
                // alone.
                if (searchGoodsPageNumber == page + 1) searchGoodsPageNumber = page
                throw e
            }
            resp.startTime = startTime
            resp.goodsList?.forEach {
                // Each item's brand names are blanked, and the trace id from the response head is
                // copied onto it.
                it.chineseBrandName = ""
                it.englishBrandName = ""
                it.traceId = resp.responseHead?.traceId
            }
            // After the response arrives, the stored request points at the shared filter again
            // instead of the copy that was sent.
            searchGoodsListReq?.filter = filter
            searchResult.value = resp
        }, loadState)
    }

    fun getCategoryGoodsList(
        isReload: Boolean = false,
        categorys: List<String>
    ) {
        categoryGoodsResultReload.value = isReload
        if (isReload)
            categoryPageNumber = 1
        initiateRequest({
            val brandId = brandID.value ?: return@initiateRequest
            val searchGoodsListReq =
                reqSearchGoodsList(order = "0", categorys, pageNumber = categoryPageNumber, false)
            val page = categoryPageNumber
            categoryPageNumber++
            categoryResult.value = try {
                mRepository.getSearchGoodsList(searchGoodsListReq)
            } catch (e: Throwable) {
                if (categoryPageNumber == page + 1) categoryPageNumber = page
                throw e
            }

        }, loadState)
    }

    fun fetchBrandCategory() {
        initiateRequest({
            val brandId = brandID.value ?: return@initiateRequest
            val resp = mRepository.getBrandCategory(BrandCateReq(brandId))
            // Only the first category is used; a null or empty list skips the category reload.
            resp.categoryList?.getOrNull(0)?.categoryID?.apply {
                getCategoryGoodsList(true, arrayListOf(this))
            }
            brandCategory.value = resp
        }, loadState)
    }

    /**
     * 请求商品结果入参
     */
    private fun reqSearchGoodsList(
        order: String? = null,
        categorys: List<String>? = null,
        pageNumber: Int = 1,
        isNew:Boolean,
        activityId:String?=""
    ): SearchGoodsListReq {
        val categoryMap = mutableMapOf<String, String>()
        categoryMap["5"] = brandID.value ?: ""
        val liveOrder = orderLiveData.value
        // An explicit order wins over orderLiveData. With order null and liveOrder "2",
        // selectOrder is 2; a value that fails to parse leaves it at 0.
        var selectOrder = 0
        try {
            if (!order.isNullOrEmpty()) {
                selectOrder = order.toInt()
            } else if (!liveOrder.isNullOrEmpty()) {
                selectOrder = liveOrder.toInt()
            }
        } catch (e: Exception) {

        }
        val filter = SearchFilter().apply {
            categorys?.let {
                categoryList = it.toMutableList()
            }
        }
        return SearchGoodsListReq(
            pageNumber,
            selectOrder,
            20,
            categoryMap,
            filter,
            0,
            null,
            arrayListOf(activityId?:""),
            brandID.value,
            activityType = 10,
            isNew = if(isNew) "1" else "0"
        )
    }

    var searchActivity = MutableLiveData<SearchActivityResp>()
    fun fetchSearchActivity() {
        initiateRequest({
            searchActivity.value = mRepository.getSearchActivity()
        }, loadState)
    }
}
