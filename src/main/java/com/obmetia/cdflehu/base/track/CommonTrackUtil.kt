/*
 * Builds analytics event properties and sends them through SensorsManager.track for product
 * clicks, share actions, wakeups from outside links, activity banners, push setting switches and
 * camera pages. Each reporting function starts from a JSONObject: the page's trackProperties, the
 * result of getCommonTrackProperties(), or one the caller passes in. It then adds event-specific
 * keys, mostly through emptyToNA so that missing values still produce a key, and tracks the object
 * under a fixed or caller-given event name. Most of these functions also log the final object with
 * CLog.e.
 */
package com.obmetia.cdflehu.base.track

import android.content.Context
import com.obmetia.cdflehu.base.bean.ActivityBannerInfo
import com.obmetia.cdflehu.base.bean.ShareEntity
import com.obmetia.cdflehu.base.common.SensorsManager
import com.obmetia.cdflehu.base.extension.emptyToNA
import com.obmetia.cdflehu.base.util.getCommonTrackProperties
import com.obmetia.cdflehu.base.view.BaseActivity
import com.obmetia.cdflehu.base.view.BaseFragment
import com.obmetia.cdflehu.xlog.CLog
import org.json.JSONObject

object CommonTrackUtil {
    /**
     * Product fields read by trackCommodityClick; the var and defaulted fields are optional and
     * are left out of the event when null or blank.
     */
    data class TrackGoodsItem(
        val brandCode: String?,
        val chineseBrandName: String?,
        val englishBrandName: String?,
        val leFoxID: Long?,
        val stock: Int,
        var dataBox: String? = null,
        val activityIds: List<String>? = null,
        var termTermID: String? = null,
        var requestId: String? = null,
        var brandNew: Boolean? = false
    )



    /**
     * 商品点击事件
     *
     * @param activity
     * @param item 商品项
     * @param positionNumber 商品所在位置 list位置从0开始
     */
    fun trackCommodityClick(
        activity: Context,
        item: TrackGoodsItem,
        searchType: String,
        searchWord: String,
        positionNumber: Int,
    ) {
        /**
         * props stays null unless the Context is a BaseFragment or a BaseActivity; for any other
         * Context the run block below is skipped and no CommodityClick event is sent.
         */
        var props: JSONObject? = null
        when (activity) {
            is BaseFragment -> {
                props = activity.trackProperties
            }
            is BaseActivity -> {
                props = activity.trackProperties
            }
        }
        props?.run {
            put("search_type", searchType.emptyToNA())
            put("search_word", searchWord.emptyToNA())
            // Positions count from 0, so 0 is kept and only negative values leave position_number
            // out.
            if (positionNumber >= 0) {
                put("position_number", positionNumber.emptyToNA())
            }
            // activityIds goes in as the list itself; with org.json, putting a null value removes
            // the key instead of writing NA.
            put("activity_id", item.activityIds)
            put("brand_id", item.brandCode.emptyToNA())
            put("brand_name", item.chineseBrandName.emptyToNA())
            put("brand_en_name", item.englishBrandName.emptyToNA())
            put("sku_id", item.leFoxID.emptyToNA())
            // is_stockout is true when stock is zero or negative, e.g. stock 0 gives true and
            // stock 3 gives false.
            put("is_stockout", (item.stock <= 0))
            // request_id, databox and termterm_id are added only when non-blank, unlike the brand
            // and sku fields, which always get a key.
            if (!item.requestId.isNullOrBlank()){
                put("request_id", item.requestId.emptyToNA())
            }
            if (!item.dataBox.isNullOrBlank()){
                put("databox", item.dataBox)
            }
            if (!item.termTermID.isNullOrBlank()){
                put("termterm_id", item.termTermID)
            }
            // brandNew is nullable, so both null and false skip the new_product key.
            if (item.brandNew==true){
                put("new_product", "新品")
            }
            SensorsManager.track("CommodityClick", this)
        }
    }

    fun trackCommodityClick(activity: Context, goodsId: String) {

    }


    /**
     * 分享按钮点击埋点
     *
     * @param from 从商品详情还是H5页面的传值 goodsDetail、web
     * @param activity
     * @param shareEntity 分享的对象的有关信息
     * @param shareType 分享的平台类型
     * @param shareId
     */
    fun trackShareMethodClick(activity: BaseActivity,from:String?, shareEntity: ShareEntity?,shareType:String?,shareId:String?) {
        val commonTrackProperties = activity.getCommonTrackProperties()
        commonTrackProperties.put("share_type", shareType.emptyToNA())
        commonTrackProperties.put("shareid", shareId.emptyToNA())
        // from chooses the extra keys. "goodsDetail" adds sku_id, and "web" adds the page name and
        // event_page_id. Any other value, including null, sends only share_type and shareid.
        if (from=="goodsDetail"){
            commonTrackProperties.put("sku_id", shareEntity?.skuId.emptyToNA())
        }else if (from=="web"){
            shareEntity?.run {
                // current_page_name is written only when shareEntity and its pageName are both
                // non-null. event_page_id below is still written, as the emptyToNA value of null,
                // when shareEntity is null.
                pageName?.let { commonTrackProperties.put("current_page_name", it) }
            }
            commonTrackProperties.put("event_page_id", shareEntity?.activityID.emptyToNA())
        }

            SensorsManager.track("ShareMethodClick", commonTrackProperties)
        CLog.e("trackShareMethodClick ShareMethodClick", commonTrackProperties?.toString().toString())
    }

    /**
     * 分享
     *
     * @param from 从商品详情还是H5页面的传值 goodsDetail、web
     * @param activity
     * @param shareEntity 分享的对象的有关信息
     */
    fun trackShareStartClick(activity: BaseActivity,from:String?, shareEntity: ShareEntity?) {
        // Uses the same goodsDetail/web branching as trackShareMethodClick, but without share_type
        // or shareid.
        val commonTrackProperties = activity.getCommonTrackProperties()
            if (from=="goodsDetail"){
                commonTrackProperties.put("sku_id", shareEntity?.skuId.emptyToNA())
            }else if (from=="web"){
                shareEntity?.run {
                    pageName?.let { commonTrackProperties.put("current_page_name", it) }
                }
                commonTrackProperties.put("event_page_id", shareEntity?.activityID.emptyToNA())
            }

            SensorsManager.track("ShareStartClick", commonTrackProperties)
        CLog.e("trackShareMethodClick ShareStartClick", commonTrackProperties?.toString().toString())
    }

    /**
     * 三方集成方外链唤醒我方app后，打开app时的埋点
     *
     */
    fun h5WakeupTrack(activity: BaseActivity, sourceFrom: String?, shareId:String?) {
        // Starts from the activity's trackProperties rather than getCommonTrackProperties(),
        // unlike the share and push functions.
        val commonTrackProperties = activity.trackProperties
        commonTrackProperties.put("source_from", sourceFrom.emptyToNA())
        commonTrackProperties.put("shareid", shareId.emptyToNA())
        SensorsManager.track("OpenSourceFrom", commonTrackProperties)
        CLog.e("h5WakeupTrack h5WakeupTrack", commonTrackProperties?.toString().toString())
    }


    /**
     * 活动banner埋点
     *
     */
    fun trackActivityBanner(
        jSONObject: JSONObject,
        evenName: String,
        item: ActivityBannerInfo,
        skuId: String? = null,
    ) {
        // The caller's JSONObject receives the banner keys directly and is the object sent under
        // evenName.
        jSONObject.run {
            put("resource_name", item.name.emptyToNA())
            // sku_id is added only when the caller passes a non-null skuId.
            skuId?.let {
                put("sku_id", it.emptyToNA())
            }
            put("jump_url", item.linkUrl.emptyToNA())
            SensorsManager.track(evenName, this)
            CLog.e("trackActivityBanner $evenName", this.toString())
        }
    }
    /**
     *
     *  push设置开关开关埋点
     */
    fun trackPushSetClick(
        activity: BaseActivity,
        buttonName: String?,
        buttonStatus: String?
    ) {
        val commonTrackProperties = activity.getCommonTrackProperties()
        commonTrackProperties.put("button_name", buttonName.emptyToNA())
        commonTrackProperties.put("button_status", buttonStatus.emptyToNA())
        SensorsManager.track("PushSetClick", commonTrackProperties)
        CLog.e("trackPushSetClick PushSetClick", commonTrackProperties?.toString().toString())
    }

    /**
     * 打开相机埋点
     *
     */
    fun trackCameraPage(activity: BaseActivity,eventName: String?) {
        val commonTrackProperties = activity.getCommonTrackProperties()
            // Sends the common properties unchanged under the caller's eventName, with no extra
            // keys.
            SensorsManager.track(eventName, commonTrackProperties)
        CLog.e("trackCameraPage $eventName", commonTrackProperties?.toString().toString())
    }
}
