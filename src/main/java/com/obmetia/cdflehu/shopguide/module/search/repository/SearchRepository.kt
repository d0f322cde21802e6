/*
 * Loads search results, the voice-search token and the search activity config through
 * homeApiService. Text and image searches pass their responses through dataConvert2 with the
 * loadState passed into the constructor, so both report loading state to the same observer. The
 * token and activity calls return the service response directly, without loadState.
 */
package com.obmetia.cdflehu.shopguide.module.search.repository

import androidx.lifecycle.MutableLiveData

import com.obmetia.cdflehu.base.bean.SearchGoodsListReq
import com.obmetia.cdflehu.base.bean.SearchPicReq
import com.obmetia.cdflehu.network.base.CommonReqBody
import com.obmetia.cdflehu.network.dataConvert2
import com.obmetia.cdflehu.network.viewstate.State
import com.obmetia.cdflehu.shopguide.common.repository.ShopBaseRepository
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchActivityResp
import com.obmetia.cdflehu.shopguide.module.search.bean.SearchResultResp
import com.obmetia.cdflehu.shopguide.module.search.bean.VoiceSearchTokenResp

/**
 * loadState is owned by the caller, usually a view model, which observes it. This repository only
 * hands it on to dataConvert2.
 */
class SearchRepository(private val loadState: MutableLiveData<State>) : ShopBaseRepository() {

    /**
     * A null request is forwarded unchanged to the service. The converted SearchResultResp is the
     * return value.
     */
    suspend fun getSearchGoodsList(searchListReq: SearchGoodsListReq?): SearchResultResp = homeApiService.getSearchGoodsList(searchListReq).dataConvert2(loadState)

    /**
     * The image goes inside a SearchPicReq as a Base64 string, so the caller must encode it first.
     */
    suspend fun getSearchPicList(imgBase64: String?): SearchResultResp = homeApiService.getSearchPicList(SearchPicReq(imgBase64)).dataConvert2(loadState)

    /** 语音搜索token **/
    suspend fun getVoiceSearchToken(): VoiceSearchTokenResp = homeApiService.getVoiceSearchToken()

    /** 搜索活动配置 **/
    suspend fun getSearchActivity(): SearchActivityResp = homeApiService.getSearchActivity(CommonReqBody())
}
