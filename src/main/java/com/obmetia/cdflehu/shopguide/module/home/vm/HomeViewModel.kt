/*
 * Home-screen state holder that fetches the goods list, home config and search hints through the
 * repository inside initiateRequest with the shared loadState, and publishes each result as
 * LiveData. A successful config is also written to a key-value cache, which getCacheConfig and
 * getCacheNavInfo read back for a fast first render. getSearchHint stores hints in the shared
 * SearchHintManager.searchHintBean, which startSearchHintAnim later reads, so hints must be loaded
 * before rotation can show anything. The rotation timer lives in this object and is cancelled in
 * onCleared.
 */
package com.obmetia.cdflehu.shopguide.module.home.vm

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import com.obmetia.cdflehu.base.cache.KVUtils
import com.obmetia.cdflehu.base.util.SpUtils
import com.obmetia.cdflehu.base.util.gson.GsonBuildUtils
import com.obmetia.cdflehu.base.util.gson.JsonParseUtils
import com.obmetia.cdflehu.network.initiateRequest
import com.obmetia.cdflehu.network.vm.BaseViewModel
import com.obmetia.cdflehu.shopguide.module.home.SearchHintManager
import com.obmetia.cdflehu.shopguide.module.home.bean.BannerResponse
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeConfigResp
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeGoodsListReq
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeGoodsListResp
import com.obmetia.cdflehu.shopguide.module.home.bean.NavTabBarItem
import com.obmetia.cdflehu.shopguide.module.home.bean.SearchHintResp
import com.obmetia.cdflehu.shopguide.module.home.repository.HomeRepository
import com.google.gson.reflect.TypeToken

class HomeViewModel : BaseViewModel<HomeRepository>() {
    var mBannerData: MutableLiveData<List<BannerResponse>> = MutableLiveData()
    var mHomeGoodsListInfo: MutableLiveData<HomeGoodsListResp> = MutableLiveData()
    var mSearchHint: MutableLiveData<SearchHintResp> = MutableLiveData()
    /**
     * Emptied on every hint refresh; nothing in this class adds entries.
     */
    var hotWorkReportRecord: MutableMap<String, String> = mutableMapOf()

    fun getHomeGoodsList(goodsListReq: HomeGoodsListReq) {
        initiateRequest({
            mHomeGoodsListInfo.value =  mRepository.getHomeGoodsList(goodsListReq)
            // The value was just assigned, so these reads see the new response; a null response or
            // goods list skips the loop.
            val traceId = mHomeGoodsListInfo.value?.responseHead?.traceId
            // Each goods item gets the response-level requestID and traceId so per-item handling
            // can carry them without the wrapper.
            mHomeGoodsListInfo.value?.goodsList?.forEach { goods ->
                goods.requestID = mHomeGoodsListInfo.value?.requestID
                goods.traceId = traceId
            }
        },loadState)
    }

    var mHomeConfigInfo: MutableLiveData<HomeConfigResp> = MutableLiveData()
    fun getHomeConfig() {
        initiateRequest({
            val homeConfig =  mRepository.getHomeConfig()
            // Only a successful response is published and cached; on failure the previous LiveData
            // value and cache stay as they were.
            if (homeConfig.responseHead?.isSuccess == true) {
                mHomeConfigInfo.value = homeConfig
                //缓存主页,供下次打开快速展示
                KVUtils.asyncSaveData("home_config_cache", JsonParseUtils.toJSON(homeConfig), "lehu_sharedpreferences_home")
                // The nav bar is cached under its own key so getCacheNavInfo can read it without
                // parsing the whole config.
                KVUtils.asyncSaveData("home_config_cache_bottom_nav", JsonParseUtils.toJSON(homeConfig.navTabBar), "lehu_sharedpreferences_home")
                // Takes the linkUrl of the first brand whose subName is "brandstore"; if none
                // matches or the link is empty, the stored value is left unchanged.
                val allBrand = homeConfig.brand?.brandList?.firstOrNull { it?.subName == "brandstore" }?.linkUrl ?: ""
                if (allBrand.isNotEmpty()) {
                    SpUtils.getDefaultMMKV()?.putString("config_all_brand", allBrand)
                }
            }
        },loadState)
    }
    fun getCacheConfig() {
        // Filling only when empty means cached data never overwrites a network result that already
        // arrived.
        if (mHomeConfigInfo.value == null) {
            val json = KVUtils.getData("home_config_cache", "", "lehu_sharedpreferences_home")
            if (!json.isNullOrEmpty()) {
                mHomeConfigInfo.value = JsonParseUtils.parseObject(json, HomeConfigResp::class.java)
            }
        }
    }


    fun getCacheNavInfo(): List<NavTabBarItem>? {
        val json = KVUtils.getData("home_config_cache_bottom_nav", "", "lehu_sharedpreferences_home")
        if (!json.isNullOrEmpty()) {
            // A malformed cache entry yields null instead of throwing, the same as a missing one.
            return try {
                GsonBuildUtils.buildGson().fromJson<List<NavTabBarItem>>(json, object : TypeToken<List<NavTabBarItem>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return null
    }

    fun getSearchHint() {
        initiateRequest({
            // The result is stored globally even when null, which clears any hints shown by other
            // screens.
            val searchHintResp = mRepository?.getSearchHint()
            hotWorkReportRecord.clear()
            SearchHintManager.searchHintBean = searchHintResp
            mSearchHint.value = searchHintResp
        },loadState)
    }
    /**
     * Index of the hint last shown by the timer; it wraps back to 0 after the last entry.
     */
    var hintIndex = 0
    private var countDownTimer: CountDownTimer? = null

    override fun onCleared() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onCleared()
    }

    /**
     * Example with three hints: the first is shown at once, then ticks show indices 1 and 2, and
     * the tick after that wraps to 0. With one hint nothing rotates, and with none the timer is
     * stopped.
     */
    fun startSearchHintAnim(hintListener: SearchHintManager.HintListener) {
        if (SearchHintManager.searchHintBean?.hintTextList?.size ?: 0 > 0) {
            hintListener.onHint(SearchHintManager.searchHintBean?.hintTextList?.first()?.text)
            if (SearchHintManager.searchHintBean?.hintTextList?.size ?: 0 > 1) {
                // An existing timer is kept, so it keeps calling the listener from the call that
                // created it; a later listener only receives the immediate first hint.
                if (countDownTimer == null) {
                    countDownTimer =
                        object :
                            CountDownTimer(1410065408L, SearchHintManager.timeInterval) {
                            override fun onTick(millisUntilFinished: Long) {
                                hintIndex++
                                if (hintIndex <  (SearchHintManager.searchHintBean?.hintTextList?.size ?: 0)) {

                                    hintListener.onHint(
                                        SearchHintManager.searchHintBean?.hintTextList?.get(
                                            hintIndex
                                        )?.text
                                    )
                                } else {
                                    hintIndex = 0
                                    // Guards against the list becoming empty between ticks before
                                    // index 0 is read.
                                    if (SearchHintManager.searchHintBean?.hintTextList?.isNotEmpty() == true) {

                                        hintListener.onHint(
                                            SearchHintManager.searchHintBean?.hintTextList?.get(
                                                hintIndex
                                            )?.text
                                        )
                                    }
                                }
                            }

                            override fun onFinish() {
                            }
                        }
                    countDownTimer?.start()
                }
            } else {
                countDownTimer?.cancel()
                countDownTimer = null
            }
        } else {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }
}
