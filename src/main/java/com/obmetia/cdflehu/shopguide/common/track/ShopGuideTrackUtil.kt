/*
 * Builds tracking events for shop-guide screens (home, flash sale, search, filters and the brand
 * pavilion) and hands each to SensorsManager.track. Each function first gets a base property
 * object from the fragment or activity it is given, adds event-specific keys, then calls track
 * once with a fixed or caller-supplied event name. Most values pass through emptyToNA, while
 * optional keys such as termterm_id or new_product are added only when their source is present, so
 * the key is absent rather than empty. Functions taking a plain Context pick BaseFragment or
 * BaseActivity by type: some then skip the event entirely, others still call track with null
 * properties. Two helpers at the end, getGoodsActivityIds and toBrandList, turn coupon lists and
 * brand maps into plain ID lists.
 */
package com.obmetia.cdflehu.shopguide.common.track

import android.content.Context
import com.obmetia.cdflehu.base.bean.Brand
import com.obmetia.cdflehu.base.bean.SearchFilter
import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.track.CommonTrackUtil
import com.obmetia.cdflehu.base.util.getCommonTrackProperties
import com.obmetia.cdflehu.base.util.gson.GsonBuildUtils
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseFragment
import com.obmetia.cdflehu.shopguide.module.home.bean.FSGoodsItem
import com.obmetia.cdflehu.shopguide.module.home.bean.HomeConfigItem
import com.obmetia.cdflehu.shopguide.module.search.bean.Goods
import com.obmetia.cdflehu.shopguide.module.search.bean.MerchantCoupon
import com.obmetia.cdflehu.xlog.CLog
import org.json.JSONObject

/**
 * The object declares no fields, so each function works only on its arguments and the property
 * object it fetches, and calls can come in any order.
 */
object ShopGuideTrackUtil {

    /**
     * Four banner keys are added to the fragment's common properties before one track call and one
     * log line. position is the caller's index and goes through emptyToNA like the string fields,
     * and the item's own backstagePositionNumber is sent alongside it under a separate key.
     */
    fun trackHomeBanner(activity: BaseFragment, evenName: String, item: HomeConfigItem, position: Int) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("banner_name", item.name.emptyToNA())
        trackProperties.put("jump_url", item.linkUrl.emptyToNA())
        trackProperties.put("position_number", position.emptyToNA())
        trackProperties.put("position_number_fromback", item.backstagePositionNumber.emptyToNA())
        SensorsManager.track(evenName, trackProperties)
        // The log tag carries the event name, and the properties are printed after track, so the
        // text shows every key added above.
        CLog.e("trackHomeBanner $evenName", trackProperties?.toString().toString())
    }

    fun trackHomeCategory(activity: BaseFragment, evenName: String, item: HomeConfigItem) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("icon_name", item.name.emptyToNA())
        trackProperties.put("jump_url", item.linkUrl.emptyToNA())
        SensorsManager.track(evenName, trackProperties)
        CLog.e("trackHomeCategory $evenName", trackProperties?.toString().toString())
    }

    /**
     * Unlike its neighbours, this takes its base keys from a caller-supplied JSON string instead
     * of a fragment, so any keys in that string are sent together with icon_name and jump_url.
     * Example: trackJson {"page":"home"} yields page, icon_name and jump_url.
     */
    fun trackHomeCategoryClick(trackJson: String, evenName: String, item: HomeConfigItem) {
        val trackProperties = try {
            // trackJson is parsed straight into the property object. Any parse failure is caught
            // and yields null, so neither field below is added, and track is still called with
            // null properties.
            JSONObject(trackJson)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        trackProperties?.put("icon_name", item.name.emptyToNA())
        trackProperties?.put("jump_url", item.linkUrl.emptyToNA())
        SensorsManager.track(evenName, trackProperties)
        CLog.e("trackHomeCategoryClick $evenName", trackProperties?.toString().toString())
    }

    fun trackHomeBrand(activity: BaseFragment, evenName: String, item: HomeConfigItem) {
        val trackProperties = activity.getCommonTrackProperties()
        //品牌馆 - 全部/更多 入口位不上报品牌位字段
        if (item.subName != "brandall" && item.subName != "brandstore") {
            trackProperties.put("brand_id", item.bannerID.emptyToNA())
            trackProperties.put("brand_position_name", item.name.emptyToNA())
            trackProperties.put("jump_url", item.linkUrl.emptyToNA())
        }
        SensorsManager.track(evenName, trackProperties)
        CLog.e("trackHomeBrand $evenName", trackProperties?.toString().toString())
    }

    fun trackHomeFlashSale(activity: BaseFragment, evenName: String, flashID: String, item: FSGoodsItem?) {
        val trackProperties = activity.getCommonTrackProperties()
        var jumpUrl = "obmetia://lehu/flashSale?flashId=$flashID"
        trackProperties.put("seckill_id", flashID.emptyToNA())
        if (item != null) {
            trackProperties.put("sku_id", item.leFoxID.toString().emptyToNA())
            jumpUrl = "obmetia://lehu/flashSale?flashId=$flashID&goodsID=${item.leFoxID}"
        }
        trackProperties.put("jump_url", jumpUrl)
        SensorsManager.track(evenName, trackProperties)
        CLog.e("trackHomeFlashSale $evenName", trackProperties?.toString().toString())
    }

    fun trackHomeFlashSaleExposure(activity: BaseFragment, evenName: String, flashID: String, listItem: List<FSGoodsItem>?) {
        // 循环遍历商品项，如果 goodsID 有值，则将 leFoxID 添加到列表中
        var skuList = arrayOf<String>()
        listItem?.forEach {
            if (it != null && !it.goodsID.isNullOrEmpty()) {
                skuList += it.leFoxID.emptyToNA().toString()
            }
        }
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("seckill_id", flashID.emptyToNA())
        // toList turns the array into a List before it is handed to put.
        trackProperties.put("sku_id_list", skuList.toList().emptyToNA())
        SensorsManager.track(evenName, trackProperties)
        CLog.e("trackHomeFlashSaleExposure $evenName", trackProperties?.toString().toString())
    }

    /**
     * The event name is fixed here rather than passed in. activity_id collects each coupon's
     * non-empty activityID in list order. With a null list, no coupons or only empty IDs, it
     * becomes the single entry "N/A". Example: IDs "7", null, "9" give ["7", "9"].
     */
    fun trackHomePageRecommendCommodityExposure(activity: BaseFragment, item: Goods, positionNumber: Number) {
        val trackProperties = activity.getCommonTrackProperties()
        val idList = arrayListOf<String>()
        item.merchantCouponList?.forEach {
            if (!it.activityID.isNullOrEmpty()) idList.add(it.activityID.toString())
        }
        if (idList.isEmpty()) idList.add("N/A")
        // positionNumber is the one value here sent without emptyToNA, so whatever Number the
        // caller passes goes in unchanged.
        trackProperties.put("position_number", positionNumber)
        trackProperties.put("activity_id", idList)
        trackProperties.put("brand_id", (item.brandCode.emptyToNA()))
        trackProperties.put("sku_id", (item.leFoxID.emptyToNA()))
        trackProperties.put("request_id", (item.requestID.emptyToNA()))
        trackProperties.put("databox", item.dataBox.emptyToNA())
        // termterm_id and new_product are added only when present, so events without them lack the
        // keys instead of carrying a placeholder.
        if (!item.termTermID.isNullOrBlank()) trackProperties.put("termterm_id", item.termTermID)
        if (item.brandNew) trackProperties.put("new_product", "新品")
        SensorsManager.track("HomePageRecommendCommodityExposure", trackProperties)
    }

    /**
     * The caller chooses eventName here, while the click variant below fixes its own event name
     * and adds module_name.
     */
    fun trackMerchantExpose(activity: BaseFragment, eventName: String, merchantName: String) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("duty_free_store_name", merchantName.emptyToNA())
        SensorsManager.track(eventName, trackProperties)
    }

    fun trackMerchantClick(activity: BaseFragment, merchantName: String, moduleName: String) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("module_name", moduleName.emptyToNA())
        trackProperties.put("duty_free_store_name", merchantName.emptyToNA())
        SensorsManager.track("DutyFreeStoreClick", trackProperties)
    }

    /**
     * The two brand store functions take an activity, send the same brand_name key and differ only
     * in event name.
     */
    fun trackBrandStoreExpose(activity: BaseActivity, brandName: String) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("brand_name", brandName.emptyToNA())
        SensorsManager.track("BrandPavilionExposure", trackProperties)
    }

    fun trackBrandStoreClick(activity: BaseActivity, brandName: String) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("brand_name", brandName.emptyToNA())
        SensorsManager.track("ChoiceBrand", trackProperties)
    }

    /**
     * Only a BaseActivity context yields properties. For any other Context nothing is sent at all.
     * The base set comes from getTrackProperties, not the getCommonTrackProperties used by most
     * functions here.
     */
    fun trackSearchBoxExposure(activity: Context, rcmdSearchWord: String?) {
        val trackProperties = if (activity is BaseActivity) activity.getTrackProperties() else null
        if (trackProperties != null) {
            // A null or blank recommended word is left out rather than sent empty.
            if (!rcmdSearchWord.isNullOrBlank()) {
                trackProperties.put("rcmd_search_word", rcmdSearchWord)
            }
            SensorsManager.track("SearchBoxExposure", trackProperties)
        }
    }

    /**
     * Sends most of the keys that trackSearchCommodityClick sends, but it reads a Goods item,
     * builds activity_id itself and calls track unconditionally.
     */
    fun trackSearchCommodityExposure(
        activity: BaseFragment,
        item: Goods,
        searchType: String,
        searchWord: String,
        positionNumber: Number,
        filter: SearchFilter?,
        activityName: String?,
        searchField: String? = null,
        isNew: Boolean = false
    ) {
        val trackProperties = activity.getCommonTrackProperties()
        val idList = arrayListOf<String>()
        item.merchantCouponList?.forEach {
            if (!it.activityID.isNullOrEmpty()) idList.add(it.activityID.toString())
        }
        // Same "N/A" fallback as the home recommendation exposure, so activity_id is never an
        // empty list.
        if (idList.isEmpty()) idList.add("N/A")
        if (!searchField.isNullOrEmpty()) {
            trackProperties.put("search_field", searchField)
        }
        trackProperties.put("activity_id", idList)
        trackProperties.put("search_type", searchType.emptyToNA())
        trackProperties.put("search_word", searchWord.emptyToNA())
        trackProperties.put("position_number", positionNumber.emptyToNA())
        trackProperties.put("brand_id", item.brandCode.emptyToNA())
        trackProperties.put("sku_id", item.leFoxID.emptyToNA())
        // is_stockout is a Boolean computed here: stock 0 or any negative value gives true, and
        // stock 3 gives false.
        trackProperties.put("is_stockout", item.stock <= 0)
        if (!item.termTermID.isNullOrBlank()) trackProperties.put("termterm_id", item.termTermID)
        if (!activityName.isNullOrEmpty()) {
            trackProperties.put("event_filter", activityName)
        }
        if (item.brandNew) trackProperties.put("new_product", "新品")
        // Each filter key is added only when that part of the filter is set, so unused parts leave
        // no key. Example: category values ["shoes"] and an empty brand map send
        // classify_value_filter only.
        if (filter != null) {
            if (!filter.categoryMap.values.isNullOrEmpty()) {
                trackProperties.put("classify_value_filter", filter.categoryMap.values.toList())
            }
            if (!filter.brandShortList.isNullOrEmpty()) {
                trackProperties.put("brand_id_filter", filter.brandShortList.toBrandList())
            }
            // Either bound alone is enough. Both are then sent as a two-element list, start first,
            // each through emptyToNA, so startPrice "100" with a blank endPrice still yields two
            // entries.
            if (!filter.startPrice.isNullOrBlank() || !filter.endPrice.isNullOrBlank()) {
                val priceList = arrayListOf<String>()
                priceList.add(filter.startPrice.emptyToNA())
                priceList.add(filter.endPrice.emptyToNA())
                trackProperties.put("price_range_filter", priceList)
            }
            if (!filter.merchantMap.values.isNullOrEmpty()) {
                trackProperties.put("place_dispatch_filter", filter.merchantMap.values.toList())
            }
            // request_id and databox sit inside the filter check, so they are sent only when a
            // filter object is passed. The home recommendation exposure sends them every time.
            if (!item.requestID.isNullOrBlank()) trackProperties.put("request_id", item.requestID.emptyToNA())
            if (!item.dataBox.isNullOrBlank()) trackProperties.put("databox", item.dataBox)
        }
        // isNew comes from the caller and sets new_filter independently of the item's brandNew,
        // which sets new_product, so both keys can appear together.
        if (isNew) trackProperties.put("new_filter", "新品")
        SensorsManager.track("SearchCommodityExposure", trackProperties)
    }

    fun trackSearchCommodityClick(
        activity: Context,
        item: CommonTrackUtil.TrackGoodsItem,
        searchType: String,
        searchWord: String,
        positionNumber: Int,
        filter: SearchFilter?,
        activityName: String?,
        searchField: String? = null,
        isNew: Boolean = false
    ) {
        // The properties come from a BaseFragment or a BaseActivity. For any other Context the
        // whole event is skipped rather than sent with null.
        val trackProperties = when (activity) {
            is BaseFragment -> activity.getTrackProperties()
            is BaseActivity -> activity.getTrackProperties()
            else -> null
        }
        if (trackProperties != null) {
            trackProperties.put("search_type", searchType.emptyToNA())
            trackProperties.put("search_word", searchWord.emptyToNA())

            // A negative position is left out, so a caller with no slot can pass -1. Example: 0 is
            // sent, and -1 adds no position_number.
            if (positionNumber >= 0) {
                trackProperties.put("position_number", positionNumber.emptyToNA())
            }

            // activity_id is taken as already built on the item, with no "N/A" fallback applied
            // here.
            trackProperties.put("activity_id", item.activityIds)
            trackProperties.put("brand_id", item.brandCode.emptyToNA())
            trackProperties.put("brand_name", item.chineseBrandName.emptyToNA())
            trackProperties.put("sku_id", item.leFoxID.emptyToNA())
            trackProperties.put("is_stockout", item.stock <= 0)

            if (!item.termTermID.isNullOrBlank()) trackProperties.put("termterm_id", item.termTermID)
            if (!searchField.isNullOrEmpty()) {
                trackProperties.put("search_field", searchField)
            }
            if (!activityName.isNullOrBlank()) trackProperties.put("event_filter", activityName)

            // Same filter keys as the exposure event. request_id and databox are not added in this
            // function.
            if (filter != null) {
                if (!filter.categoryMap.values.isNullOrEmpty()) {
                    trackProperties.put("classify_value_filter", filter.categoryMap.values.toList())
                }
                if (!filter.brandShortList.isNullOrEmpty()) {
                    trackProperties.put("brand_id_filter", filter.brandShortList.toBrandList())
                }
                if (!filter.startPrice.isNullOrBlank() || !filter.endPrice.isNullOrBlank()) {
                    val priceList = arrayListOf<String>()
                    priceList.add(filter.startPrice.emptyToNA())
                    priceList.add(filter.endPrice.emptyToNA())
                    trackProperties.put("price_range_filter", priceList)
                }
                if (!filter.merchantMap.values.isNullOrEmpty()) {
                    trackProperties.put("place_dispatch_filter", filter.merchantMap.values.toList())
                }
            }
            // brandNew is compared with true, so a null value counts as not new.
            if (item.brandNew == true) {
                trackProperties.put("new_product", "新品")
            }
            if (isNew) trackProperties.put("new_filter", "新品")
            SensorsManager.track("CommodityClick", trackProperties)
        }
    }

    /**
     * This reuses the SearchCommodityExposure event name. search_no_result set to 1 is the only
     * key that marks this empty-result case apart from a per-item exposure.
     */
    fun trackSearchCommodityExposureNoResult(activity: BaseFragment) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("search_no_result", 1)
        SensorsManager.track("SearchCommodityExposure", trackProperties)
    }

    /**
     * This fragment overload and the activity overload build the same keys with one difference:
     * here rcmdSearchWord is added whenever it is non-null, even if blank. For searchType "搜图"
     * search_word is left out, and search_type is added last in every case.
     */
    fun trackSearch(
        activity: BaseFragment,
        eventName: String,
        searchType: String,
        searchWord: String,
        rcmdSearchWord: String?,
        coda_search_word: String?
    ) {
        val trackProperties = activity.getCommonTrackProperties()
        if (searchType != "搜图") {
            trackProperties.put("search_word", searchWord.emptyToNA())
        }
        if (rcmdSearchWord != null) {
            trackProperties.put("rcmd_search_word", rcmdSearchWord)
        }
        if (!coda_search_word.isNullOrBlank()) {
            trackProperties.put("coda_search_word", coda_search_word)
        }
        trackProperties.put("search_type", searchType.emptyToNA())
        SensorsManager.track(eventName, trackProperties)
    }

    fun trackSearch(
        activity: BaseActivity,
        eventName: String,
        searchType: String,
        searchWord: String,
        rcmdSearchWord: String?,
        coda_search_word: String?
    ) {
        val trackProperties = activity.getCommonTrackProperties()
        if (searchType != "搜图") {
            trackProperties.put("search_word", searchWord.emptyToNA())
        }
        // Blank recommended words are dropped here, unlike the fragment overload, which keeps any
        // non-null value.
        if (!rcmdSearchWord.isNullOrBlank()) {
            trackProperties.put("rcmd_search_word", rcmdSearchWord)
        }
        if (!coda_search_word.isNullOrBlank()) {
            trackProperties.put("coda_search_word", coda_search_word)
        }
        trackProperties.put("search_type", searchType.emptyToNA())
        SensorsManager.track(eventName, trackProperties)
    }

    fun trackSortClick(activity: BaseFragment, buttonName: String) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("button_name", buttonName.emptyToNA())
        SensorsManager.track("SortClick", trackProperties)
    }

    fun trackEnterBrand(activity: BaseActivity, buttonName: String) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("button_name", buttonName.emptyToNA())
        SensorsManager.track("EnterBrand", trackProperties)
    }

    fun trackChoiceTab(activity: BaseActivity, tabName: String) {
        val trackProperties = activity.getCommonTrackProperties()
        // tab_name is put without emptyToNA, unlike most fields in this object, so an empty name
        // is sent unchanged.
        trackProperties.put("tab_name", tabName)
        SensorsManager.track("ChoiceTab", trackProperties)
    }

    fun trackChoiceList(activity: BaseActivity, tabName: String, listName: String) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("tab_name", tabName.emptyToNA())
        trackProperties.put("list_name", listName.emptyToNA())
        SensorsManager.track("ChoiceList", trackProperties)
    }

    fun trackCategoryBannerExposure(activity: BaseActivity, resName: String?) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("resource_name", resName.emptyToNA())
        SensorsManager.track("CategoryBannerExposure", trackProperties)
    }

    fun trackCategoryBannerClick(activity: BaseActivity, resName: String?, linkUrl: String?) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("resource_name", resName.emptyToNA())
        trackProperties.put("jump_url", linkUrl.emptyToNA())
        SensorsManager.track("CategoryBannerClick", trackProperties)
    }

    fun trackChoiceBrandList(activity: BaseActivity, tabName: String?, brandId: String?) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("tab_name", tabName.emptyToNA())
        trackProperties.put("brand_id", brandId.emptyToNA())
        SensorsManager.track("ChoiceBrandList", trackProperties)
    }

    /**
     * leFoxID is a nullable Long and is passed to emptyToNA like the string fields. The exposure
     * function below sends the same keys under its own event name.
     */
    fun trackSecondSalesClick(activity: BaseActivity, seckill_id: String, leFoxID: Long?) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("seckill_id", seckill_id.emptyToNA())
        trackProperties.put("sku_id", leFoxID.emptyToNA())
        SensorsManager.track("SecondSalesClick", trackProperties)
    }

    /**
     * Sends only the base properties under its event name.
     */
    fun trackSecondSalesTabClick(activity: BaseActivity) {
        val trackProperties = activity.getCommonTrackProperties()
        SensorsManager.track("SecondSalesTabClick", trackProperties)
    }

    fun trackSecondSalesExposure(activity: BaseActivity, seckill_id: String, leFoxID: Long?) {
        val trackProperties = activity.getCommonTrackProperties()
        trackProperties.put("seckill_id", seckill_id.emptyToNA())
        trackProperties.put("sku_id", leFoxID.emptyToNA())
        SensorsManager.track("SecondSalesExposure", trackProperties)
    }

    //点击筛选埋点
    fun trackSearchScreenClick(activity: BaseActivity, searchType: String?, searchWord: String?) {
        val trackProperties = activity.getCommonTrackProperties()
        if (searchType != "搜图") {
            trackProperties.put("search_word", searchWord.emptyToNA())
        }
        trackProperties.put("search_type", searchType.emptyToNA())
        SensorsManager.track("SearchScreenClick", trackProperties)
    }

    /**
     * Same keys as trackSearchScreenClick; only the event name tells the two apart.
     */
    fun trackNewScreenClick(activity: BaseActivity, searchType: String?, searchWord: String?) {
        val trackProperties = activity.getCommonTrackProperties()
        if (searchType != "搜图") {
            trackProperties.put("search_word", searchWord.emptyToNA())
        }
        trackProperties.put("search_type", searchType.emptyToNA())
        SensorsManager.track("NewScreenClick", trackProperties)
    }

    //完成筛选埋点
    fun trackSearchScreenFinish(activity: BaseActivity, filter: SearchFilter?) {
        val trackProperties = activity.getCommonTrackProperties()
        if (filter != null) {
            if (!filter.categoryMap.values.isNullOrEmpty()) {
                trackProperties.put("classify_value_list", filter.categoryMap.values.toList())
            }
            if (!filter.brandShortList.isNullOrEmpty()) {
                trackProperties.put("brand_id_list", filter.brandShortList.toBrandList())
            }
            if (!filter.startPrice.isNullOrBlank() || !filter.endPrice.isNullOrBlank()) {
                val priceList = arrayListOf<String>()
                priceList.add(filter.startPrice.emptyToNA())
                priceList.add(filter.endPrice.emptyToNA())

                trackProperties.put("price_range_list", priceList)
            }
            if (!filter.merchantMap.values.isNullOrEmpty()) {
                trackProperties.put("place_dispatch_list", filter.merchantMap.values.toList())
            }
        }

        SensorsManager.track("SearchScreenFinish", trackProperties)

    }

    /**
     * This and the search entrance and recommendation functions below follow one pattern:
     * search_word unless searchType is "搜图", then their own keys, then search_type, under a fixed
     * event name.
     */
    fun trackSearchBrandEntranceExposure(activity: BaseActivity, brandId: String?, searchType: String?, searchWord: String?) {
        val trackProperties = activity.getCommonTrackProperties()
        if (searchType != "搜图") {
            trackProperties.put("search_word", searchWord.emptyToNA())
        }
        trackProperties.put("brand_id", brandId.emptyToNA())
        trackProperties.put("search_type", searchType.emptyToNA())
        SensorsManager.track("SearchBrandEntranceExposure", trackProperties)
    }

    fun trackSearchBrandEntranceClick(activity: BaseActivity, brandId: String?, searchType: String?, searchWord: String?) {
        val trackProperties = activity.getCommonTrackProperties()
        if (searchType != "搜图") {
            trackProperties.put("search_word", searchWord.emptyToNA())
        }
        trackProperties.put("brand_id", brandId.emptyToNA())
        trackProperties.put("search_type", searchType.emptyToNA())
        SensorsManager.track("SearchBrandEntranceClick", trackProperties)
    }

    fun trackSearchEventEntranceExposure(activity: BaseActivity, resourceName: String?, searchType: String?, searchWord: String?) {
        val trackProperties = activity.getCommonTrackProperties()
        if (searchType != "搜图") {
            trackProperties.put("search_word", searchWord.emptyToNA())
        }
        trackProperties.put("resource_name", resourceName.emptyToNA())
        trackProperties.put("search_type", searchType.emptyToNA())
        SensorsManager.track("SearchEventEntranceExposure", trackProperties)
    }

    fun trackSearchEventEntranceClick(activity: BaseActivity, resourceName: String?, searchType: String?, searchWord: String?, linkUrl: String?) {
        val trackProperties = activity.getCommonTrackProperties()
        if (searchType != "搜图") {
            trackProperties.put("search_word", searchWord.emptyToNA())
        }
        trackProperties.put("resource_name", resourceName.emptyToNA())
        trackProperties.put("search_type", searchType.emptyToNA())
        trackProperties.put("jump_url", linkUrl.emptyToNA())
        SensorsManager.track("SearchEventEntranceClick", trackProperties)
    }

    fun trackSearchRcmdCategoryExposure(activity: BaseActivity, searchType: String?, searchWord: String?) {
        val trackProperties = activity.getCommonTrackProperties()
        if (searchType != "搜图") {
            trackProperties.put("search_word", searchWord.emptyToNA())
        }
        trackProperties.put("search_type", searchType.emptyToNA())
        SensorsManager.track("SearchRcmdCategoryExposure", trackProperties)
    }

    fun trackSearchRcmdBrandExposure(activity: BaseActivity, searchType: String?, searchWord: String?) {
        val trackProperties = activity.getCommonTrackProperties()
        if (searchType != "搜图") {
            trackProperties.put("search_word", searchWord.emptyToNA())
        }
        trackProperties.put("search_type", searchType.emptyToNA())
        SensorsManager.track("SearchRcmdBrandExposure", trackProperties)
    }

    fun trackSearchRcmdCategoryClick(activity: BaseActivity, categoryName: String?, searchType: String?, searchWord: String?) {
        val trackProperties = activity.getCommonTrackProperties()
        if (searchType != "搜图") {
            trackProperties.put("search_word", searchWord.emptyToNA())
        }
        trackProperties.put("category_name", categoryName.emptyToNA())
        trackProperties.put("search_type", searchType.emptyToNA())
        SensorsManager.track("SearchRcmdCategoryClick", trackProperties)
    }

    fun trackSearchRcmdBrandClick(activity: BaseActivity, brandId: String?, searchType: String?, searchWord: String?) {
        val trackProperties = activity.getCommonTrackProperties()
        if (searchType != "搜图") {
            trackProperties.put("search_word", searchWord.emptyToNA())
        }
        trackProperties.put("brand_id", brandId.emptyToNA())
        trackProperties.put("search_type", searchType.emptyToNA())
        SensorsManager.track("SearchRcmdBrandClick", trackProperties)
    }

    /**
     * Unlike trackSearchCommodityClick, the Context-based functions from here on call track even
     * when neither type matches. The ?. calls then add nothing, and track receives null.
     */
    fun trackRcmdListBannerExposure(context: Context, resourceName: String?) {
        val trackProperties = when (context) {
            is BaseFragment -> context.getTrackProperties()
            is BaseActivity -> context.getTrackProperties()
            else -> null
        }
        trackProperties?.put("resource_name", resourceName.emptyToNA())
        SensorsManager.track("RcmdListBannerExposure", trackProperties)
    }

    fun trackRcmdListBannerClick(context: Context, resourceName: String?, linkUrl: String?) {
        val trackProperties = when (context) {
            is BaseFragment -> context.getTrackProperties()
            is BaseActivity -> context.getTrackProperties()
            else -> null
        }
        trackProperties?.put("resource_name", resourceName.emptyToNA())
        trackProperties?.put("jump_url", linkUrl.emptyToNA())
        SensorsManager.track("RcmdListBannerClick", trackProperties)
    }

    fun trackSearchListBannerExposure(context: Context, resourceName: String?, searchWord: String?, searchType: String?) {
        val trackProperties = when (context) {
            is BaseFragment -> context.getTrackProperties()
            is BaseActivity -> context.getTrackProperties()
            else -> null
        }
        // For a context of neither type the check still runs, but the ?. call adds nothing.
        if (searchType != "搜图") {
            trackProperties?.put("search_word", searchWord.emptyToNA())
        }
        trackProperties?.put("resource_name", resourceName.emptyToNA())
        trackProperties?.put("search_type", searchType.emptyToNA())
        SensorsManager.track("SearchListBannerExposure", trackProperties)
    }

    fun trackSearchListBannerClick(context: Context, resourceName: String?, searchWord: String?, searchType: String?, linkUrl: String?) {
        val trackProperties = when (context) {
            is BaseFragment -> context.getTrackProperties()
            is BaseActivity -> context.getTrackProperties()
            else -> null
        }
        if (searchType != "搜图") {
            trackProperties?.put("search_word", searchWord.emptyToNA())
        }
        trackProperties?.put("resource_name", resourceName.emptyToNA())
        trackProperties?.put("search_type", searchType.emptyToNA())
        trackProperties?.put("jump_url", linkUrl.emptyToNA())

        SensorsManager.track("SearchListBannerClick", trackProperties)
    }


    fun trackSearchEvenFilterExposure(context: Context, resourceName: String?) {
        val trackProperties = when (context) {
            is BaseFragment -> context.getTrackProperties()
            is BaseActivity -> context.getTrackProperties()
            else -> null
        }
        trackProperties?.put("resource_name", resourceName.emptyToNA())
        SensorsManager.track("SearchEvenFilterExposure", trackProperties)
    }

    fun trackSearchEvenFilterClick(context: Context, resourceName: String?) {
        val trackProperties = when (context) {
            is BaseFragment -> context.getTrackProperties()
            is BaseActivity -> context.getTrackProperties()
            else -> null
        }

        trackProperties?.put("resource_name", resourceName.emptyToNA())
        SensorsManager.track("SearchEvenFilterClick", trackProperties)
    }


//--------------品牌馆 开始------------------------------

    //品牌馆 页面顶部的统一埋点
    fun brandScenePageExposure(activity: BaseActivity, tabName: String, brandId: String?) {
        val trackProperties = activity.getTrackProperties()
        trackProperties.put("tab_name", tabName)
        trackProperties.put("brand_id", brandId.emptyToNA())
        SensorsManager.track("brandScenePageExposure", trackProperties)
    }

    //全部曝光接口
    fun brandSceneAllSortPageGoodsExposure(activity: BaseActivity, sku_id: Long?, brandId: String?, positionNumber: Int?) {
        val trackProperties = activity.getTrackProperties()
        trackProperties.put("sku_id", sku_id.emptyToNA())
        trackProperties.put("brand_id", brandId.emptyToNA())
        trackProperties.put("position_number", positionNumber.emptyToNA())
        SensorsManager.track("brandSceneAllSortPageGoodsExposure", trackProperties)
    }

    //新品全部曝光接口
    fun brandSceneAllGoodsPageGoodsExposure(activity: BaseActivity, sku_id: Long?, brandId: String?, positionNumber: Int?,
                                            brandNew: Boolean?) {
        val trackProperties = activity.getTrackProperties()
        trackProperties.put("sku_id", sku_id.emptyToNA())
        trackProperties.put("brand_id", brandId.emptyToNA())
        trackProperties.put("position_number", positionNumber.emptyToNA())

        if (brandNew == true) {
            trackProperties.put("new_product", "新品")
        }
        SensorsManager.track("brandSceneAllGoodsPageGoodsExposure", trackProperties)
    }

    //搜索框点击接口
    fun brandSceneSearchClick(activity: BaseActivity, brandId: String?) {
        val trackProperties = activity.getTrackProperties()
        trackProperties.put("brand_id", brandId.emptyToNA())
        SensorsManager.track("brandSceneSearchClick", trackProperties)
    }

    //品牌馆Tab顶部tab栏点击接口
    fun brandSceneNavigatorClick(activity: BaseActivity, tabName: String?, brandId: String?) {
        val trackProperties = activity.getTrackProperties()
        trackProperties.put("tab_name", tabName)
        trackProperties.put("brand_id", brandId.emptyToNA())
        SensorsManager.track("brandSceneNavigatorClick", trackProperties)
    }

    //全部页分类点击接口
    fun brandSceneAllSortPageSortClick(activity: BaseActivity, tabName: String?, brandId: String?) {
        val trackProperties = activity.getTrackProperties()
        trackProperties.put("tab_name", tabName)
        trackProperties.put("brand_id", brandId.emptyToNA())
        SensorsManager.track("brandSceneAllSortPageSortClick", trackProperties)
    }

    //全部商品全部点击接口
    fun brandSceneAllSortPageGoodsClick(activity: BaseActivity, sku_id: Long?, brandId: String?, positionNumber: Int?) {
        val trackProperties = activity.getTrackProperties()
        trackProperties.put("sku_id", sku_id.emptyToNA())
        trackProperties.put("brand_id", brandId.emptyToNA())
        trackProperties.put("position_number", positionNumber.emptyToNA())
        SensorsManager.track("brandSceneAllSortPageGoodsClick", trackProperties)
    }

    //新品分类点击接口
    fun brandSceneAllGoodsPageSortClick(activity: BaseActivity, buttonName: String?, brandId: String?) {
        val trackProperties = activity.getTrackProperties()
        trackProperties.put("button_name", buttonName.emptyToNA())
        trackProperties.put("brand_id", brandId.emptyToNA())
        SensorsManager.track("brandSceneAllGoodsPageSortClick", trackProperties)
    }

    //新品商品点击接口
    fun brandSceneAllGoodsPageGoodsClick(activity: BaseActivity, sku_id: Long?, brandId: String?, positionNumber: Int?, brandNew: Boolean?) {
        val trackProperties = activity.getTrackProperties()
        trackProperties.put("sku_id", sku_id.emptyToNA())
        trackProperties.put("brand_id", brandId.emptyToNA())
        trackProperties.put("position_number", positionNumber.emptyToNA())

        if (brandNew == true) {
            trackProperties.put("new_product", "新品")
        }
        SensorsManager.track("brandSceneAllGoodsPageGoodsClick", trackProperties)

    }
//--------------品牌馆 结束------------------------------

    fun getGoodsActivityIds(merchantCouponList: List<MerchantCoupon>?): Array<String> {
        var idList: Array<String> = arrayOf()
        merchantCouponList?.forEach {
            if (!it?.activityID.isNullOrEmpty()) idList += it?.activityID.toString()
        }
        return idList
    }

    /**
     * Declared as a member extension, so it is usable inside this object or wherever the object is
     * in scope. Each Brand value maps to its brandShortID, with "" for a null one, giving one
     * entry per map entry in the map's iteration order; keys are ignored. Example: short IDs "A"
     * and null give ["A", ""].
     */
    fun MutableMap<String, Brand>.toBrandList(): MutableList<String> {
        val brand = mutableListOf<String>()
        this.toList().forEach {
            brand.add(it.second.brandShortID ?: "")
        }
        return brand
    }

    /**
     * 点击筛选
     */
    fun trackEventFilterClick(context: Context, resourceName: String?) {
        // Like the other Context-based functions, this still calls track, with null, when the
        // context is neither a BaseFragment nor a BaseActivity.
        val trackProperties = when (context) {
            is BaseFragment -> context.getTrackProperties()
            is BaseActivity -> context.getTrackProperties()
            else -> null
        }
        trackProperties?.put("resource_name", resourceName.emptyToNA())
        SensorsManager.track("EventFilterClick", trackProperties)
    }

}
