/*
 * Runs a product search screen: it builds paged goods search requests from a keyword, sort order,
 * filter and ids, and publishes results, search activity and voice tokens through LiveData. It
 * also keeps a search history that is stored in MMKV as one "|"-joined string. getSearchGoodsList
 * copies the current filter into a new request, saves that request in lastReq, and advances the
 * page counter that hasNextPage reads. A reload starts again at page 1. The history methods keep
 * searchHistoryList and the stored string in step.
 */
package com.obmetia.cdflehu.shopguide.module.search.vm

import com.obmetia.cdflehu.base.constants.SourceFromConstants
import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.bean.SearchFilter
import com.obmetia.cdflehu.base.bean.SearchGoodsListReq
import com.obmetia.cdflehu.base.util.SpUtils
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchActivityResp
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchResultResp
import com.obmetia.cdflehu.shopguide.module.search.bean.VoiceSearchTokenResp
import com.obmetia.cdflehu.shopguide.module.search.repository.SearchRepository
import com.obmetia.cdflehu.xlog.CLog

class SearchViewModel : BaseViewModel<SearchRepository>() {

    var searchResult = MutableLiveData<SearchResultResp>()

    var searchHistoryList = MutableLiveData<List<String>?>()

    /**
     * The selection that the check methods and delSelected read. delSelected needs it to be
     * non-null.
     */
    var filter: SearchFilter? = null

    var lastReq: SearchGoodsListReq? = null

    /**
     * The page number the next goods request will ask for. It starts at 1.
     */
    private var currPageNumber: Int = 1

    var searchActivity = MutableLiveData<SearchActivityResp?>()

    fun getSearchGoodsList(
        key: String,
        order: String,
        type: String,
        isReload: Boolean,
        startTime: Long,
        source: String?,
        chipId: String?,
        activityId: String? = "",
        merchantId: String? = "",
        brandId: String? = "",
        sceneId: Int? = 0,
        isNew:Boolean
    ) {
        // A blank or non-numeric source becomes 0, so "12" gives 12 and "abc" gives 0.
        val sSource = try {
            if (source.isNullOrBlank()) 0 else source.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        if (isReload) {
            currPageNumber = 1
        }
        // A non-numeric order falls back to sort 0.
        val sort = try {
            order.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }

        val activityList = ArrayList<String>()
        if (!activityId.isNullOrBlank()) {
            activityList.add(activityId)
        }

        //品牌Id是存儲在filter里的，但是请求体需要单独传一个brandId属性
        //filter为空时，直接创建一个空的filter进行提交,并且默认携带上brandId参数
        //否则复制filter的内容，并且需要判断当前brandId是否已经在filter里的brandList里边
        var filterList = SearchFilter()
        if (filter == null) {
            filterList = SearchFilter()
            if (!brandId.isNullOrBlank()) {
                filterList.brandList.add(brandId)
            }
        } else {
            // The lists are copied into a new filter, so adding brandId below never changes the
            // user's own filter.
            filterList.merchantList.addAll(filter!!.merchantList)
            filterList.brandList.addAll(filter!!.brandList)
            filterList.categoryList.addAll(filter!!.categoryList)
            filterList.startPrice = filter!!.startPrice
            filterList.endPrice = filter!!.endPrice

            if (!brandId.isNullOrBlank() && !filterList.brandList.contains(brandId)) {
                filterList.brandList.add(brandId)
            }

        }

        // The page size is fixed at 10, which hasNextPage also assumes. isNew is sent as the
        // string "1" or "0".
        lastReq = SearchGoodsListReq(
            currPageNumber,
            sort,
            10,
            getKeyParams(key, type),
            filterList,
            sSource,
            chipId,
            activityList,
            brandId,
            merchantId,
            sceneId,
            isNew = if (isNew) "1" else "0"
        )

        // Logs the whole request as JSON before it is sent.
        CLog.e("req", JsonParseUtils.toJSON(lastReq))

        initiateRequest({
            // The counter advances before the call, so the next call asks for the following page;
            // a reload resets it to 1 first. A failed call gives its page back, so the next
            // load-more asks for it again.
            val page = currPageNumber
            currPageNumber++
            val rep = try {
                mRepository.getSearchGoodsList(lastReq!!)
            } catch (e: Throwable) {
                if (currPageNumber == page + 1) currPageNumber = page
                throw e
            }
            rep.startTime = startTime
            // Each goods item gets the response's requestID and traceId.
            rep.goodsList?.forEach {
                it.requestID = rep.requestID
                it.traceId = rep.responseHead?.traceId
            }

            searchResult.value = rep
            // After a successful call, lastReq holds the shared filter object instead of the copy
            // that was sent, so later edits to filter show through lastReq.
            lastReq?.filter = filter
        }, loadState)

    }

    /**
     * A picture search publishes to the same searchResult but leaves the page counter alone.
     */
    fun getSearchPicList(imgBase64: String, startTime: Long) {
        initiateRequest({

            val rep = mRepository.getSearchPicList(imgBase64)
            rep.startTime = startTime
            searchResult.value = rep
        }, loadState)
    }

    fun fetchSearchActivity() {
        initiateRequest({

            searchActivity.value = mRepository.getSearchActivity()
        }, loadState)
    }

    fun getSearchKeyFromDb() {
        // If MMKV is unavailable, nothing happens. Blank pieces are dropped, so "a||b" loads as
        // [a, b].
        SpUtils.getDefaultMMKV()?.getString("SearchHistoryKeys", "")?.let { historyStr ->
            val list = ArrayList<String>()
            historyStr.split("|").forEach {
                if (!it.isBlank()) {
                    list.add(it)
                }
            }
            searchHistoryList.value = list
        }
    }

    fun insertSearchKeyToDb(key: String) {
        val list = ArrayList<String>()
        searchHistoryList.value?.let {
            list.addAll(it)
        }

        // The list runs from oldest to newest. A repeated key moves to the end, so inserting a
        // into [a, b, c] gives [b, c, a].
        if (!list.contains(key)) {
            list.add(key)
        } else {
            list.remove(key)
            list.add(key)
        }

        searchHistoryList.value = list

        // Serialises the updated list, so the stored string matches what was just published.
        val listStr = historyListToString()
        SpUtils.getDefaultMMKV()?.putString("SearchHistoryKeys", listStr)
    }

    fun deleteAllFromDb() {
        searchHistoryList.value = ArrayList()
        SpUtils.getDefaultMMKV()?.putString("SearchHistoryKeys", "")
    }


    /**
     * Builds a single-entry map keyed by type, so type "1" and key "shoe" give {"1": "shoe"}.
     */
    private fun getKeyParams(key: String, type: String): MutableMap<String, String> {

        val params = LinkedHashMap<String, String>()
        params[type] = key

        return params
    }

    /**
     * @return 是否有下一页
     */
    fun hasNextPage(): Boolean {
        // goodsList counts only the latest response. With totalCount 25 and a last page of 5 after
        // three loads, 25 > 5 holds but 25 > 30 fails, which gives false.
        val goodsTotalList = searchResult.value?.goodsList?.size ?: 0
        val goodsTotal = searchResult.value?.totalCount ?: 0
        // True when the total exceeds the goods of all pages loaded so far:
        // totalCount 25 after one page of 10 gives true, and 25 after three pages gives false.
        return goodsTotal > goodsTotalList && goodsTotal > (currPageNumber - 1) * 10
    }

    fun getVoiceSearchToken(): MutableLiveData<VoiceSearchTokenResp?> {
        // Each call returns a new LiveData, which is filled only when this request finishes.
        val resp = MutableLiveData<VoiceSearchTokenResp?>()
        initiateRequest({
            resp.value = mRepository.getVoiceSearchToken()
        }, loadState)

        return resp
    }


    /**
     * 将列表值拼接为字符串
     */
    private fun historyListToString(): String {
        val buf = StringBuffer()
        searchHistoryList.value?.forEach {
            // The separator goes only between items, so [a, b] becomes "a|b".
            if (!buf.isBlank()) {
                buf.append("|")
            }
            buf.append(it)
        }
        return buf.toString()
    }

    /**
     * 根据categoryId.判断当前类目是否被筛选了
     */
    fun checkCategoryIsSelected(categoryId: String): Boolean? {
        // Returns null rather than false when no filter is set. The next two checks do the same.
        return filter?.categoryList?.contains(categoryId)
    }

    /**
     * 根据brandId.判断当前品牌是否被筛选了
     */
    fun checkBrandIsSelected(brandId: String): Boolean? {
        return filter?.brandList?.contains(brandId)
    }

    /**
     * 根据merchantId.判断当前商场是否被筛选了
     */
    fun checkMerchantIsSelected(merchantId: String): Boolean? {
        return filter?.merchantList?.contains(merchantId)
    }

    /**
     * 从限定列表里删除对应key的内容
     */
    fun delSelected(key: String) {
        // Only the first entry whose key matches is removed.
        val data = filter!!.selectedData.firstOrNull {
            key == it.key
        }

        filter!!.selectedData.remove(data)
    }

    fun getKeyType(sourceFrom: Int): String {
        // Category sources map to "2", brand sources to "1", and any other source to "3".
        val type = if (sourceFrom == SourceFromConstants.SOURCE_FROM_SEARCH_CATEGORY) {
            "2"
        } else if (sourceFrom == SourceFromConstants.SOURCE_FROM_SEARCH_BRAND) {
            "1"
        } else {
            "3"
        }
        return type
    }
}
